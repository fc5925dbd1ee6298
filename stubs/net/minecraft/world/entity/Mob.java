// Stand-in for the Minecraft class net.minecraft.world.entity.Mob (no AI runs in the stand-in).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean noAi;
    private final PathNavigation navigation = new PathNavigation();

    public Mob(EntityType<? extends Mob> type, Level level, float maxHealth) { super(type, level, maxHealth); }

    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean b) { noAi = b; }
    public PathNavigation m_21573_() { return navigation; }
}
