// Stand-in for the Minecraft class com.mojang.blaze3d.vertex.PoseStack.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void m_85836_() { Pose p = last(); stack.push(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void m_85849_() { stack.pop(); }
    public Pose last() { return stack.peek(); }
    public Pose m_85850_() { return last(); }
    public void m_252880_(float x, float y, float z) { last().pose.translate(x, y, z); }
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }
    public void m_252781_(Quaternionf q) { last().pose.rotate(q); last().normal.rotate(q); }
    public void m_85841_(float x, float y, float z) {
        last().pose.scale(x, y, z);
        // Unequal factors divide the normal matrix by each factor only; Minecraft then also
        // rescales it by the inverse cube root of their product.
        if (x != y || y != z) last().normal.scale(1f / x, 1f / y, 1f / z);
        else if (x < 0) last().normal.scale(-1f);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix4f m_252922_() { return pose; }
        public Matrix3f normal() { return normal; }
        public Matrix3f m_252943_() { return normal; }
    }
}
