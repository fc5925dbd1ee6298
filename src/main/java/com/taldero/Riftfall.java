package com.taldero;

import com.taldero.net.GauntletNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Riftfall — a ground slam just ahead of the gauntleteer.
 *
 * {@link #SLAM_TICKS} after the cast the slam lands: every eligible entity within
 * {@link GauntletConfig#RIFTFALL_RADIUS} of the impact point is held in the air ({@link #SUSPENDED})
 * for {@link #SUSPEND_TICKS} ticks, then flung outward and upward with a kick that falls off with
 * distance, takes {@link GauntletConfig#RIFTFALL_DAMAGE} (scaled the same way) credited to the
 * gauntleteer, and is handed to {@link Grasp#trackFlung}.
 *
 * With {@link GauntletConfig#RIFTFALL_REAL_BLOCKS} on, a crater is also broken out of the ground
 * around the impact point, spreading outward from the centre over a few ticks; some of its top
 * blocks fly off as {@link FallingBlockEntity} debris.
 */
@Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Riftfall {

    /** Cast → slam delay in ticks (~0.7s). */
    static final int SLAM_TICKS = 14;
    /** Ticks the targets hover (~0.45s) before they are launched. */
    static final int SUSPEND_TICKS = 9;

    /** Deferred casts (at most one pending per player — a recast while pending is ignored). */
    private record Pending(ServerPlayer player, int slamAt) {}
    /**
     * Drained by serverTick once the slam tick is reached, so a player appears here at most once
     * at a time.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /** Gauntleteer UUID → tick of the last accepted cast. */
    private static final Map<UUID, Integer> LAST_USE = new HashMap<>();

    /** An entity hovering before liftoff. Gravity is switched off for it, and mobs also get
     *  their AI switched off so they stay put. Pulled to {@link #hover} every tick until
     *  {@link #releaseAt}, then launched. */
    static final class Suspended {
        final Entity entity;
        final ServerPlayer by;
        final Vec3 fling, hover;
        final float damage;
        final int releaseAt;
        /** noGravity/noAi at pickup, restored on liftoff. */
        final boolean hadNoGravity, hadNoAi;

        Suspended(Entity entity, ServerPlayer by, Vec3 fling, float damage, int releaseAt, Vec3 hover) {
            this.entity = entity;
            this.by = by;
            this.fling = fling;
            this.damage = damage;
            this.releaseAt = releaseAt;
            this.hover = hover;
            // Snapshotted before slam() forces noGravity and noAi on, so liftoff puts back the
            // entity's own settings rather than clearing them. An entity still hovering from an
            // earlier slam has them forced already, so that slam's snapshot is taken over.
            Suspended earlier = SUSPENDED.stream().filter(o -> o.entity == entity).findFirst().orElse(null);
            this.hadNoGravity = earlier != null ? earlier.hadNoGravity : entity.m_20068_();
            this.hadNoAi = earlier != null ? earlier.hadNoAi : entity instanceof Mob mob && mob.m_21525_();
        }
    }
    /**
     * Each entry is removed on release, when its entity goes to another dimension, or when its
     * entity is removed; launch() and travel() restore gravity and AI.
     */
    private static final List<Suspended> SUSPENDED = new ArrayList<>();
    /** One crater block, handled at tick {@code at}: broken in place, or — for the flying
     *  debris — turned into a falling block with a launch {@code velocity}. */
    private record Lift(ServerLevel level, ServerPlayer by, BlockPos pos, Vec3 velocity, boolean debris, int at) {}
    /**
     * Entries are removed once their tick passes, so a crater lives here only a few ticks after
     * the slam.
     */
    private static final List<Lift> LIFTS = new ArrayList<>();

    private Riftfall() {}

    /** The player slams. No-op for spectators, without the gauntlet in hand, while holding a
     *  Grasp target, with a slam already pending, or during the cooldown
     *  ({@link GauntletConfig#RIFTFALL_COOLDOWN}, waived under Ascendance). */
    public static void request(ServerPlayer player) {
        Item gauntlet = TaldeRo.GAUNTLET.get();
        if (!player.m_21205_().m_150930_(gauntlet) && !player.m_21206_().m_150930_(gauntlet)) return;
        if (player.m_5833_()) return;
        // Busy holding a Grasp target.
        if (Grasp.heldBy(player) != null) return;
        // Compared by reference, so a player object that was recreated after the cast does not
        // count as pending.
        for (Pending q : PENDING) if (q.player() == player) return;
        int now = player.f_8924_.m_129921_();
        // Cooldown tracked manually by tick of the last cast, not through the item cooldowns.
        int cooldown = Ascendance.isActive(player) ? 0
                : (int) Math.round(GauntletConfig.RIFTFALL_COOLDOWN.get() * 20);
        Integer lastUse = LAST_USE.get(player.m_20148_());
        // With no recorded cast, or the cooldown waived under Ascendance, any cast goes through;
        // at 20 ticks a second, a 3.5 s setting gives 70 ticks.
        if (cooldown > 0 && lastUse != null && now - lastUse < cooldown) return;
        // Recorded before the slam lands, so the cooldown runs from the cast even if the slam is
        // later dropped.
        LAST_USE.put(player.m_20148_(), now);
        PENDING.add(new Pending(player, now + SLAM_TICKS));
        GauntletNet.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new GauntletNet.RiftStart(player.m_19879_()));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11739_, SoundSource.PLAYERS, 0.8f, 0.55f);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        int now = event.getServer().m_129921_();
        // Walking backwards lets entries be removed by index without skipping the entry that moves
        // into the freed slot.
        for (int i = PENDING.size() - 1; i >= 0; i--) {
            Pending q = PENDING.get(i);
            if (now < q.slamAt()) continue;
            PENDING.remove(i);
            // A player who logged out or died during the wind-up loses the slam, but the cooldown
            // already counts.
            if (q.player().m_213877_() || !q.player().m_6084_()) continue; // the cast happened; the slam doesn't
            slam(q.player(), now);
        }
        // Crater lifts run before the hover step, so blocks under a suspended entity are already
        // gone when it is pulled that tick.
        for (int i = LIFTS.size() - 1; i >= 0; i--) {
            Lift lift = LIFTS.get(i);
            if (now < lift.at()) continue;
            LIFTS.remove(i);
            liftBlock(lift);
        }
        for (int i = SUSPENDED.size() - 1; i >= 0; i--) {
            Suspended s = SUSPENDED.get(i);
            Entity e = s.entity;
            if (e.m_213877_()) { SUSPENDED.remove(i); continue; } // removed: nothing to launch
            // A removed entity is dropped without launch(): one that changed dimension had its
            // flags put back by travel() before it left.
            if (now >= s.releaseAt) { SUSPENDED.remove(i); launch(s); continue; }
            // Ease toward the hover point: a firm spring, not a teleport.
            Vec3 pull = s.hover.m_82546_(e.m_20182_()).m_82490_(0.35);
            e.f_19789_ = 0.0f; // hovering isn't falling
            if (e instanceof ServerPlayer) {
                // Players move themselves client-side: hand them the motion.
                e.m_20256_(pull);
                e.f_19864_ = true; // deliver the motion now
            } else {
                // Other entities are moved directly by the step, with velocity zeroed so
                // gravity-free drift cannot add to it.
                e.m_20256_(Vec3.f_82478_);
                e.m_6478_(MoverType.SELF, pull);
            }
        }
    }

    /** The slam: everything eligible in the AOE is handed to the hover ({@link #SUSPENDED}) and
     *  launched SUSPEND_TICKS later. */
    private static void slam(ServerPlayer player, int now) {
        ServerLevel level = player.m_284548_();

        // Slam just ahead of the player, on the ground below that point.
        Vec3 look = player.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking straight up or down leaves no horizontal direction, so the slam falls back to
        // the player's own position instead of normalising a near-zero vector.
        flatLook = flatLook.m_82556_() < 1.0e-4 ? Vec3.f_82478_ : flatLook.m_82541_();
        Vec3 ground = player.m_20182_().m_82549_(flatLook.m_82490_(1.2));
        // The search starts one block above the feet and goes down at most about seven blocks;
        // with nothing solid found, impact sits just above minY.
        BlockPos.MutableBlockPos mp = BlockPos.m_274561_(ground.f_82479_, player.m_20186_() + 1.0, ground.f_82481_).m_122032_();
        int minY = (int) Math.floor(player.m_20186_()) - 6;
        while (mp.m_123342_() > minY && level.m_8055_(mp).m_60812_(level, mp).m_83281_()) mp.m_122184_(0, -1, 0);
        // The impact height is the top face of the first block with collision below the ground
        // point.
        Vec3 impact = new Vec3(ground.f_82479_, mp.m_123342_() + 1.0, ground.f_82481_);

        // Ascendance triples the radius and also triples the force below, so both scale together.
        double radius = GauntletConfig.RIFTFALL_RADIUS.get() * (Ascendance.isActive(player) ? Ascendance.RIFT_SCALE : 1.0);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1.3f, 0.55f);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11668_,
                SoundSource.PLAYERS, 0.9f, 0.5f);
        // The impact packet carries what the client needs to draw the hit: position, radius,
        // whether a crater is dug and how big, and the hit force.
        GauntletNet.RiftImpact impactPkt = new GauntletNet.RiftImpact(player.m_19879_(),
                impact.f_82479_, impact.f_82480_, impact.f_82481_, (float) radius,
                GauntletConfig.RIFTFALL_REAL_BLOCKS.get(),
                GauntletConfig.RIFTFALL_REAL_BLOCKS.get() ? (float) craterRadius() : 0f,
                GauntletConfig.RIFTFALL_HIT_FORCE.get().floatValue());
        GauntletNet.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        impact.f_82479_, impact.f_82480_, impact.f_82481_, 96, level.m_46472_())),
                impactPkt);

        // The crater, only when real block breaking is enabled.
        if (GauntletConfig.RIFTFALL_REAL_BLOCKS.get()) planCrater(level, player, impact, now);

        // Broad-phase box only; the real test is the horizontal distance check below. Vertical
        // reach is 0.6 of the radius plus 2, e.g. radius 5 gives 5 blocks up and down.
        AABB box = new AABB(impact, impact).m_82377_(radius, radius * 0.6 + 2.0, radius);
        for (Entity e : level.m_6249_(player, box, x -> true)) {
            // Multipart bosses: only the root itself is hit, not its parts.
            Entity target = Unmake.root(e);
            // Parts are skipped in favour of their root, and an entity already held by Grasp keeps
            // its own handling.
            if (target != e || !Unmake.canTarget(player, e) || Grasp.isHeld(e)) continue;
            Vec3 pos = target.m_20182_();
            double dx = pos.f_82479_ - impact.f_82479_, dz = pos.f_82481_ - impact.f_82481_;
            double horiz = Math.sqrt(dx * dx + dz * dz);
            if (horiz > radius) continue;
            // Falloff goes from 1.0 at the centre to 0.45 at the edge, e.g. halfway out gives 1 -
            // 0.275 = 0.725.
            double falloff = 1.0 - 0.55 * (horiz / radius);
            // Under 0.3 blocks from the centre the direction would be unstable, so a random
            // horizontal direction is used.
            Vec3 radial = horiz < 0.3
                    ? new Vec3(Math.random() - 0.5, 0.0, Math.random() - 0.5).m_82541_() // on the centre
                    : new Vec3(dx / horiz, 0.0, dz / horiz);
            // Dividing by 20 turns the configured force into per-tick velocity: force 10 at full
            // falloff is 0.5 outward and 0.525 upward.
            double force = GauntletConfig.RIFTFALL_FORCE.get()
                    * (Ascendance.isActive(player) ? Ascendance.RIFT_SCALE : 1.0) / 20.0 * falloff;
            Vec3 fling = radial.m_82490_(force).m_82520_(0.0, force * 0.55 + 0.25, 0.0);
            float damage = (float) (GauntletConfig.RIFTFALL_DAMAGE.get() * falloff);
            // Hover point: higher the closer the entity is to the centre.
            Vec3 hover = pos.m_82520_(0.0, 0.6 + 0.5 * falloff, 0.0);
            // Built before the flags change below, so it records the entity's original noGravity
            // and noAi.
            Suspended s = new Suspended(target, player, fling, damage, now + SUSPEND_TICKS, hover);
            if (target instanceof Mob mob) { mob.m_21557_(true); mob.m_21573_().m_26573_(); }
            target.m_20242_(true);
            target.m_20256_(Vec3.f_82478_);
            target.f_19864_ = true;
            SUSPENDED.add(s);
        }
    }

    /** Something hovering that goes to another dimension leaves the slam with its own noGravity
     *  and noAi back, before the copy made there takes its flags from it. */
    @SubscribeEvent
    public static void travel(EntityTravelToDimensionEvent event) {
        for (int i = SUSPENDED.size() - 1; i >= 0; i--) {
            Suspended s = SUSPENDED.get(i);
            if (s.entity != event.getEntity()) continue;
            SUSPENDED.remove(i);
            s.entity.m_20242_(s.hadNoGravity);
            if (s.entity instanceof Mob mob) mob.m_21557_(s.hadNoAi);
        }
    }

    /** Hover elapsed: gravity and AI restored, then the launch — damage, radial fling, gauntleteer credit. */
    private static void launch(Suspended s) {
        Entity e = s.entity;
        e.m_20242_(s.hadNoGravity);
        if (e instanceof Mob mob) mob.m_21557_(s.hadNoAi);
        if (e instanceof LivingEntity && s.damage > 0) {
            e.m_6469_(e.m_9236_().m_269111_().m_269075_(s.by), s.damage);
        }
        e.m_20256_(s.fling);
        e.m_6853_(false);
        e.f_19789_ = 0.0f;
        e.f_19864_ = true; // sync the launch to clients
        Grasp.trackFlung(e, s.by, s.fling.m_82553_());
    }

    /** Crater radius: bounded by the Riftfall radius, by the hit force, and by a hard cap of 24. */
    static double craterRadius() {
        // With force 5 and radius 8: min(24, min(8, 1.5 + 3.0)) = 4.5 blocks.
        return Math.min(24.0, Math.min(GauntletConfig.RIFTFALL_RADIUS.get(),
                1.5 + GauntletConfig.RIFTFALL_HIT_FORCE.get() * 0.6));
    }

    /** Centre depth in blocks, capped at 16. */
    static double craterDepth() {
        // Force 5 gives 1 + 1.75 = 2.75 blocks at the centre.
        return Math.min(16.0, 1.0 + GauntletConfig.RIFTFALL_HIT_FORCE.get() * 0.35);
    }

    /** Plan the crater: columns around the impact point dip (deepest at the core, with a
     *  little jitter) and their blocks are queued a tick apart per layer, outward from the
     *  centre over a few ticks. Some blocks of the top two layers (at most 120) become
     *  flying falling-block debris; the rest are simply broken. */
    private static void planCrater(ServerLevel level, ServerPlayer by, Vec3 impact, int now) {
        double craterRadius = craterRadius();
        double depth = craterDepth();
        double hitForce = GauntletConfig.RIFTFALL_HIT_FORCE.get();
        RandomSource rng = level.m_213780_();
        int reach = (int) Math.ceil(craterRadius);
        int cx = (int) Math.floor(impact.f_82479_), cz = (int) Math.floor(impact.f_82481_);
        int baseY = (int) Math.floor(impact.f_82480_);
        int flying = 0;
        int flyingCap = 120; // cap on falling-block entities per slam
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > craterRadius) continue;
                double t = dist / craterRadius;
                // The depth falls off with the square of the distance, plus up to ±0.4 of jitter.
                // With depth 2.75, t = 0.5 gives about 2.06, which rounds to 2, so the crater
                // edges come out shallow or empty.
                int cdepth = (int) Math.round(depth * (1.0 - t * t) + (rng.m_188500_() - 0.5) * 0.8);
                if (cdepth <= 0) continue;
                // Only the seven blocks around the impact height are searched for the surface,
                // from three above down to just above four below.
                BlockPos top = surface(level, cx + dx, baseY + 3, cz + dz, baseY - 4);
                if (top == null) continue; // fluid, or no solid ground in range
                // The ring delay grows with distance: the centre breaks at now+1 and the rim at
                // now+7. Each deeper layer then adds one more tick.
                int at = now + 1 + (int) Math.round(t * 6);
                // Clear whatever rests on the surface block too.
                BlockPos plant = top.m_7494_();
                if (!level.m_8055_(plant).m_60795_())
                    LIFTS.add(new Lift(level, by, plant, Vec3.f_82478_, false, at));
                for (int k = 0; k < cdepth; k++) {
                    BlockPos bp = top.m_6625_(k);
                    // Only the top two layers can fly, and the cap is counted per slam, so big
                    // craters stop making debris after 120 blocks.
                    boolean fly = flying < flyingCap && k < 2 && rng.m_188500_() < 0.35;
                    Vec3 velocity = Vec3.f_82478_;
                    if (fly) {
                        flying++;
                        double angle = Math.atan2(dz + rng.m_188500_() - 0.5, dx + rng.m_188500_() - 0.5);
                        // Outward and upward, scaled by the hit force.
                        double out = (0.15 + rng.m_188500_() * 0.3) * Math.sqrt(hitForce / 5.0);
                        velocity = new Vec3(Math.cos(angle) * out,
                                (0.45 + rng.m_188500_() * 0.4) * Math.sqrt(hitForce / 5.0),
                                Math.sin(angle) * out);
                    }
                    LIFTS.add(new Lift(level, by, bp, velocity, fly, at + k));
                }
            }
        }
    }

    /** The topmost block with a collision shape in the column, or null when a fluid comes
     *  first or nothing solid is found above {@code yMin}. */
    private static BlockPos surface(ServerLevel level, int x, int yStart, int z, int yMin) {
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos(x, yStart, z);
        while (mp.m_123342_() > yMin) {
            BlockState state = level.m_8055_(mp);
            if (!state.m_60819_().m_76178_()) return null;
            // Returns an immutable copy, because the mutable cursor would change if it were kept.
            if (!state.m_60812_(level, mp).m_83281_()) return mp.m_7949_();
            mp.m_122184_(0, -1, 0);
        }
        return null;
    }

    private static void liftBlock(Lift lift) {
        ServerLevel level = lift.level();
        BlockPos pos = lift.pos();
        BlockState state = level.m_8055_(pos);
        // Air, fluid-logged blocks and block entities are left untouched; the check is redone here
        // because the block may have changed since planning.
        if (state.m_60795_() || !state.m_60819_().m_76178_()
                || level.m_7702_(pos) != null) return;
        if (state.m_60800_(level, pos) < 0) return; // unbreakable blocks stay
        // Spawn protection and other interaction checks.
        if (!level.m_7966_(lift.by(), pos)) return;
        // Let other mods veto the break.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, lift.by())))
            return;
        // Flying debris only where there's air to fly to; otherwise a plain break without drops.
        boolean flies = lift.debris() && level.m_8055_(pos.m_7494_()).m_60795_();
        if (flies) {
            FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, pos, state);
            fb.m_20256_(lift.velocity());
            fb.f_19864_ = true;
        } else {
            level.m_46961_(pos, false);
        }
    }
}
