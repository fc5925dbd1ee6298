// Stand-in for the Minecraft class net.minecraft.client.Camera.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 pos = new Vec3(0, 0, 0);
    private float yaw, pitch;
    private final Quaternionf rot = new Quaternionf();
    private final Vector3f look = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);

    /**
     * Takes a fixed position and angles directly, whereas Minecraft's setup follows an entity and
     * uses the partial tick.
     */
    public void setup(Vec3 position, float yaw, float pitch) {
        pos = position;
        this.yaw = yaw;
        this.pitch = pitch;
        rot.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0f);
        rot.transform(look.set(0, 0, 1));
        rot.transform(up.set(0, 1, 0));
        rot.transform(left.set(1, 0, 0));
    }

    public Vec3 m_90583_() { return pos; }
    public Vector3f m_253058_() { return look; }
    public Vector3f m_252775_() { return left; }
    public Vector3f m_253028_() { return up; }
    public float getXRot() { return pitch; }
    public Quaternionf rotation() { return rot; }
}
