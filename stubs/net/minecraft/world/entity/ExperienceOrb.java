// Stand-in for the Minecraft class net.minecraft.world.entity.ExperienceOrb.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public static final EntityType<ExperienceOrb> TYPE = new EntityType<>(null, 0.5f, 0.5f, 0.25f);

    /**
     * No experience value is kept here, unlike Minecraft's orb, which carries one.
     */
    public ExperienceOrb(Level level) { super(TYPE, level); }
}
