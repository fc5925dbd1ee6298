// Stand-in for the Minecraft class net.minecraft.world.entity.player.Abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35936_, f_35935_, instabuild;
    private float flyingSpeed = 0.05f;

    public void m_35943_(float s) { flyingSpeed = s; }

    public void copyFrom(Abilities o) {
        f_35936_ = o.f_35936_; f_35935_ = o.f_35935_; instabuild = o.instabuild; flyingSpeed = o.flyingSpeed;
    }
}
