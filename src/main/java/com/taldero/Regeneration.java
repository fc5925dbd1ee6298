/*
 * Heals a living, hurt player once every configured interval, but only on the server, only while
 * regeneration is enabled and only with the gauntlet in either hand.
 */
package com.taldero;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Passive: while the gauntlet is wielded (or in the off-hand), the wearer heals a
 * configured amount on a configured interval.
 */
@Mod.EventBusSubscriber(modid = "taldero")
public final class Regeneration {
    private Regeneration() {}

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase on the server heals, so each tick heals at most once.
        if (e.phase != TickEvent.Phase.END || e.player.m_9236_().f_46443_) return;
        if (!GauntletConfig.REGEN_ENABLED.get()) return;

        Player p = e.player;
        if (!p.m_6084_() || p.m_21223_() >= p.m_21233_()) return;

        Item g = TaldeRo.GAUNTLET.get();
        if (!(p.m_21205_().m_150930_(g) || p.m_21206_().m_150930_(g))) return;

        // Seconds become rounded ticks, at least 1 so the modulo never divides by zero; 2.5 s
        // gives 50.
        int interval = Math.max(1, (int) Math.round(GauntletConfig.REGEN_INTERVAL.get() * 20.0));
        if (p.f_19797_ % interval != 0) return;

        p.m_5634_(GauntletConfig.REGEN_AMOUNT.get().floatValue());
    }
}
