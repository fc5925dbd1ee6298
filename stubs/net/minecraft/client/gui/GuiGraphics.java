// Stand-in for the Minecraft class net.minecraft.client.gui.GuiGraphics.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    public final List<String> fills = new ArrayList<>();

    /**
     * Only records the call as text and draws nothing, unlike Minecraft.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        fills.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, argb));
    }
}
