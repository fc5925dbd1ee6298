// Stand-in for the Minecraft class net.minecraft.client.model.geom.ModelPart.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

/**
 * Holds only a pose; the real part also owns cubes and children.
 */
public class ModelPart {
    public float x, y, z;
    public float f_104203_, f_104204_, f_104205_;
    public boolean visible = true;

    public ModelPart(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public void translateAndRotate(PoseStack ps) {
        ps.m_252880_(x / 16f, y / 16f, z / 16f);
        ps.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
    }

    @Override public String toString() {
        return String.format("rot(%.2f, %.2f, %.2f)", f_104203_, f_104204_, f_104205_);
    }
}
