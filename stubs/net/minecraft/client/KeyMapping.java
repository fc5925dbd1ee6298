// Stand-in for the Minecraft class net.minecraft.client.KeyMapping.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name, category;
    private final int code;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.code = code;
        this.category = category;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public boolean isDown() { return down; }
    public String getName() { return name; }
    public int keyCode() { return code; }

    public void setDown(boolean down) {
        // Each press also counts a click here, whereas in Minecraft setDown only sets the held
        // state and clicks are counted elsewhere.
        if (down) clicks++;
        this.down = down;
    }
}
