// Stand-in for the Minecraft class net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    /**
     * Keeps formats as a list instead of merging them into a style.
     */
    public MutableComponent m_130940_(ChatFormatting f) { formats.add(f); return this; }
    @Override public String getString() { return text; }
    @Override public String toString() { return formats.isEmpty() ? text : formats + " " + text; }
}
