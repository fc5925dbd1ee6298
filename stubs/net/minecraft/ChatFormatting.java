// Stand-in for the Minecraft class net.minecraft.ChatFormatting.
package net.minecraft;

/**
 * Only two values, while the game defines many formatting codes.
 */
public enum ChatFormatting { GRAY, RED }
