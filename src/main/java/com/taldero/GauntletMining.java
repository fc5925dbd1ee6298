package com.taldero;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tunes the gauntlet's break speed and lets its holder break otherwise unbreakable
 * blocks by holding left click on them for ten seconds.
 */
@Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GauntletMining {

    /** Ten seconds, flat. */
    public static final int UNBREAKABLE_TICKS = 200;

    /** Normal break time range in ticks, scaled by hardness up to the cap. */
    public static final int NORMAL_MIN_TICKS = 20;   // 1.0s near hardness 0
    /**
     * Hardness is capped at HARDNESS_CAP, so any block of hardness 50 or more takes the full 40
     * ticks.
     */
    public static final int NORMAL_MAX_TICKS = 40;   // 2.0s at hardness 50+

    private static final float HARDNESS_CAP = 50f;

    /**
     * During Ascendance the gauntlet breaks blocks almost instantly; otherwise break time
     * scales from one to two seconds with hardness.
     */
    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed e) {
        if (!e.getEntity().m_21205_().m_150930_(TaldeRo.GAUNTLET.get())) return;
        BlockPos pos = e.getPosition().orElse(BlockPos.f_121853_);
        float h = e.getState().m_60800_(e.getEntity().m_9236_(), pos);
        if (h <= 0f) return; // unbreakable and instant blocks keep their vanilla speed
        if (Ascendance.isActive(e.getEntity())) {
            // The large constant keeps even low-hardness blocks near-instant. For example,
            // hardness 1 gives speed 1120.
            e.setNewSpeed(h * 120f + 1000f);
            return;
        }
        // Ticks are linear in capped hardness. For example, hardness 25 gives 30 ticks. Speed is
        // then 25*30/30 = 25, and the break fraction is 25/(25*30) = 1/30 per tick, so the block
        // breaks in 30 ticks.
        float ticks = NORMAL_MIN_TICKS
                + (NORMAL_MAX_TICKS - NORMAL_MIN_TICKS) * Math.min(h, HARDNESS_CAP) / HARDNESS_CAP;
        e.setNewSpeed(h * 30f / ticks); // break fraction per tick = speed / (hardness * 30)
    }

    /**
     * startTick is in the player's tick-count timebase, so elapsed time is measured against that
     * same counter.
     */
    private record Dig(ServerLevel level, BlockPos pos, int startTick) {}

    /**
     * One dig per player UUID. Starting a new dig calls stop first, which clears the old crack
     * overlay.
     */
    private static final Map<UUID, Dig> DIGS = new HashMap<>();

    private GauntletMining() {}

    static boolean holding(ServerPlayer p) {
        return p.m_21205_().m_150930_(TaldeRo.GAUNTLET.get());
    }

    /** Non-air, fluid-free blocks with negative hardness, such as bedrock. */
    static boolean unbreakable(BlockState st, ServerLevel lvl, BlockPos pos) {
        return !st.m_60795_() && st.m_60819_().m_76178_() && st.m_60800_(lvl, pos) < 0f;
    }

    /** Starts the dig timer when the holder starts hitting an unbreakable block; any other action stops it. */
    @SubscribeEvent
    public static void leftClick(PlayerInteractEvent.LeftClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !(p.m_9236_() instanceof ServerLevel lvl)) return;
        // Any action other than START, such as abort or stop, ends the dig and clears its overlay.
        if (e.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            stop(p);
            return;
        }
        if (!holding(p) || p.m_7500_() || p.m_5833_()) return;
        BlockState st = lvl.m_8055_(e.getPos());
        if (!unbreakable(st, lvl, e.getPos())) return;
        // Clears any previous dig before storing the new one.
        stop(p);
        // During Ascendance the timer starts already complete.
        DIGS.put(p.m_20148_(), new Dig(lvl, e.getPos().m_7949_(),
                Ascendance.isActive(p) ? p.f_19797_ - UNBREAKABLE_TICKS : p.f_19797_));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        Dig d = DIGS.get(p.m_20148_());
        if (d == null) return;
        // The dig continues only while the player is in the same level, still holds the gauntlet
        // and swings, is not in creative, and still aims at the same block.
        boolean ok = p.m_9236_() == d.level() && holding(p) && p.f_20911_ && !p.m_7500_();
        if (ok) {
            // The ray reaches 0.5 beyond block reach, so a player at the edge of reach keeps the
            // dig.
            HitResult hit = p.m_19907_(p.getBlockReach() + 0.5, 1f, false);
            ok = hit.m_6662_() == HitResult.Type.BLOCK
                    && ((BlockHitResult) hit).m_82425_().equals(d.pos());
        }
        BlockState st = d.level().m_8055_(d.pos());
        if (!ok || !unbreakable(st, d.level(), d.pos())) {
            stop(p);
            return;
        }
        int elapsed = p.f_19797_ - d.startTick();
        // Crack stage is elapsed*10/200, capped at 9. For example, 100 ticks in shows stage 5.
        // When Ascendance backdated the start, elapsed is already 200 or more, so the block breaks
        // on the first tick.
        d.level().m_6801_(crackId(p), d.pos(), Math.min(9, elapsed * 10 / UNBREAKABLE_TICKS));
        if (elapsed < UNBREAKABLE_TICKS) return;
        // The dig is stopped before the permission checks, so a refused break still ends the dig
        // and clears its overlay.
        stop(p);
        if (!d.level().m_7966_(p, d.pos()) || p.m_36187_(d.level(), d.pos(), p.f_8941_.m_9290_())) return;
        // If a listener cancels the posted break event, nothing is removed.
        if (MinecraftForge.EVENT_BUS.post(
                new BlockEvent.BreakEvent(d.level(), d.pos(), st, p))) return;
        // The drop stack is created before the block is removed, and the block is removed without
        // its own drops. An empty stack spawns nothing.
        ItemStack drop = new ItemStack(st.m_60734_().m_5456_());
        d.level().m_46953_(d.pos(), false, p);
        if (!drop.m_41619_()) Block.m_49840_(d.level(), d.pos(), drop);
    }

    /** A dig in progress ends with its holder's logout, which also clears its crack overlay. */
    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) stop(p);
    }

    private static void stop(ServerPlayer p) {
        Dig d = DIGS.remove(p.m_20148_());
        // Stage -1 clears the crack overlay at the stored position.
        if (d != null) d.level().m_6801_(crackId(p), d.pos(), -1);
    }

    private static int crackId(ServerPlayer p) {
        // XOR with the entity id gives each player a distinct overlay id, so concurrent digs do
        // not overwrite each other's cracks.
        return 0x44470000 ^ p.m_19879_(); // per-player id for the crack overlay
    }
}
