// Stand-in for the Minecraft class net.minecraft.client.player.LocalPlayer.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public float oBob, bob, walkDist, walkDistO;
    public boolean sprinting;
    private float yawO = Float.NaN, pitchO, yawT = Float.NaN, pitchT;
    private double lastX = Double.NaN, lastZ;

    public LocalPlayer(Level level, int id) { super(level, id); }

    public boolean isSprinting() { return sprinting; }

    /**
     * Returns the current angle until tickWalk has run once, where the real method interpolates
     * from the previous tick.
     */
    public float getViewYRot(float pt) {
        float y = m_146908_();
        return Float.isNaN(yawO) ? y : yawO + (y - yawO) * pt;
    }

    public float getViewXRot(float pt) {
        float x = getXRot();
        return Float.isNaN(yawO) ? x : pitchO + (x - pitchO) * pt;
    }

    public void tickWalk() {
        if (Float.isNaN(yawT)) { yawT = m_146908_(); pitchT = getXRot(); }
        yawO = yawT;
        pitchO = pitchT;
        yawT = m_146908_();
        pitchT = getXRot();
        f_20884_ = f_20883_;
        f_20883_ = m_146908_();
        walkDistO = walkDist;
        oBob = bob;
        double x = m_20185_(), z = m_20189_();
        float h = Double.isNaN(lastX) ? 0f : (float) Math.sqrt((x - lastX) * (x - lastX) + (z - lastZ) * (z - lastZ));
        lastX = x;
        lastZ = z;
        walkDist += h * 0.6f;
        bob += ((m_20096_() ? Math.min(0.1f, h) : 0f) - bob) * 0.4f;
    }
}
