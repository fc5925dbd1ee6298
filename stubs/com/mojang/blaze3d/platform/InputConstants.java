// Stand-in for the Minecraft class com.mojang.blaze3d.platform.InputConstants.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_B = 'B', KEY_G = 'G', KEY_H = 'H', KEY_N = 'N', KEY_V = 'V', KEY_X = 'X', KEY_Z = 'Z';

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
