package com.taldero;

import com.taldero.net.GauntletNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Nullfall — a column carved straight down through the aimed ground.
 *
 * <p>While the key is held the caster hovers (no gravity, no fall damage) and living
 * things inside the aimed circle are lifted. Once the cast time has passed with a valid
 * aim, the terrain in a disc of {@code radius} around the aimed ground block is removed
 * level by level, centre outward, from the highest surface down to the world bottom.
 * Optionally, entities caught inside the column are erased.
 *
 * <p>Rules: targets the GROUND block within {@link GauntletConfig#NULLFALL_TARGET_RANGE};
 * aiming with the caster inside the disc can be refused. Protected blocks are left alone.
 */
@Mod.EventBusSubscriber(modid = "taldero")
public final class Nullfall {
    private Nullfall() {}

    /**
     * Caps a charge at 400 ticks; tickCharge cancels once now - start exceeds it, so an unattended
     * hold always ends.
     */
    static final int MAX_HOLD_TICKS = 400;   // auto-cancel: nobody hovers forever
    /**
     * The caster keeps floating for 40 ticks after firing, so the hover does not end with a fall
     * right over the freshly carved pit.
     */
    static final int FLOAT_AFTER_TICKS = 40; // fall damage suppressed this long after firing
    static final float CLOSE_START = 0.45f;  // context-sound trigger while charging
    /**
     * Upper bound on debris blocks per packet; reservoir sampling keeps the list at this size no
     * matter how many blocks one tick removes.
     */
    static final int DEBRIS_PER_PACKET = 18; // sampled debris blocks per packet

    // ---- server state ----

    /** An entity held aloft during a charge, with the state to restore on release. */
    static final class Lifted {
        final Entity e;
        /**
         * Each lift target is measured from this Y, so the height always stays relative to where
         * the entity stood when grabbed.
         */
        final double baseY;       // resting Y at grab time
        final boolean hadNoGravity;
        final boolean hadNoAi;

        Lifted(Entity e) {
            this.e = e;
            this.baseY = e.m_20186_();
            this.hadNoGravity = e.m_20068_();
            this.hadNoAi = (e instanceof Mob m) && m.m_21525_();
        }
    }

    static final class Charge {
        final ServerPlayer p;
        final int start;

        BlockPos aim;       // aimed ground block (null while not on target)
        /**
         * 2 means the caster stands inside their own disc; tickCharge only fires on 1.
         */
        int status;         // 0 none / 1 valid / 2 inside own disc
        int haloY;          // height of the meteor in the sky
        /**
         * Starts at -100 so the first updateAim call always passes the 10-tick gate and computes a
         * halo height.
         */
        int haloAt = -100;  // tick of the last halo height recompute
        boolean closeSound;
        final Map<Entity, Lifted> lifted = new HashMap<>();

        Charge(ServerPlayer p, int start) {
            this.p = p;
            this.start = start;
        }
    }

    /** One descending excavation job: a disc column carved straight down. */
    static final class Job {
        ServerLevel level;
        ServerPlayer by;
        int cx, cz;      // column centre (the targeted block)
        int radius;
        int top;         // highest surface block in the target disc — carving starts there
        int bottom;
        int haloY;       // height of the meteor in the sky
        /**
         * The cursor walks the ring for one Y level, then y drops by one; carving runs top to
         * bottom, centre outward on each level.
         */
        int y, index;    // the level currently being shattered + the ring cursor
        int lastSent;
        int[][] ring;
        boolean done;
        /** Roaming blocks to keep visibly "in transit" (capped; rest vanish silently). */
        final List<int[]> debris = new ArrayList<>();
        /**
         * Reset to 0 whenever debris is sent, so each packet samples evenly from the blocks
         * removed since the previous one.
         */
        int seen; // model blocks encountered since the last debris packet (reservoir sampling)
    }

    private static final Map<UUID, Charge> CHARGES = new HashMap<>();
    private static final Map<UUID, Integer> LAST_USE = new HashMap<>();
    /** Post-fire hover: uuid → tick until which the caster keeps floating. */
    private static final Map<UUID, Integer> FLOATING = new HashMap<>();
    /**
     * Float state is keyed by UUID, but the tick loop needs the player object to clear fall
     * distance and gravity, so it is kept here.
     */
    private static final Map<UUID, ServerPlayer> FLOAT_PLAYERS = new HashMap<>();
    private static final List<Job> JOBS = new ArrayList<>();

    // ---- helpers ----

    static boolean hasGauntlet(ServerPlayer p) {
        Item g = TaldeRo.GAUNTLET.get();
        return p.m_21205_().m_150930_(g) || p.m_21206_().m_150930_(g);
    }

    static float castSeconds() {
        return GauntletConfig.NULLFALL_CAST_TIME.get().floatValue();
    }

    static int radius() {
        return (int) Math.round(GauntletConfig.NULLFALL_RADIUS.get());
    }

    private static void say(ServerPlayer p, String s, ChatFormatting f) {
        p.m_5661_(Component.m_237113_(s).m_130940_(f), true);
    }

    // ---- key edges ----

    /** Key press/release edge from the client. */
    public static void key(ServerPlayer p, boolean down) {
        int now = p.f_8924_.m_129921_();
        if (down) {
            // Refused while already charging, without the gauntlet, as a spectator, or while held
            // by Grasp.
            if (CHARGES.containsKey(p.m_20148_()) || !hasGauntlet(p) || p.m_5833_()
                    || Grasp.heldBy(p) != null) return;
            // a previous cast is still carving
            for (Job j : JOBS) if (j.by == p) return;

            // Ascendance removes the cooldown. Seconds become ticks, e.g. 12.5 s gives 250 ticks.
            int cd = Ascendance.isActive(p) ? 0
                : (int) Math.round(GauntletConfig.NULLFALL_COOLDOWN.get() * 20.0);
            Integer last = LAST_USE.get(p.m_20148_());
            if (cd > 0 && last != null && now - last < cd) {
                // Rounds remaining ticks up to whole seconds, e.g. 21 ticks left shows "2s".
                say(p, "Nullfall recharging: "
                    + (int) Math.ceil((cd - (now - last)) / 20.0) + "s", ChatFormatting.GRAY);
                return;
            }

            Charge c = new Charge(p, now);
            CHARGES.put(p.m_20148_(), c);
            updateAim(c, now);
            // Clearing the float here stops the float tick from calling endFloat and re-enabling
            // gravity halfway through the new charge.
            FLOATING.remove(p.m_20148_()); // a fresh charge cancels a lingering float
            FLOAT_PLAYERS.remove(p.m_20148_());
            p.m_20242_(true);
            p.f_19789_ = 0f;
            state(p, 1);
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2f, 0.5f);
        } else {
            Charge c = CHARGES.get(p.m_20148_());
            if (c != null) cancel(c);
        }
    }

    private static void cancel(Charge c) {
        CHARGES.remove(c.p.m_20148_());
        // Releasing the key without firing puts lifted entities down gently (no slam).
        for (Lifted l : c.lifted.values()) drop(l, false);
        c.lifted.clear();
        endFloat(c.p);
        // A removed player gets neither the packet nor the sound, but endFloat has already cleaned
        // up the maps.
        if (!c.p.m_213877_()) {
            state(c.p, 0);
            c.p.m_9236_().m_6263_(null, c.p.m_20185_(), c.p.m_20186_(), c.p.m_20189_(),
                SoundEvents.f_11738_, SoundSource.PLAYERS, 1f, 0.6f);
        }
    }

    private static void endFloat(ServerPlayer p) {
        FLOATING.remove(p.m_20148_());
        FLOAT_PLAYERS.remove(p.m_20148_());
        if (!p.m_213877_()) {
            p.m_20242_(false);
            p.f_19789_ = 0f;
        }
    }

    // ---- aiming: the targeted spot is the GROUND block ----

    private static BlockPos aim(ServerPlayer p) {
        HitResult hit = p.m_19907_(GauntletConfig.NULLFALL_TARGET_RANGE.get(), 1f, false);
        return hit.m_6662_() == HitResult.Type.BLOCK
            ? ((BlockHitResult) hit).m_82425_() : null;
    }

    private static void updateAim(Charge c, int now) {
        BlockPos a = aim(c.p);
        // The halo height is recomputed when the aim moves, otherwise every 10 ticks.
        boolean moved = a == null || c.aim == null || !a.equals(c.aim);
        c.aim = a;
        if (a == null) { c.status = 0; return; }
        int r = radius();
        // When configured, aiming with the caster inside the disc is refused.
        double dx = c.p.m_20185_() - (a.m_123341_() + 0.5), dz = c.p.m_20189_() - (a.m_123343_() + 0.5);
        c.status = GauntletConfig.NULLFALL_BLOCK_INSIDE.get()
                && dx * dx + dz * dz <= (r + 1.5) * (r + 1.5) ? 2 : 1;

        if (!moved && now - c.haloAt < 10) return;
        c.haloAt = now;
        // The halo sits above the highest surface sampled across the disc.
        ServerLevel level = c.p.m_284548_();
        int top = a.m_123342_();
        // Samples a sparse grid for speed; r=12 uses a step of 2, and any r below 6 checks every
        // column.
        int step = Math.max(1, r / 6);
        for (int ix = -r; ix <= r; ix += step)
            for (int iz = -r; iz <= r; iz += step) {
                if (ix * ix + iz * iz > r * r) continue;
                // WORLD_SURFACE gives the first free Y, so subtracting 1 gives the top solid
                // block.
                top = Math.max(top, level.m_6924_(Heightmap.Types.WORLD_SURFACE,
                    a.m_123341_() + ix, a.m_123343_() + iz) - 1);
            }
        // The halo sits at least max(8, 0.75r) above the aim and 6 above the highest sampled
        // surface, but never more than 8 above the build limit.
        c.haloY = Math.min(level.m_151558_() + 8,
            Math.max(a.m_123342_() + 1 + Math.max(8, (int) (r * 0.75)), top + 6));
    }

    private static void state(ServerPlayer p, int s) {
        GauntletNet.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
            new GauntletNet.NullfallState(p.m_19879_(), s, castSeconds(), radius()));
    }

    // ---- fire ----

    private static void fire(Charge c, int now) {
        ServerPlayer p = c.p;
        CHARGES.remove(p.m_20148_());
        // Firing slams lifted entities down at -0.6 rather than the gentle -0.1 used on cancel.
        for (Lifted l : c.lifted.values()) drop(l, true);
        c.lifted.clear();

        LAST_USE.put(p.m_20148_(), now);
        FLOATING.put(p.m_20148_(), now + FLOAT_AFTER_TICKS);
        FLOAT_PLAYERS.put(p.m_20148_(), p);
        state(p, 2);
        start(p, c.aim, c.haloY, now);
    }

    private static void start(ServerPlayer p, BlockPos aim, int haloY, int now) {
        ServerLevel level = p.m_284548_();
        Job j = new Job();
        j.level = level;
        j.by = p;
        j.cx = aim.m_123341_();
        j.cz = aim.m_123343_();
        j.radius = radius();

        // Disc offsets, sorted centre outward.
        List<int[]> ring = new ArrayList<>();
        for (int dx = -j.radius; dx <= j.radius; dx++)
            for (int dz = -j.radius; dz <= j.radius; dz++)
                if (dx * dx + dz * dz <= j.radius * j.radius + j.radius)
                    ring.add(new int[]{dx, dz});
        // Sorting by squared distance means each level is cleared centre first, and the budget
        // cut-off never leaves holes near the middle.
        ring.sort((a, b) -> Integer.compare(a[0] * a[0] + a[1] * a[1],
            b[0] * b[0] + b[1] * b[1]));
        j.ring = ring.toArray(new int[0][]);

        int top = aim.m_123342_();
        for (int[] o : j.ring)
            top = Math.max(top, level.m_6924_(Heightmap.Types.WORLD_SURFACE,
                j.cx + o[0], j.cz + o[1]) - 1);
        // Capped below the build limit so the first carved Y is always valid.
        j.top = Math.min(top, level.m_151558_() - 1);
        // Keep the halo above the top of the carved column.
        j.haloY = Math.max(haloY, j.top + 6);
        j.bottom = level.m_141937_();
        j.y = j.top;
        j.index = 0;
        JOBS.add(j);

        level.m_6263_(null, j.cx + 0.5, j.haloY, j.cz + 0.5,
            SoundEvents.f_215771_, SoundSource.PLAYERS, 5.0f, 0.4f);
        level.m_6263_(null, j.cx + 0.5, aim.m_123342_() + 1, j.cz + 0.5,
            SoundEvents.f_11913_, SoundSource.PLAYERS, 4.0f, 0.35f);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
            SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0f, 1.4f);

        column(j, now);
    }

    private static PacketDistributor.PacketTarget near(Job j) {
        // The packet reaches players near the midpoint of halo and cutting level, and the range
        // grows as the column deepens, so both ends stay within range.
        double cy = (j.haloY + j.y) / 2.0;
        double range = 160 + j.radius * 2 + (j.haloY - j.y) / 2.0;
        return PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
            j.cx, cy, j.cz, range, j.level.m_46472_()));
    }

    private static void column(Job j, int now) {
        j.lastSent = now;
        // Column state first, then the sampled debris.
        GauntletNet.CHANNEL.send(near(j),
            new GauntletNet.NullfallColumn(j.by.m_19879_(), j.cx + 0.5, j.cz + 0.5,
                j.radius, j.top + 1, j.y + 1, j.bottom, j.haloY, j.done));
        // The flat array packs four ints per block: x, y, z, and state id.
        if (!j.debris.isEmpty()) {
            int[] data = new int[j.debris.size() * 4];
            for (int i = 0; i < j.debris.size(); i++)
                System.arraycopy(j.debris.get(i), 0, data, i * 4, 4);
            j.debris.clear();
            j.seen = 0; // restart sampling for the next packet
            GauntletNet.CHANNEL.send(near(j),
                new GauntletNet.NullfallDebris(j.by.m_19879_(), data));
        }
    }

    // ---- ticks ----

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        int now = e.getServer().m_129921_();

        // Both loops iterate over snapshots because cancel and fire remove entries while the loop
        // runs.
        if (!CHARGES.isEmpty())
            for (Charge c : new ArrayList<>(CHARGES.values()))
                tickCharge(c, now);

        // post-fire hover right after the cast fires
        if (!FLOATING.isEmpty())
            for (UUID id : new ArrayList<>(FLOATING.keySet())) {
                ServerPlayer p = FLOAT_PLAYERS.get(id);
                // Float entry without a player object is dropped without touching gravity.
                if (p == null) { FLOATING.remove(id); continue; }
                if (p.m_213877_() || now >= FLOATING.get(id)) endFloat(p);
                else p.f_19789_ = 0f;
            }

        // Reverse order lets finished jobs be removed by index without skipping the next one.
        for (int i = JOBS.size() - 1; i >= 0; i--) {
            Job j = JOBS.get(i);
            tick(j, now);
            if (j.done) JOBS.remove(i);
        }
    }

    private static void tickCharge(Charge c, int now) {
        ServerPlayer p = c.p;
        if (p.m_213877_() || !p.m_6084_() || !hasGauntlet(p)
                || now - c.start > MAX_HOLD_TICKS) {
            cancel(c);
            return;
        }
        p.f_19789_ = 0f;
        p.m_20242_(true);
        updateAim(c, now);

        int held = now - c.start;
        // A zero cast time gives total 0; progress becomes NaN from 0/0 and ends up as 1 through
        // Math.min, and held ≥ 0 fires on the first eligible tick.
        float total = castSeconds() * 20f;
        float progress = Math.min(1f, held / total);

        // every other tick, re-broadcast the aim point, status and halo height
        if ((held & 1) == 0) {
            BlockPos a = c.aim;
            GauntletNet.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                new GauntletNet.NullfallAim(p.m_19879_(), c.status,
                    a == null ? 0 : a.m_123341_() + 0.5, a == null ? 0 : a.m_123342_() + 1.0,
                    a == null ? 0 : a.m_123343_() + 0.5, c.haloY));
        }

        // The held > 4 check keeps the first few ticks quiet, so a quick aim does not flash a
        // warning.
        if (held % 10 == 0 && held > 4) {
            if (c.status == 2)
                say(p, "You are inside the circle. Aim further away.", ChatFormatting.RED);
            else if (c.status == 0)
                say(p, "Aim at the ground.", ChatFormatting.GRAY);
        }

        if (!c.closeSound && progress >= CLOSE_START) {
            c.closeSound = true;
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_215772_, SoundSource.PLAYERS, 1.2f, 0.45f);
        }

        liftEntities(c, progress);

        // Fires only once the full cast time is reached with status 1; when status is 2 or 0,
        // charging continues until MAX_HOLD_TICKS cancels it.
        if (held >= total && c.status == 1 && c.aim != null) {
            // respect protection and break-event vetoes before firing
            if (!p.m_284548_().m_7966_(p, c.aim)
                    || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(p.m_9236_(), c.aim,
                        p.m_9236_().m_8055_(c.aim), p))) {
                say(p, "This area is protected.", ChatFormatting.RED);
                cancel(c);
                return;
            }
            fire(c, now);
        }
    }

    /** Scoop the circle up: step living things toward the configured lift height. */
    private static void liftEntities(Charge c, float progress) {
        BlockPos a = c.aim;
        double r = radius() + 0.5;
        if (a != null) {
            double cx = a.m_123341_() + 0.5, cz = a.m_123343_() + 0.5;
            // Scanned from 8 below the aim up to the halo, so entities already raised stay within
            // reach.
            AABB box = new AABB(cx - r, a.m_123342_() - 8, cz - r, cx + r, c.haloY, cz + r);
            for (Entity t : c.p.m_9236_().m_6249_(c.p, box,
                    x -> x instanceof LivingEntity)) {
                // Only root entities are grabbed, so each rider and vehicle stack is lifted once.
                if (c.lifted.containsKey(t) || Unmake.root(t) != t
                        || !Unmake.canTarget(c.p, t)) continue;
                double dx = t.m_20185_() - cx, dz = t.m_20189_() - cz;
                if (dx * dx + dz * dz > r * r) continue;

                Lifted l = new Lifted(t);
                if (t instanceof Mob m) {
                    m.m_21557_(true);
                    // AI is disabled and the path is stopped, so mobs do not walk out while
                    // rising.
                    m.m_21573_().m_26573_();
                }
                t.m_20242_(true);
                c.lifted.put(t, l);
            }
        }

        double lift = GauntletConfig.NULLFALL_LIFT_HEIGHT.get();
        // Smoothstep 3p²−2p³: p=0.5 gives 0.5, with zero slope at both ends, so the lift starts
        // and stops smoothly.
        float k = progress * progress * (3f - 2f * progress); // smoothstep — no yank
        Iterator<Map.Entry<Entity, Lifted>> it = c.lifted.entrySet().iterator();
        while (it.hasNext()) {
            Lifted l = it.next().getValue();
            Entity t = l.e;
            if (t.m_213877_()) { it.remove(); continue; }

            boolean inside = false;
            if (a != null) {
                double dx = t.m_20185_() - (a.m_123341_() + 0.5), dz = t.m_20189_() - (a.m_123343_() + 0.5);
                // The release radius is 0.5 wider than the grab radius, so edge entities do not
                // flicker between grab and drop.
                inside = dx * dx + dz * dz <= (r + 1.0) * (r + 1.0);
            }
            if (!inside) { drop(l, false); it.remove(); continue; }

            double target = l.baseY + lift * k
                + Math.sin((t.f_19797_ + t.m_19879_()) * 0.15) * 0.08 * k; // gentle bob
            // Closes 12% of the gap each tick, an exponential approach that never overshoots.
            double dy = (target - t.m_20186_()) * 0.12;
            t.f_19789_ = 0f;
            // A player's position is client-side, so players get a velocity plus the hurt-marked
            // flag to push it; other entities are moved directly on the server.
            if (t instanceof ServerPlayer) {
                t.m_20334_(0, dy, 0);
                t.f_19864_ = true;
            } else {
                t.m_20256_(Vec3.f_82478_);
                t.m_6478_(MoverType.SELF, new Vec3(0, dy, 0));
            }
        }
    }

    private static void drop(Lifted l, boolean slam) {
        Entity t = l.e;
        if (t.m_213877_()) return;
        // Restores the gravity and AI flags saved at grab time, instead of forcing them off.
        t.m_20242_(l.hadNoGravity);
        if (t instanceof Mob m) m.m_21557_(l.hadNoAi);
        t.f_19789_ = 0f;
        t.m_20334_(0, slam ? -0.6 : -0.1, 0);
        t.f_19864_ = true;
    }

    /** Carve part of the column: sample a little debris, remove the rest silently. */
    private static void tick(Job j, int now) {
        ServerLevel level = j.level;
        int budget = GauntletConfig.NULLFALL_BLOCKS_PER_TICK.get();
        // The scan cap is six times the removal budget, which keeps a mostly-air column from
        // scanning without limit in one tick.
        int checks = budget * 6; // positions scanned per tick, air included
        boolean drops = GauntletConfig.NULLFALL_DROPS.get();
        var bp = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.f_50016_.m_49966_();
        RandomSource rnd = level.f_46441_;

        while (budget > 0 && checks > 0 && j.y >= j.bottom) {
            int[] o = j.ring[j.index];
            bp.m_122178_(j.cx + o[0], j.y, j.cz + o[1]);
            checks--;

            BlockState st = level.m_8055_(bp);
            // Skips air, unbreakable blocks (negative hardness), and positions the caster may not
            // modify.
            if (!st.m_60795_() && st.m_60800_(level, bp) >= 0f
                    && level.m_7966_(j.by, bp)) {
                // Reservoir-sample a few of the removed blocks to send as visual debris.
                if (st.m_60799_() == RenderShape.MODEL) {
                    j.seen++;
                    int[] d = {bp.m_123341_(), bp.m_123342_(), bp.m_123343_(), Block.m_49956_(st)};
                    if (j.debris.size() < DEBRIS_PER_PACKET)
                        j.debris.add(d);
                    else if (rnd.m_188503_(j.seen) < DEBRIS_PER_PACKET)
                        j.debris.set(rnd.m_188503_(DEBRIS_PER_PACKET), d);
                }
                if (drops) level.m_46961_(bp, true);
                else level.m_7731_(bp, air, 18);
                budget--;
            }
            if (++j.index >= j.ring.length) { j.index = 0; j.y--; }
        }

        if (GauntletConfig.NULLFALL_UNMAKE_CAUGHT.get()) catchEntities(j);

        if (j.y < j.bottom) {
            j.done = true;
            level.m_6263_(null, j.cx + 0.5, j.bottom + 2, j.cz + 0.5,
                SoundEvents.f_215771_, SoundSource.PLAYERS, 4.0f, 0.3f);
            level.m_6263_(null, j.cx + 0.5, j.haloY, j.cz + 0.5,
                SoundEvents.f_11738_, SoundSource.PLAYERS, 4.0f, 0.4f);
            column(j, now); // final column state and remaining debris
            return;
        }
        if ((now & 7) == 0) // a rumble every 8 ticks while carving
            level.m_6263_(null, j.cx + 0.5, j.y, j.cz + 0.5,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f,
                0.3f + rnd.m_188501_() * 0.1f);
        // Sent at most every 2 ticks while carving, so clients see the level move down smoothly.
        if (now - j.lastSent >= 2) column(j, now); // keep the falling cubes visible
    }

    /** Erase whatever is caught inside the column above the current level. */
    private static void catchEntities(Job j) {
        double r = j.radius + 0.5;
        boolean keepItems = GauntletConfig.NULLFALL_DROPS.get();
        // The box covers from one below the current level up to the halo; the +1 on the max side
        // covers the far edge of the centre block.
        AABB box = new AABB(j.cx - r, j.y - 1, j.cz - r, j.cx + 1 + r, j.haloY + 2, j.cz + 1 + r);
        for (Entity raw : j.level.m_6249_(j.by, box, x -> true)) {
            Entity t = Unmake.root(raw);
            // Skips the caster, spectators, and anything riding or being ridden by the caster.
            if (t == j.by || t.m_213877_() || t.m_5833_()
                    || t.m_20363_(j.by)
                    || j.by.m_20365_(t)) continue;
            // When drops are enabled, items and XP from broken blocks survive instead of being
            // erased at once.
            if (keepItems && (t instanceof ItemEntity || t instanceof ExperienceOrb)) continue;
            // The distance uses the raw entity's position, while the erase applies to its root.
            double dx = raw.m_20185_() - (j.cx + 0.5), dz = raw.m_20189_() - (j.cz + 0.5);
            if (dx * dx + dz * dz > r * r) continue;
            Unmake.erase(j.by, t);
        }
    }
}
