/*
 * Runs a server-side transformation driven by a key press: key() starts a charge for a player
 * holding the gauntlet, serverTick advances it to activation at PEAK_TICKS, and a second press
 * deactivates RELEASE_TICKS later. Per-player state lives in static UUID-keyed collections
 * (ACTIVE, CHARGING, RELEASING, SAFE_FALL) plus PLAYERS, which maps each UUID to the latest
 * ServerPlayer object so the tick loop can reach it; handlers must refresh PLAYERS whenever the
 * player object changes. Active status is also stored under TAG in persistent data, so login,
 * clone, respawn and dimension changes restore it, and each phase change is broadcast with
 * state(). Activation queues a timed crater in CARVES, which the same tick loop drains, while
 * Forge event handlers cancel damage, death and falls and boost jumps and melee hits for active
 * players.
 */
package com.taldero;

import com.taldero.net.GauntletNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = TaldeRo.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Ascendance {

    /**
     * Charging entries leave CHARGING only after this many ticks, so for the 28 ticks after
     * activation at PEAK_TICKS the player still counts as busy and falls stay cancelled; the 30-
     * and 52-tick sound cues are also derived from it.
     */
    public static final int CHARGE_TICKS = 100;   // 5s windup
    /**
     * Elapsed charge tick at which activate() runs; half of it (36) is when the charge starts
     * calling m_20242_(true).
     */
    public static final int PEAK_TICKS = 72;    // 3.6s power peak
    /**
     * Ticks between the release key press and deactivate() running in serverTick.
     */
    public static final int RELEASE_TICKS = 30;    // 1.5s fling
    public static final double FLING_FORCE = 500.0;
    public static final double RIFT_SCALE = 3.0;

    /**
     * Persistent-data key that survives logout and is copied on clone, letting login and refresh
     * rebuild ACTIVE.
     */
    static final String TAG = "taldero_ascended";
    /**
     * Fixed id of the movement speed modifier, so apply can remove the old one before re-adding,
     * and unapply and the drift check can find it.
     */
    static final UUID SPEED_ID = UUID.fromString("5d1c3a9e-7b42-4f0e-9c1a-2e8d6b4f7a10");

    private static final Set<UUID> ACTIVE = new HashSet<>();
    /**
     * Server tick at which each charge started, read as now minus this value; key presses are
     * ignored while a UUID is here or in RELEASING.
     */
    private static final Map<UUID, Integer> CHARGING = new HashMap<>();
    /**
     * Server tick of each release key press; deactivate runs once RELEASE_TICKS have elapsed.
     */
    private static final Map<UUID, Integer> RELEASING = new HashMap<>();
    /**
     * Latest ServerPlayer per UUID, needed because the tick loop only has UUIDs; respawn and
     * dimension change bring a new object, so refresh re-puts it, and entries are removed only on
     * logout.
     */
    private static final Map<UUID, ServerPlayer> PLAYERS = new HashMap<>();
    /**
     * Players whose next fall event must be cancelled because unapply left them off the ground;
     * fall() consumes the entry and the tick loop prunes unused ones.
     */
    private static final Set<UUID> SAFE_FALL = new HashSet<>();

    // client-side ascended set, keyed by entity id
    public static final Set<Integer> CLIENT_IDS = ConcurrentHashMap.newKeySet();
    /**
     * Works on both sides: when the level's f_46443_ flag is set it checks CLIENT_IDS by entity
     * id, otherwise the server ACTIVE set by UUID; a null player gives false.
     */
    public static boolean isActive(Player p) {
        if (p == null) {
            return false;
        }
        return p.m_9236_().f_46443_ ? CLIENT_IDS.contains(p.m_19879_()) : ACTIVE.contains(p.m_20148_());
    }

    private Ascendance() {
    }

    /**
     * Covers the whole charge window, tick 0 to CHARGE_TICKS, and the release window.
     */
    static boolean busy(ServerPlayer p) {
        return CHARGING.containsKey(p.m_20148_()) || RELEASING.containsKey(p.m_20148_());
    }

    /**
     * Accepts the gauntlet in either the m_21205_ or the m_21206_ slot; hurt() checks only
     * m_21205_.
     */
    static boolean hasGauntlet(ServerPlayer p) {
        var gauntlet = TaldeRo.GAUNTLET.get();
        return p.m_21205_().m_150930_(gauntlet) || p.m_21206_().m_150930_(gauntlet);
    }

    /**
     * Toggles: an active player starts a release (phase 3), otherwise a player holding the
     * gauntlet starts a charge (phase 1); serverTick does the rest. PLAYERS is updated even when
     * the gauntlet check then fails.
     */
    public static void key(ServerPlayer p) {
        if (p.m_5833_()) {
            return;
        }
        if (busy(p)) {
            return;
        }

        int now = p.f_8924_.m_129921_();
        PLAYERS.put(p.m_20148_(), p);

        // Releasing is not gated on hasGauntlet, unlike starting a charge.
        if (ACTIVE.contains(p.m_20148_())) {
            RELEASING.put(p.m_20148_(), now);
            state(p, 3, false);
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2f, 0.6f);
            return;
        }

        if (!hasGauntlet(p)) {
            return;
        }

        CHARGING.put(p.m_20148_(), now);
        state(p, 1, false);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2f, 0.45f);
    }

    /**
     * Sends the phase to p and everyone tracking p; phases used here are 0 off, 1 charging, 2
     * active and 3 releasing, and ability is true only for restorations from login, refresh and
     * tracking.
     */
    static void state(ServerPlayer p, int phase, boolean ability) {
        GauntletNet.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new GauntletNet.AscendState(p.m_19879_(), phase, ability));
    }

    static double speedSetting() {
        return GauntletConfig.ASCEND_SPEED.get();
    }

    /**
     * Repeatable setup run on activation and again from login, refresh and the once-a-second
     * upkeep; f_35935_ is set only when firstTime is true, so re-applies leave its current value.
     */
    static void apply(ServerPlayer p, boolean firstTime) {
        Abilities abilities = p.m_150110_();
        abilities.f_35936_ = true;
        if (firstTime) {
            abilities.f_35935_ = true;
        }
        abilities.m_35943_(0.05f);
        p.m_6885_();

        AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Removing first keeps a re-apply from adding a second modifier with the same id.
            speed.m_22120_(SPEED_ID);
            // A setting of 10 means unchanged speed: 20 gives +1.0 MULTIPLY_TOTAL (double), 5
            // gives -0.5, and 10 gives 0, which is skipped.
            double mult = speedSetting() / 10.0 - 1.0;
            if (Math.abs(mult) > 1.0E-4) {
                speed.m_22118_(new AttributeModifier(SPEED_ID, "Ascendance", mult,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        p.m_20095_();
        p.m_21153_(p.m_21233_());
    }

    /**
     * Reverses apply, but clears the ability flags only when both m_7500_ and m_5833_ are false;
     * if m_20096_ is false, the player's next fall is marked safe.
     */
    static void unapply(ServerPlayer p) {
        Abilities abilities = p.m_150110_();
        if (!p.m_7500_() && !p.m_5833_()) {
            abilities.f_35936_ = false;
            abilities.f_35935_ = false;
        }
        abilities.m_35943_(0.05f);
        p.m_6885_();

        AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(SPEED_ID);
        }

        p.f_19789_ = 0.0f;
        if (!p.m_20096_()) {
            SAFE_FALL.add(p.m_20148_());
        }
    }

    /**
     * Marks p active both in memory and in persistent data, applies with firstTime true,
     * broadcasts phase 2 and queues the crater.
     */
    static void activate(ServerPlayer p) {
        ACTIVE.add(p.m_20148_());
        PLAYERS.put(p.m_20148_(), p);
        p.getPersistentData().m_128379_(TAG, true);

        apply(p, true);
        state(p, 2, false);

        crater(p);

        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_215771_, SoundSource.PLAYERS, 1.6f, 1.25f);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 0.9f, 0.55f);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12090_, SoundSource.PLAYERS, 0.7f, 1.7f);
    }

    /**
     * Counterpart of activate: clears membership and TAG, calls m_20242_(false), then unapply, and
     * broadcasts phase 0.
     */
    static void deactivate(ServerPlayer p) {
        ACTIVE.remove(p.m_20148_());
        p.getPersistentData().m_128473_(TAG);
        p.m_20242_(false);
        unapply(p);
        state(p, 0, false);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent e) {
        // Only the END phase is handled, so each server tick does this work once.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        int now = e.getServer().m_129921_();

        if (!CHARGING.isEmpty()) {
            // Iterates a copy of the keys because entries are removed inside the loop.
            for (UUID id : new HashSet<>(CHARGING.keySet())) {
                ServerPlayer p = PLAYERS.get(id);
                int t = now - CHARGING.get(id);
                // When PLAYERS has no entry, m_213877_ is true or m_6084_ is false, the charge is
                // dropped without any state packet.
                if (p == null || p.m_213877_() || !p.m_6084_()) {
                    CHARGING.remove(id);
                    continue;
                }
                // Before the peak, losing the gauntlet cancels the charge with phase 0.
                if (t < PEAK_TICKS) {
                    if (!hasGauntlet(p)) {
                        CHARGING.remove(id);
                        p.m_20242_(false);
                        state(p, 0, false);
                        continue;
                    }
                    p.f_19789_ = 0.0f;
                    // From tick 36 of 72 the charge calls m_20242_(true), undone at the peak or on
                    // cancel.
                    if (t >= PEAK_TICKS / 2) {
                        p.m_20242_(true);
                    }
                    // Sound cues at ticks 8, 30 and 52, each matched by exact equality.
                    if (t == 8) {
                        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(),
                                p.m_20189_(), SoundEvents.f_12288_,
                                SoundSource.PLAYERS, 0.55f, 0.55f);
                    }
                    if (t == CHARGE_TICKS * 3 / 10) {
                        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(),
                                p.m_20189_(), SoundEvents.f_11737_,
                                SoundSource.PLAYERS, 1.4f, 0.5f);
                    }
                    if (t == CHARGE_TICKS * 52 / 100) {
                        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(),
                                p.m_20189_(), SoundEvents.f_215772_,
                                SoundSource.PLAYERS, 0.9f, 0.8f);
                    }
                } else if (t == PEAK_TICKS) {
                    // Exactly at tick 72 the charge becomes an activation; the entry stays until
                    // tick 100, so ticks 73 to 99 match no branch and do nothing.
                    p.m_20242_(false);
                    activate(p);
                } else if (t >= CHARGE_TICKS) {
                    CHARGING.remove(id);
                }
            }
        }

        if (!RELEASING.isEmpty()) {
            // A release finishes RELEASE_TICKS after the key press; a missing or m_213877_ player
            // is dropped without deactivate running.
            for (UUID id : new HashSet<>(RELEASING.keySet())) {
                ServerPlayer p = PLAYERS.get(id);
                if (p == null || p.m_213877_()) {
                    RELEASING.remove(id);
                    continue;
                }
                if (now - RELEASING.get(id) >= RELEASE_TICKS) {
                    RELEASING.remove(id);
                    deactivate(p);
                }
            }
        }

        // Every 20 ticks active players are topped up and their flags and speed modifier
        // re-asserted.
        if (!ACTIVE.isEmpty() && now % 20 == 0) {
            for (UUID id : ACTIVE) {
                ServerPlayer p = PLAYERS.get(id);
                if (p == null || p.m_213877_()) {
                    continue;
                }

                AttributeInstance at = p.m_21051_(Attributes.f_22279_);
                // Speed counts as drifted when the flag is set but the modifier is gone while a
                // non-10 setting means one should exist; at setting 10 apply adds none, so its
                // absence is expected.
                boolean driftedSpeed = p.m_150110_().f_35936_
                        && at != null && at.m_22111_(SPEED_ID) == null
                        && Math.abs(speedSetting() - 10.0) > 1.0E-3;
                if (!p.m_150110_().f_35936_ || driftedSpeed) {
                    apply(p, false);
                }
                if (p.m_21223_() < p.m_21233_()) {
                    p.m_21153_(p.m_21233_());
                }
                p.m_36324_().m_38705_(20);
                p.m_20301_(p.m_6062_());
                p.m_20095_();
            }
        }

        // flush carved terrain when its time comes
        if (!CARVES.isEmpty()) {
            BlockState air = Blocks.f_50016_.m_49966_();
            // Walks backwards so remove(i) does not shift entries not yet visited.
            for (int i = CARVES.size() - 1; i >= 0; i--) {
                Carve carve = CARVES.get(i);
                if (now < carve.at) {
                    continue;
                }
                // Due entries are removed before the checks, so a block that fails them is not
                // retried.
                CARVES.remove(i);
                BlockState st = carve.level.m_8055_(carve.pos);
                // Air and blocks whose m_60800_ is negative are skipped, and m_7966_ is checked
                // against the player who caused the crater.
                if (st.m_60795_() || st.m_60800_(carve.level, carve.pos) < 0) {
                    continue;
                }
                if (!carve.level.m_7966_(carve.by, carve.pos)) {
                    continue;
                }
                carve.level.m_7731_(carve.pos, air, 18);
            }
        }

        // safe-fall ledger cleanup
        if (!SAFE_FALL.isEmpty()) {
            // Entries go once the player is gone, is on the ground with f_19789_ at zero, or
            // m_20069_ is true, so an unused mark does not cancel a later unrelated fall.
            SAFE_FALL.removeIf(id -> {
                ServerPlayer p = PLAYERS.get(id);
                return p == null || p.m_213877_()
                        || (p.m_20096_() && p.f_19789_ == 0.0f)
                        || p.m_20069_();
            });
        }
    }

    /**
     * One queued block removal: the level, the player who caused it, the position and the server
     * tick at which it is due.
     */
    private record Carve(ServerLevel level, ServerPlayer by, BlockPos pos, int at) {
    }

    /**
     * Filled by crater and drained by serverTick, with entries of mixed due times in any order.
     */
    private static final List<Carve> CARVES = new ArrayList<>();

    /** Carves a dish-shaped crater around the player; blocks further from the centre go later. */
    static void crater(ServerPlayer p) {
        // A radius below 1 disables the crater.
        double radius = GauntletConfig.ASCEND_CRATER.get();
        if (radius < 1.0) {
            return;
        }
        ServerLevel level = p.m_284548_();
        // Starts 0.2 below p's feet and steps down at most six blocks while the block there has an
        // empty collision shape, so ground up to seven blocks below can anchor the crater.
        BlockPos.MutableBlockPos g = BlockPos.m_274561_(p.m_20185_(), p.m_20186_() - 0.2, p.m_20189_()).m_122032_();
        for (int i = 0; i < 6 && level.m_8055_(g).m_60812_(level, g).m_83281_(); i++) {
            g.m_122184_(0, -1, 0);
        }
        // still no solid ground below: nothing to carve
        if (level.m_8055_(g).m_60812_(level, g).m_83281_()) {
            return;
        }
        // A single break event for the ground block decides the whole crater; if a listener
        // cancels it, nothing is queued.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, g.m_7949_(), level.m_8055_(g), p))) {
            return;
        }
        int now = p.f_8924_.m_129921_();
        int gy = g.m_123342_();
        int r = (int) Math.ceil(radius);
        // Depth is at least 2: radius 4 gives max(2, 2.2) = 2.2.
        double depth = Math.max(2.0, radius * 0.55);
        double cx = p.m_20185_();
        double cz = p.m_20189_();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                int x = (int) Math.floor(cx) + dx;
                int z = (int) Math.floor(cz) + dz;
                double dist = Math.sqrt(Math.pow(x + 0.5 - cx, 2) + Math.pow(z + 0.5 - cz, 2));
                if (dist > radius) {
                    continue;
                }
                double frac = dist / radius;
                // Traced for radius 4, depth 2.2: the centre column runs from gy+4 down to gy-1,
                // because round(2.2)=2 and round(1.5)=2, while a column at distance 4 keeps only
                // gy+2 and gy+1, so the rim cuts above ground level only.
                int bottom = gy - (int) Math.round(depth * (1.0 - frac * frac));
                int top = gy + 2 + (int) Math.round(1.5 * (1.0 - frac));
                // near blocks fall fast, the rim trickles after
                int at = now + (int) (dist * 0.9);
                // The loop stops before bottom, so the lowest block removed is bottom+1.
                for (int y = top; y > bottom; y--) {
                    CARVES.add(new Carve(level, p, new BlockPos(x, y, z), at));
                }
            }
        }
        level.m_6263_(null, cx, gy + 1, cz, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 0.5f);
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent e) {
        // Runs on both sides, hence isActive rather than ACTIVE.
        if (!(e.getEntity() instanceof Player p) || !isActive(p)) {
            return;
        }
        double height = GauntletConfig.ASCEND_JUMP.get();
        Vec3 vel = p.m_20184_();
        // lift scaled by the configured jump height
        double vy = 0.42 * Math.sqrt(height / 1.25) * (1.0 + 0.012 * height);
        // Taking the max keeps any larger upward velocity that is already present.
        p.m_20334_(vel.f_82479_, Math.max(vel.f_82480_, vy), vel.f_82481_);
        p.f_19789_ = 0.0f;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attacked(LivingAttackEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && ACTIVE.contains(p.m_20148_())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && ACTIVE.contains(p.m_20148_())) {
            e.setCanceled(true);
            p.m_21153_(p.m_21233_());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void fall(LivingFallEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        // Because of short-circuiting, SAFE_FALL.remove runs, and consumes the mark, only when p
        // is not active.
        if (ACTIVE.contains(p.m_20148_()) || SAFE_FALL.remove(p.m_20148_())
                || CHARGING.containsKey(p.m_20148_())) {
            e.setCanceled(true);
            p.f_19789_ = 0.0f;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent e) {
        if (e.getEntity() instanceof ServerPlayer v && ACTIVE.contains(v.m_20148_())) {
            e.setCanceled(true);
            return;
        }
        // Counts only when both damage-source accessors return the same ServerPlayer.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p)
                || e.getSource().m_7640_() != p) {
            return;
        }
        if (!ACTIVE.contains(p.m_20148_())) {
            return;
        }
        // Only the m_21205_ slot counts here, unlike hasGauntlet.
        if (!p.m_21205_().m_150930_(TaldeRo.GAUNTLET.get())) {
            return;
        }
        e.setAmount(1_000_000_000f);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        PLAYERS.put(p.m_20148_(), p);
        // CHARGING is not restored across logins, so an m_20068_ state left set is cleared.
        if (p.m_20068_()) {
            p.m_20242_(false);
        }
        // TAG restores activation with firstTime false and ability true, without a crater or
        // sounds.
        if (p.getPersistentData().m_128471_(TAG)) {
            ACTIVE.add(p.m_20148_());
            apply(p, false);
            state(p, 2, true);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        UUID id = e.getEntity().m_20148_();
        if (CHARGING.remove(id) != null
                && e.getEntity() instanceof ServerPlayer p) {
            p.m_20242_(false);
        }
        if (RELEASING.remove(id) != null
                && e.getEntity() instanceof ServerPlayer p) {
            ACTIVE.remove(id);
            p.getPersistentData().m_128473_(TAG);
            unapply(p);
        }
        ACTIVE.remove(id);
        PLAYERS.remove(id);
        SAFE_FALL.remove(id);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            refresh(p);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            refresh(p);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        if (e.getOriginal().getPersistentData().m_128471_(TAG)) {
            e.getEntity().getPersistentData().m_128379_(TAG, true);
        }
    }

    /**
     * Respawn and dimension change bring a new ServerPlayer object; this re-registers it in
     * PLAYERS and re-applies when p is in ACTIVE or carries TAG.
     */
    private static void refresh(ServerPlayer p) {
        PLAYERS.put(p.m_20148_(), p);
        if (!ACTIVE.contains(p.m_20148_())
                && !p.getPersistentData().m_128471_(TAG)) {
            return;
        }
        ACTIVE.add(p.m_20148_());
        apply(p, false);
        state(p, 2, true);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking e) {
        if (!(e.getTarget() instanceof ServerPlayer t)
                || !ACTIVE.contains(t.m_20148_())) {
            return;
        }
        if (e.getEntity() instanceof ServerPlayer viewer) {
            GauntletNet.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new GauntletNet.AscendState(t.m_19879_(), 2, true));
        }
    }
}
