// Stand-in for the Minecraft class net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Builds a new source per call; the real class reuses one instance for sourceless types.
 */
public class DamageSources {
    public DamageSource m_269075_(Player p) { return new DamageSource("player", p, p); }
    public DamageSource mobAttack(LivingEntity e) { return new DamageSource("mob", e, e); }
    public DamageSource m_269515_() { return new DamageSource("flyIntoWall", null, null); }
    public DamageSource m_287172_() { return new DamageSource("genericKill", null, null); }
    public DamageSource fall() { return new DamageSource("fall", null, null); }
}
