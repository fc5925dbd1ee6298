// Stand-in for the Minecraft class net.minecraft.sounds.SoundSource.
package net.minecraft.sounds;

/**
 * Only PLAYERS, unlike Minecraft's full set.
 */
public enum SoundSource { PLAYERS }
