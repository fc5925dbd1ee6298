// Stand-in for the Minecraft class net.minecraft.util.Mth.
package net.minecraft.util;

public class Mth {
    /**
     * Exact Math.sin and cos here; the real methods read a precomputed table, so results differ
     * slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float sin(float a) { return m_14031_(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float cos(float a) { return m_14089_(a); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float clamp(float v, float lo, float hi) { return m_14036_(v, lo, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static int m_14045_(int v, int lo, int hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float m_14179_(float d, float a, float b) { return a + d * (b - a); }
    public static float lerp(float d, float a, float b) { return m_14179_(d, a, b); }
    public static double m_14139_(double d, double a, double b) { return a + d * (b - a); }

    public static float wrapDegrees(float deg) {
        float w = deg % 360f;
        if (w >= 180f) w -= 360f;
        if (w < -180f) w += 360f;
        return w;
    }

    public static float m_14189_(float d, float a, float b) { return a + d * wrapDegrees(b - a); }
}
