// Stand-in for the Minecraft class net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public static EntityType<Player> TYPE = new EntityType<>(null, 0.6f, 1.8f, 1.62f);

    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final FoodData food = new FoodData();

    protected Player(Level level, int id) { super(TYPE, level, 20f, id); }

    public Abilities m_150110_() { return abilities; }
    public void m_6885_() { }
    public boolean m_7500_() { return abilities.instabuild; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public FoodData m_36324_() { return food; }
    /**
     * Adventure mode always restricts here, while Minecraft still allows the action when the
     * player may build or the held item is tagged for that block.
     */
    public boolean m_36187_(Level level, BlockPos pos, GameType mode) { return mode == GameType.SPECTATOR || mode == GameType.ADVENTURE; }
    public double getBlockReach() { return m_7500_() ? 5.0 : 4.5; }

    public void m_5661_(Component msg, boolean actionBar) {
        Level.say((actionBar ? "[action bar] " : "[chat] ") + msg.getString());
    }

    /** Cooldowns count down, and walking input moves the player on the ground by its speed turned by its yaw. */
    @Override public void tick() {
        cooldowns.tick();
        if (m_20096_() && (f_20900_ != 0 || f_20902_ != 0)) {
            double yaw = Math.toRadians(m_146908_()), s = m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_);
            double dx = f_20900_ * Math.cos(yaw) - f_20902_ * Math.sin(yaw), dz = f_20902_ * Math.cos(yaw) + f_20900_ * Math.sin(yaw);
            m_20256_(m_20184_().m_82520_(dx * s, 0, dz * s));
        }
        super.tick();
    }

    @Override protected boolean flying() { return abilities.f_35935_; }
    @Override protected boolean noFallDamage() { return abilities.f_35936_; }
}
