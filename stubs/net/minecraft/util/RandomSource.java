// Stand-in for the Minecraft class net.minecraft.util.RandomSource.
package net.minecraft.util;

import java.util.Random;

/**
 * The real RandomSource is an interface; this wraps java.util.Random.
 */
public class RandomSource {
    private final Random r;

    private RandomSource(Random r) { this.r = r; }

    public static RandomSource m_216335_(long seed) { return new RandomSource(new Random(seed)); }
    public static RandomSource m_216327_() { return new RandomSource(new Random()); }

    public boolean m_188499_() { return r.nextBoolean(); }
    public double m_188500_() { return r.nextDouble(); }
    public float m_188501_() { return r.nextFloat(); }
    public int m_188503_(int bound) { return r.nextInt(bound); }
}
