package com.taldero;

import com.taldero.net.GauntletNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Telekinetic grasp and fling.
 *
 * GRASP: toggle grabs the first free target in view (range = UNMAKE_RANGE)
 *   and HOLDS it in front of the player; scrolling pulls it in or pushes it
 *   out; toggling again releases it. While held, gravity and AI are off.
 *
 * FLING: after a short wind-up the held target is launched along the look
 *   direction (500 blocks per second under Ascendance, GauntletConfig.FLING_FORCE otherwise).
 *   Every thrown thing is tracked: anything it runs into takes damage scaled
 *   by speed, and a hard stop against terrain damages the thrown thing itself.
 */
@Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Grasp {
    private Grasp() {}

    static final int LIFT_DELAY = 8;      // ticks held still before the lift starts
    static final int LIFT_RAMP = 18;      // ticks over which the pull eases in
    static final double MIN_HOLD_DIST = 2.5;
    static final double SCROLL_STEP = 1.0; // blocks per wheel click, either way

    /** Per-player held target. An enter-time snapshot of the target's original
     *  flags is restored on release. */
    static final class Hold {
        final Entity target;
        final int start;           // server tick of grab, for the lift ramp
        final boolean hadNoAi;
        final boolean hadNoGravity;
        double dist;               // current carried distance (blocks)
        double distTarget;         // where it is easing toward
        int flingAt = -1;          // fling wind-up: server tick to launch at
        Hold(Entity target, double dist, int start, boolean hadNoAi, boolean hadNoGravity) {
            this.target = target; this.distTarget = dist; this.dist = dist;
            this.start = start;
            this.hadNoAi = hadNoAi; this.hadNoGravity = hadNoGravity;
        }
    }
    private static final Map<UUID, Hold> HOLDS = new HashMap<>();

    /** A thrown thing under impact watch. */
    static final class Flung {
        final Entity entity;
        final ServerPlayer thrower;
        int age;
        double lastSpeed;
        final Set<Entity> hit = new HashSet<>();
        Flung(Entity entity, ServerPlayer thrower, double speed) {
            this.entity = entity; this.thrower = thrower; this.lastSpeed = speed;
        }
    }
    private static final List<Flung> FLUNG = new ArrayList<>();

    public static Entity heldBy(ServerPlayer p) {
        Hold h = HOLDS.get(p.m_20148_());
        return h == null ? null : h.target;
    }

    static boolean isHeld(Entity e) {
        for (Hold h : HOLDS.values()) if (h.target == e) return true;
        return false;
    }

    static boolean hasGauntlet(ServerPlayer p) {
        Item g = TaldeRo.GAUNTLET.get();
        return p.m_21205_().m_150930_(g) || p.m_21206_().m_150930_(g);
    }

    /** Grab the first free target in view, or release the current one. */
    public static void toggle(ServerPlayer p) {
        Hold cur = HOLDS.get(p.m_20148_());
        // Toggling during the wind-up does nothing, so the launch still happens.
        if (cur != null) { if (cur.flingAt < 0) release(p); return; } // a pending fling can't be taken back
        if (!hasGauntlet(p) || p.m_5833_()) return;

        Entity target = null;
        for (Entity e : Unmake.findTargets(p)) {
            if (!isHeld(e)) { target = e; break; }
        }
        if (target == null) return;

        // Starts the hold at the target's current distance, clamped to [MIN_HOLD_DIST, range], so
        // the grab does not jerk it.
        double dist = Mth.m_14008_(p.m_146892_().m_82554_(center(target)),
                MIN_HOLD_DIST, GauntletConfig.UNMAKE_RANGE.get());
        // Snapshot taken before AI is switched off, so release returns the mob to its own earlier
        // state rather than always turning AI back on.
        boolean hadNoAi = (target instanceof Mob mob) && mob.m_21525_();
        if (target instanceof Mob mob) { mob.m_21557_(true); mob.m_21573_().m_26573_(); }
        HOLDS.put(p.m_20148_(), new Hold(target, dist, p.f_8924_.m_129921_(),
                hadNoAi, target.m_20068_()));
        target.m_20242_(true);
        Entity grabbed = target;
        // A thing still flying from an earlier throw stops being watched for impacts once it is
        // grabbed again.
        FLUNG.removeIf(f -> f.entity == grabbed);
        sendState(p, target, target.m_19879_());
    }

    /** Scroll: adjust the carried distance while the hold persists. */
    public static void adjustDistance(ServerPlayer p, float scroll) {
        Hold h = HOLDS.get(p.m_20148_());
        if (h == null || h.flingAt >= 0) return; // no rope changes mid throw
        // Only the direction of the scroll counts. Each event moves one SCROLL_STEP, clamped to
        // the same range as the grab.
        h.distTarget = Mth.m_14008_(h.distTarget + Math.signum(scroll) * SCROLL_STEP,
                MIN_HOLD_DIST, GauntletConfig.UNMAKE_RANGE.get());
    }

    /** Ticks of wind-up between the fling command and the launch. */
    static final int FLING_WINDUP = 4;
    static final float DAMAGE_PER_SPEED = 4.0F;
    static final int FLUNG_TRACK_TICKS = 100;

    /** Gather: pull the hold in close for the throw. */
    public static void fling(ServerPlayer p) {
        Hold h = HOLDS.get(p.m_20148_());
        if (h == null || h.flingAt >= 0) return;
        // Once set, flingAt is never cleared on this hold. The hold ends through launch or through
        // a drop.
        h.flingAt = p.f_8924_.m_129921_() + FLING_WINDUP;
        // Pulls the target about 0.9 blocks closer for the throw, but never nearer than 2 blocks.
        // A hold at 5 eases toward 4.1.
        h.distTarget = Math.max(2.0, h.dist - 0.9);
        GauntletNet.FlingStart msg = new GauntletNet.FlingStart(p.m_19879_());
        GauntletNet.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), msg);
    }

    public static void release(ServerPlayer p) {
        Hold h = HOLDS.remove(p.m_20148_());
        if (h == null) return;
        Entity t = h.target;
        restore(h);
        // Resets fall distance and motion so a released target drops from rest and does not take
        // stored fall damage.
        if (!t.m_213877_()) { t.f_19789_ = 0; t.m_20256_(Vec3.f_82478_); t.f_19864_ = true; }
        sendState(p, t, -1);
    }

    private static void launch(ServerPlayer p, Hold h) {
        HOLDS.remove(p.m_20148_());
        Entity t = h.target;
        restore(h);
        // A target that has gone away still gets a clear message, so clients stop drawing the
        // hold.
        if (t.m_213877_()) { sendState(p, t, -1); return; }

        // The config force is per second; dividing by 20 ticks gives blocks per tick. Under
        // Ascendance that is 25 blocks per tick.
        double speed = (Ascendance.isActive(p) ? Ascendance.FLING_FORCE
                : GauntletConfig.FLING_FORCE.get()) / 20.0; // blocks per tick
        Vec3 v = p.m_20252_(1.0F).m_82490_(speed);
        t.m_20256_(v);
        t.f_19789_ = 0;
        t.m_6853_(false);
        t.f_19864_ = true;
        FLUNG.add(new Flung(t, p, speed));

        // the held state is already gone above; tell the clients about the launch
        GauntletNet.FlingLaunch msg = new GauntletNet.FlingLaunch(
                p.m_19879_(), t.m_19879_(), (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_);
        GauntletNet.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), msg);
        // Viewers tracking only the target, and not the thrower, also receive the launch.
        GauntletNet.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> t), msg);
    }

    /** Tell the holder, everyone tracking the holder, and everyone tracking
     *  the target where the hold now stands (-1 clears it). */
    private static void sendState(ServerPlayer p, Entity target, int targetId) {
        GauntletNet.GraspState msg = new GauntletNet.GraspState(p.m_19879_(), targetId);
        GauntletNet.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), msg);
        if (target != null && !target.m_213877_()) {
            GauntletNet.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target), msg);
        }
    }

    static Vec3 center(Entity e) {
        return e.m_20182_().m_82520_(0, e.m_20206_() / 2.0, 0);
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!HOLDS.isEmpty()) tickHolds(e);
        if (!FLUNG.isEmpty()) tickFlung();
    }

    private static void tickHolds(TickEvent.ServerTickEvent e) {
        int now = e.getServer().m_129921_();
        List<UUID> drop = new ArrayList<>();
        Map<ServerPlayer, Hold> launches = new HashMap<>();
        for (Map.Entry<UUID, Hold> entry : HOLDS.entrySet()) {
            Hold h = entry.getValue();
            ServerPlayer p = e.getServer().m_6846_().m_11259_(entry.getKey());
            Entity t = h.target;
            // The leash is looser than the grab range, so small drift does not drop the hold. With
            // a range of 16 the hold breaks at 28 blocks or more from the eyes.
            boolean ok = p != null && p.m_6084_() && hasGauntlet(p)
                    && !t.m_213877_() && (!(t instanceof LivingEntity le) || le.m_6084_())
                    && t.m_9236_() == p.m_9236_()
                    && p.m_146892_().m_82554_(center(t))
                        < GauntletConfig.UNMAKE_RANGE.get() * 1.5 + 4;
            if (!ok) { drop.add(entry.getKey()); continue; }
            // A due throw is collected rather than launched here, because launch removes from
            // HOLDS and that would break this loop over HOLDS.entrySet().
            if (h.flingAt >= 0 && now >= h.flingAt) { launches.put(p, h); continue; }

            // ease the carried distance toward the target
            h.dist += (h.distTarget - h.dist) * (h.flingAt >= 0 ? 0.6 : 0.3);

            // LIFT: hold still for the lift delay, then pull toward the hold
            // point with a strength that ramps up over the lift ramp
            int age = now - h.start;
            if (age < LIFT_DELAY) {
                // Velocity is zeroed every tick of the delay so the target hangs in place before
                // the lift. Players only feel this once the change is flagged for sending.
                t.m_20256_(Vec3.f_82478_);
                if (t instanceof ServerPlayer) t.f_19864_ = true;
                continue;
            }
            // k runs from 0 to 1 over LIFT_RAMP ticks after the delay. Nine ticks in, k is 0.5,
            // and smoothstep keeps it at 0.5.
            float k = Mth.m_14036_((age - LIFT_DELAY) / (float) LIFT_RAMP, 0f, 1f);
            k = k * k * (3 - 2 * k); // smoothstep — no snap at takeoff
            Vec3 hold = p.m_146892_().m_82549_(p.m_20252_(1.0F).m_82490_(h.dist))
                    .m_82520_(0, Math.sin(age * 0.12) * 0.06, 0);
            // The pull strength goes from 0.08 to 0.35 of the gap per tick. The cap of 1.4 blocks
            // per tick stops a far target from being yanked across in one step.
            Vec3 v = hold.m_82546_(center(t)).m_82490_(0.08 + 0.27 * k);
            if (v.m_82553_() > 1.4) v = v.m_82541_().m_82490_(1.4);
            t.f_19789_ = 0;
            if (t instanceof ServerPlayer) {
                // players are moved by the velocity sent to them
                t.m_20256_(v);
                t.f_19864_ = true;
            } else {
                t.m_20256_(Vec3.f_82478_);
                t.m_6478_(MoverType.SELF, v); // respects walls
            }
        }
        // fire the due throws, then drop the broken holds
        launches.forEach(Grasp::launch);
        for (UUID id : drop) {
            ServerPlayer p = e.getServer().m_6846_().m_11259_(id);
            // If the holder has left the server there is no one to send a clear to, so the hold is
            // just removed and the target's grab-time flags are put back.
            if (p != null) release(p); else { Hold h = HOLDS.remove(id); if (h != null) restore(h); }
        }
    }

    private static void tickFlung() {
        for (int i = FLUNG.size() - 1; i >= 0; i--) {
            Flung f = FLUNG.get(i);
            Entity e = f.entity;
            // The list is walked backward so remove(i) does not skip the next entry. An entry is
            // dropped after about 100 ticks, or when the thing or its thrower is gone.
            if (e.m_213877_() || f.age++ > FLUNG_TRACK_TICKS || f.thrower.m_213877_()) { FLUNG.remove(i); continue; }

            double speed = e.m_20184_().m_82553_();
            DamageSources src = e.m_9236_().m_269111_();

            // anything the thrown thing runs into takes damage scaled by speed
            for (Entity other : e.m_9236_().m_6249_(e, e.m_20191_().m_82400_(0.25),
                    x -> x != f.thrower && !f.hit.contains(x) && x instanceof LivingEntity la && la.m_6084_())) {
                // Each victim is recorded so it is damaged only once per throw.
                f.hit.add(other);
                // Uses the faster of the last and current speed, so a hit that has already slowed
                // the thing still counts its speed before the hit. A speed of 2.5 deals 10.
                float dmg = (float) Math.max(f.lastSpeed, speed) * DAMAGE_PER_SPEED;
                other.m_6469_(src.m_269075_(f.thrower), dmg);
                Vec3 push = e.m_20184_().m_82541_().m_82490_(Math.min(3.0, 0.4 + speed * 0.5));
                other.m_5997_(push.f_82479_, push.f_82480_ * 0.5 + 0.2, push.f_82481_);
                // A living projectile takes half the damage it deals.
                if (e instanceof LivingEntity) e.m_6469_(src.m_269075_(f.thrower), dmg * 0.5f);
            }

            // hard stop (terrain or a sudden stall): what was thrown takes the impact
            boolean hitBlock = e.f_19862_ || (e.f_19863_ && f.age > 2);
            // A stop only counts as an impact if the thing was moving faster than 0.35 and lost
            // more than 0.30 in one tick.
            if (hitBlock && f.lastSpeed > 0.35 && f.lastSpeed - speed > 0.30) {
                if (e instanceof LivingEntity) e.m_6469_(src.m_269515_(), (float) f.lastSpeed * DAMAGE_PER_SPEED);
                FLUNG.remove(i);
            } else if (f.age > 10 && e.m_20096_() && speed < 0.20) {
                FLUNG.remove(i); // settled
            } else {
                f.lastSpeed = speed;
            }
        }
    }

    /** Watch an entity thrown elsewhere for impacts. */
    public static void trackFlung(Entity e, ServerPlayer thrower, double speed) {
        FLUNG.removeIf(f -> f.entity == e);
        FLUNG.add(new Flung(e, thrower, speed));
    }

    private static void restore(Hold h) {
        // Flags are not put back on something that has already gone away.
        if (h.target.m_213877_()) return;
        // put back the flags as they were at grab time
        h.target.m_20242_(h.hadNoGravity);
        if (h.target instanceof Mob mob) mob.m_21557_(h.hadNoAi);
    }

    /** A held mob carried through a portal gets its grab-time flags back before its copy is made
     *  in the other dimension; the hold itself breaks once the original is gone. */
    @SubscribeEvent
    public static void travel(EntityTravelToDimensionEvent e) {
        for (Hold h : HOLDS.values()) if (h.target == e.getEntity()) restore(h);
    }

    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) release(p);
    }

    /**
     * A viewer that starts tracking a holding player is told what that
     * player holds.
     */
    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking e) {
        if (!(e.getEntity() instanceof ServerPlayer viewer)) return;
        if (!(e.getTarget() instanceof ServerPlayer holder)) return;
        Hold h = HOLDS.get(holder.m_20148_());
        // Without this, a player who comes into view later would not see an existing hold, because
        // the state is only sent when it changes.
        if (h != null) GauntletNet.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new GauntletNet.GraspState(holder.m_19879_(), h.target.m_19879_()));
    }

    /** The held target as a mutable one-item list, or null if nothing is held. */
    static List<Entity> heldAsList(ServerPlayer p) {
        // The list is a fresh copy, so callers can change it without touching the hold.
        Entity e = heldBy(p); return e == null ? null : new ArrayList<>(List.of(e));
    }
}
