// Stand-in for the Minecraft class net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    /**
     * A plain string here; the real class holds a damage type.
     */
    public final String type;
    private final Entity direct, causing;

    public DamageSource(String type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }

    @Override public String toString() { return causing == null ? type : type + " by " + causing.m_6095_().name() + "#" + causing.m_19879_(); }
}
