/*
 * Keeps client-side grasp and fling state keyed by holder id and turns it into arm poses and world
 * effects. The network callbacks onState, onFlingStart and onFlingLaunch fill the static maps
 * HOLDING, SINCE, FADING and FLING_START and the LAUNCHES list. At the AFTER_ENTITIES stage,
 * render reads that state to draw cracks, orbiting shards and a tether for each target, then the
 * launch effects. level turns SINCE or FADING timestamps into a 0..1 smoothstep intensity, and
 * flingCurve turns FLING_START into a signed curve that both bends the REACH pose and tightens the
 * tether. Both also delete expired entries, so reading them changes state.
 */
package com.taldero.client;

import com.taldero.net.GauntletNet;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side grasp and fling state: per-holder fade levels, the fling arm
 * pose and the void render effects.
 *
 * <p>Per-holder {@code level} fades: smoothstep fade-in over 0.45s on grasp,
 * fade-out over 0.4s after release or launch.</p>
 */
@Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GraspClient {

    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private GraspClient() {}

    // ---- state machine ----
    private static final Map<Integer, Integer> HOLDING = new HashMap<>();
    /**
     * Nanosecond start of the current grasp for each holder; every write and removal here is
     * paired with HOLDING, so the two maps keep the same keys, and level uses this key's presence
     * to pick the fade-in branch.
     */
    private static final Map<Integer, Long> SINCE = new HashMap<>();
    /**
     * The target id is stored as a long beside the start time and cast back to int in render;
     * level deletes the entry once the fade-out completes, and a new grasp deletes it at once.
     */
    private static final Map<Integer, long[]> FADING = new HashMap<>(); // holder -> {start ns, target}

    /**
     * Seconds for fade-in: 0.225s after a grasp gives u = 0.5 and smooth(0.5) = 0.5.
     */
    static final float FADE_IN = 0.45f;
    static final float FADE_OUT = 0.4f;

    // ---- fling arm pose ----
    // Arm raised along the head's pitch and swung by the fling curve.
    public static final HumanoidModel.ArmPose REACH = HumanoidModel.ArmPose.create("TALDERO_REACH", false,
            (m, e, a) -> {
                // e.m_19879_() is the same id that keys every map here, so the pose follows that
                // holder's fling curve.
                ModelPart arm = a == HumanoidArm.RIGHT
                        ? m.f_102811_ : m.f_102812_;
                // A quarter turn (1.5707964 ≈ π/2) from the head part's value, shifted by 0.65 rad
                // times the curve: windup at -1 adds 0.65 and the snap peak at +1 subtracts 0.65.
                arm.f_104203_ = m.f_102808_.f_104203_ - 1.5707964f
                        - 0.65f * flingCurve(e.m_19879_());
                // Mirrored by side, so both arms splay the same way.
                arm.f_104204_ = m.f_102808_.f_104204_ + (a == HumanoidArm.RIGHT ? -0.12f : 0.12f);
                arm.f_104205_ = 0f;
            });

    /** Length of the fling arm animation in seconds. */
    static final float FLING_ANIM = 0.95f;
    /**
     * Nanosecond start of each fling animation; flingCurve removes the entry once FLING_ANIM has
     * passed, so the map empties only while something keeps reading the curve.
     */
    private static final Map<Integer, Long> FLING_START = new HashMap<>();

    // ---- launch VFX (client-side) ----
    private static final List<Launch> LAUNCHES = new ArrayList<>();

    /**
     * One launch effect; drawLaunches mutates it each frame and drops it 0.9s after start.
     */
    static final class Launch {
        /**
         * Entity ids, looked up again each frame rather than held as references.
         */
        int holder, target;
        long start;
        Vector3f dir;
        /**
         * Stays 1 when the target cannot be found at launch; otherwise the same size curve used by
         * the cracks and shards.
         */
        float scale = 1f;
        /**
         * Refreshed only while the target resolves, so rings keep the last known point after it
         * disappears.
         */
        double tx, ty, tz;       // last target pos (world)
        /**
         * Set once when broke first becomes true and kept in world space, so the snap point stays
         * put as the camera moves.
         */
        double bx, by, bz;       // break center (world)
        boolean broke;
        /**
         * At most three entries, one per emit time in drawLaunches; the start time is kept in a
         * double and cast back to long.
         */
        final List<double[]> rings = new ArrayList<>(); // {x,y,z,startNanos}
    }

    // ---- networking hooks ----

    public static void onFlingStart(int holder) {
        // Read by flingCurve; a second call restarts the animation from zero.
        FLING_START.put(holder, System.nanoTime());
        SnapAnimation.flingFor(holder);
    }

    /**
     * Ends the grasp and starts its fade-out before anything else, so the state stays correct even
     * when no world exists to draw in.
     */
    public static void onFlingLaunch(int holder, int target, float dx, float dy, float dz) {
        long now = System.nanoTime();
        // Removing both keys together keeps SINCE in step with HOLDING, and level falls through to
        // the FADING branch.
        HOLDING.remove(holder); SINCE.remove(holder);
        FADING.put(holder, new long[]{now, target});

        Minecraft mc = Minecraft.m_91087_();
        // Without mc.f_91073_ no effect is queued, but the fade record above still stands.
        if (mc.f_91073_ == null) return;
        Launch l = new Launch();
        l.holder = holder;
        l.target = target;
        l.start = now;
        l.dir = new Vector3f(dx, dy, dz);
        // A near-zero direction would make normalize divide by zero; +Z keeps ring() supplied with
        // a usable axis.
        if (l.dir.lengthSquared() < 1e-6f) l.dir.set(0, 0, 1);
        l.dir.normalize();
        Entity t = mc.f_91073_.m_6815_(target);
        if (t != null) {
            l.tx = t.m_20185_();
            l.ty = t.m_20186_() + t.m_20206_() / 2.0f;
            l.tz = t.m_20189_();
            // Clamp of (larger of m_20205_() and m_20206_())^0.6 to [0.5, 4]: 2 gives about 1.52,
            // 0.6 gives about 0.74, and 10 gives about 3.98.
            l.scale = Mth.m_14036_((float) Math.pow(Math.max(t.m_20205_(), t.m_20206_()), 0.6), 0.5f, 4f);
        }
        // Queued even if the target was not found, in which case tx..tz stay 0 until drawLaunches
        // resolves it.
        LAUNCHES.add(l);
    }

    /** 0 idle, -1 windup, +1 release; 0 outside anim. */
    public static float flingCurve(int holder) {
        // No entry means no animation, which gives a flat 0.
        Long st = FLING_START.get(holder);
        if (st == null) return 0f;
        float t = (System.nanoTime() - st) / 1e9f;
        // Expiry both deletes the entry and returns 0, so the first read after 0.95s ends the
        // fling.
        if (t >= FLING_ANIM) { FLING_START.remove(holder); return 0f; }
        // windup 0..0.2 -> -1 (smooth), snap 0.2..0.3 -> -1..1 (accel),
        // follow-through 0.3..0.85 -> 1 decay to 0 (smooth).
        if (t < 0.2f) { float u = t / 0.2f; return -smooth(u); }
        // Cubic ease-out from -1 to +1: t = 0.25 gives u = 0.5, eased to 0.875, returning 0.75.
        if (t < 0.3f) { float u = (t - 0.2f) / 0.1f; u = 1f - (1f - u) * (1f - u) * (1f - u); return -1f + 2f * u; }
        // Decay from +1 reaches 0 at t = 0.85 and stays 0 until expiry at 0.95: t = 0.575 gives
        // 0.5 and returns 0.5.
        return 1f - smooth(Mth.m_14036_((t - 0.3f) / 0.55f, 0f, 1f));
    }

    /** True while {@link #flingCurve} is in its active 0.95s window. */
    public static boolean flinging(int holder) {
        // flingCurve runs first so an expired entry is removed before containsKey; the key check
        // covers the 0.85–0.95s stretch where the curve is already 0.
        return flingCurve(holder) != 0f || FLING_START.containsKey(holder);
    }

    /** True while the holder's arm pose is driven by a grasp or fling. */
    public static boolean armActive(int id) {
        // Either an active grasp or a fling still in its window keeps the arm pose active.
        return HOLDING.containsKey(id) || flinging(id);
    }

    public static boolean localFlinging() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // False when there is no local player.
        return p != null && flinging(p.m_19879_());
    }

    /**
     * A target of zero or more starts or restarts a grasp; a negative target releases.
     */
    public static void onState(int holder, int target) {
        long now = System.nanoTime();
        if (target >= 0) {
            HOLDING.put(holder, target);
            // Re-grasping resets the start, so the fade-in replays from zero even while already
            // holding.
            SINCE.put(holder, now);
            // Drops any fade in progress so level reads only SINCE.
            FADING.remove(holder);
            SnapAnimation.graspFor(holder);
        } else {
            Integer old = HOLDING.remove(holder);
            SINCE.remove(holder);
            // A release with nothing held, such as a repeated release, starts no fade and calls
            // nothing.
            if (old != null) {
                FADING.put(holder, new long[]{now, old});
                SnapAnimation.releaseFor(holder);
            }
        }
    }

    public static boolean isHolding(int holder) {
        // Counts only live grasps, not fades or flings.
        return HOLDING.containsKey(holder);
    }

    public static boolean localHolding() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // False when there is no local player.
        return p != null && HOLDING.containsKey(p.m_19879_());
    }

    /** 0..1 render level with smoothstep fade in/out. */
    public static float level(int holder) {
        long now = System.nanoTime();
        Long s = SINCE.get(holder);
        // Held holders use only this branch, so a live grasp rises from 0 to 1 over FADE_IN and
        // then stays at 1.
        if (s != null) return smooth(Mth.m_14036_((now - s) / 1e9f / FADE_IN, 0f, 1f));
        long[] f = FADING.get(holder);
        if (f != null) {
            // Elapsed time is not negative here, so u only needs the upper check: 0.2s gives u =
            // 0.5 and a level of 0.5.
            float u = (now - f[0]) / 1e9f / FADE_OUT;
            // The completed fade deletes its own record, which is why render iterates a copy.
            if (u >= 1f) { FADING.remove(holder); return 0f; }
            return 1f - smooth(u);
        }
        // Neither holding nor fading.
        return 0f;
    }

    /**
     * Smoothstep 3u² − 2u³ maps 0, 0.5 and 1 to themselves with flat ends; callers keep u within
     * [0, 1].
     */
    static float smooth(float u) { return u * u * (3f - 2f * u); }

    // ---- scroll grasp distance ----

    @SubscribeEvent
    public static void scroll(InputEvent.MouseScrollingEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        // Leaves scrolling alone while mc.f_91080_ is non-null, when nothing is held, or on a zero
        // delta.
        if (mc.f_91080_ != null || !localHolding() || e.getScrollDelta() == 0) return;
        // Cancelling the event keeps other listeners and default scroll handling from acting on
        // it, so the wheel only adjusts grasp distance.
        e.setCanceled(true);
        // The raw delta goes to the server with its sign; the server side applies it.
        GauntletNet.CHANNEL.sendToServer(new GauntletNet.GraspDistance((float) e.getScrollDelta()));
    }

    // ---- render: void cracks + fragments + grasp tether + launch VFX ----

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // The event fires once per stage, so this filter keeps drawing to one pass per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Skips all buffer work when no grasp, fade or launch is active.
        if (HOLDING.isEmpty() && FADING.isEmpty() && LAUNCHES.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no mc.f_91073_, grasp state is dropped; LAUNCHES and FLING_START are left for later
        // calls.
        if (mc.f_91073_ == null) { HOLDING.clear(); FADING.clear(); SINCE.clear(); return; }

        Vec3 cp = e.getCamera().m_90583_();
        float pt = e.getPartialTick();
        PoseStack ps = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Nanoseconds modulo 1e12 gives seconds in [0, 1000), small enough for float phases to
        // stay precise.
        float time = (System.nanoTime() % 1_000_000_000_000L) / 1e9f;

        // Copied so level can delete FADING entries during the loop; a live grasp and a fade
        // rarely share a holder, and the held target wins if they do.
        Map<Integer, Integer> all = new HashMap<>(HOLDING);
        for (var en : FADING.entrySet())
            if (!all.containsKey(en.getKey())) all.put(en.getKey(), (int) en.getValue()[1]);

        for (var en : all.entrySet()) {
            float lvl = level(en.getKey());
            // Near-zero levels draw nothing visible.
            if (lvl <= 0.01f) continue;
            Entity t = mc.f_91073_.m_6815_(en.getValue());
            if (t == null) continue;
            // Each offset blends the two coordinate readings with m_14139_ by pt and subtracts the
            // camera position, so all geometry is camera-relative and the camera sits at the
            // origin.
            float ox = (float) (Mth.m_14139_(pt, t.f_19854_, t.m_20185_()) - cp.f_82479_);
            float oy = (float) (Mth.m_14139_(pt, t.f_19855_, t.m_20186_()) - cp.f_82480_);
            float oz = (float) (Mth.m_14139_(pt, t.f_19856_, t.m_20189_()) - cp.f_82481_);

            drawCracks(t, lvl, time, ox, oy, oz, ps, buffers);
            drawFragments(t, lvl, time, ox, oy, oz, ps, buffers);

            // Only live grasps get a tether; fading targets show only cracks and shards.
            if (HOLDING.containsKey(en.getKey())) {
                Entity holder = mc.f_91073_.m_6815_(en.getKey());
                if (holder != null) {
                    Vector3f hp = handPos(mc, holder, pt, e.getCamera());
                    // Only the windup, where the curve is negative, adds pull: -1 gives tension
                    // 1.6, cutting wobble to 0.0375 and strand width to about 0.044.
                    float pull = Math.max(0f, -flingCurve(en.getKey()));
                    tether(new Vector3f(hp),
                            new Vector3f(ox, oy + t.m_20206_() / 2f, oz),
                            lvl, time, 1.0f + pull * 0.6f, ps, buffers);
                }
            }
        }

        // Runs even with no grasps, since launches outlive them.
        drawLaunches(mc, e.getCamera(), pt, time, ps, buffers);
        // Called once, after every helper has queued its vertices into the shared buffers.
        buffers.m_109911_();
    }

    // ---- void cracks ----
    // Crack polylines on the faces of the entity's box, drawn as a bright
    // core ribbon plus a faint wider halo in camera-facing quads. The pattern
    // is reseeded every 0.2s and its alpha pulses with each period.

    private static void drawCracks(Entity t, float lvl, float time,
                                    float ox, float oy, float oz, PoseStack ps, MultiBufferSource buffers) {
        float w = t.m_20205_(), h = t.m_20206_();
        // The same size curve as a launch, so the margin and stroke width grow with the entity.
        float scale = Mth.m_14036_((float) Math.pow(Math.max(w, h), 0.6), 0.5f, 4f);
        float hw = w / 2f + 0.18f * scale;
        float top = h + 0.18f * scale, bottom = -0.05f;

        // Reseeding from the entity id and a 0.2s bucket keeps a pattern fixed within a bucket and
        // distinct between entities.
        long bucket = (long) (time / 0.2f);
        RandomSource r = RandomSource.m_216335_(t.m_19879_() * 7919L + bucket);
        // life = sin(phase·π) runs 0→1→0 across each bucket, so each pattern fades in and out
        // before the next appears.
        float phase = (time / 0.2f) - bucket, life = Mth.m_14031_(phase * 3.1415927f);

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_()); // additive quads
        Matrix4f m = ps.m_85850_().m_252922_();
        // All later random draws follow this one in a fixed order, so adding or removing a draw
        // changes every crack after it.
        int count = 4 + r.m_188503_(3);
        float seg = 0.09f * scale, width = 0.01f * scale;
        // At lvl 1 alpha swings from about 80 (life 0) to 230 (life 1).
        int a = (int) (230 * lvl * (0.35f + 0.65f * life));

        for (int c = 0; c < count; c++) {
            int face = r.m_188503_(4);
            float u = (r.m_188501_() * 2 - 1) * hw * 0.8f,
                  v = bottom + r.m_188501_() * (top - bottom);
            float ang = r.m_188501_() * 6.2831855f;
            float[] prev = face(face, u, v, hw);
            int segs = 5 + r.m_188503_(5);
            for (int s = 0; s < segs; s++) {
                ang += (r.m_188501_() - 0.5f) * 1.4f;
                // Each step is clamped to the face bounds, so a crack bends along an edge instead
                // of leaving the face.
                u = Mth.m_14036_(u + Mth.m_14089_(ang) * seg * (0.6f + r.m_188501_()), -hw, hw);
                v = Mth.m_14036_(v + Mth.m_14031_(ang) * seg * (0.6f + r.m_188501_()), bottom, top);
                float[] p = face(face, u, v, hw);
                ribbon(vc, m, ox + prev[0], oy + prev[1], oz + prev[2],
                        ox + p[0], oy + p[1], oz + p[2], width, 255, 255, 255, a);
                // The halo is four times wider at a seventh of the alpha.
                ribbon(vc, m, ox + prev[0], oy + prev[1], oz + prev[2],
                        ox + p[0], oy + p[1], oz + p[2], width * 4f, 190, 200, 255, a / 7);
                // Consecutive segments share endpoints, forming a continuous polyline.
                prev = p;
            }
        }
    }

    /**
     * Maps face-local (u, v) to box coordinates: faces 0 and 1 sit at z = ∓hw, faces 2 and 3 at x
     * = ∓hw, with v as height; the top and bottom are not used.
     */
    private static float[] face(int face, float u, float v, float hw) {
        return switch (face) {
            case 0 -> new float[]{u, v, -hw};
            case 1 -> new float[]{u, v, hw};
            case 2 -> new float[]{-hw, v, u};
            default -> new float[]{hw, v, u};
        };
    }

    /** Camera-facing ribbon quad between two points. */
    static void ribbon(VertexConsumer vc, Matrix4f m,
                        float x0, float y0, float z0, float x1, float y1, float z1,
                        float w, int r, int g, int b, int a) {
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        // perpendicular to the segment, in the view plane (view ~ -(midpoint))
        float mx = (x0 + x1) / 2, my = (y0 + y1) / 2, mz = (z0 + z1) / 2;
        // Cross product of the segment with -mid, where mid points from the camera at the origin,
        // giving a sideways vector in the view plane.
        float sx = dy * -mz - dz * -my, sy = dz * -mx - dx * -mz, sz = dx * -my - dy * -mx;
        float l = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
        // A zero-length segment, or one pointing straight at the camera, has no sideways direction
        // and is skipped.
        if (l < 1e-6f) return;
        // Scaled to half the width each side: w = 0.02 puts each edge 0.01 from the centre line.
        sx *= (w / 2f) / l; sy *= (w / 2f) / l; sz *= (w / 2f) / l;
        // Position and colour only, the format these additive quads are drawn with.
        vc.m_252986_(m, x0 - sx, y0 - sy, z0 - sz).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0 + sx, y0 + sy, z0 + sz).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1 + sx, y1 + sy, z1 + sz).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1 - sx, y1 - sy, z1 - sz).m_6122_(r, g, b, a).m_5752_();
    }

    // ---- void shard fragments ----
    // Small void-textured tetrahedral shards orbiting the target on tilted
    // planes, tumbling as they go.

    private static void drawFragments(Entity t, float lvl, float time,
                                       float ox, float oy, float oz, PoseStack ps, MultiBufferSource buffers) {
        float w = t.m_20205_(), h = t.m_20206_();
        float scale = Mth.m_14036_((float) Math.pow(Math.max(w, h), 0.6), 0.5f, 4f);
        // The orbit radius clears the body: a 2-unit entity gets 1.1 + 0.35·1.52 ≈ 1.63.
        float radius = Math.max(w, h) * 0.55f + 0.35f * scale; // wide sphere near the body

        float cy = oy + h / 2f;
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(VoidFracture.VOID_TEX));
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();

        // A fixed seed per entity keeps tilt, speed, radius, size and jitter stable between
        // frames; only time moves the shards.
        RandomSource r = RandomSource.m_216335_(t.m_19879_() * 31L);
        // Each of the six shards consumes the same number of random draws in the same order,
        // keeping later shards stable.
        int count = 6;
        for (int i = 0; i < count; i++) {
            // Each fragment orbits on its own slanted plane around the body, so the sphere reads from every angle.
            Quaternionf tilt = new Quaternionf().rotationXYZ(
                    (r.m_188501_() - 0.5f) * 1.4f,
                    r.m_188501_() * 6.2831855f,
                    (r.m_188501_() - 0.5f) * 1.4f);
            float speed = 1.3f + r.m_188501_() * 0.8f;
            // Even spacing of 2π/6 plus a per-shard speed.
            float ang = 6.2831855f * i / count + time * speed;
            // At lvl 0 the orbit shrinks to 60% of full size.
            float rr = radius * (0.85f + r.m_188501_() * 0.3f) * (0.6f + 0.4f * lvl);
            Vector3f pos = tilt.transform(new Vector3f(
                    Mth.m_14089_(ang) * rr, 0f, Mth.m_14031_(ang) * rr));
            pos.add(ox, cy, oz);
            // Scaled by lvl, so shards shrink to nothing during fade-out.
            float size = (0.05f + r.m_188501_() * 0.04f) * scale * lvl; // fragments stay small

            // One fragment = a jittered tetrahedron, each triangle drawn with
            // its own flat normal.
            Quaternionf spin = new Quaternionf().rotationXYZ(
                    time * 2.1f + i, time * 1.7f + i * 2, time * 1.3f);
            // jittered base corners: random scale/aspect per axis
            float[][] base = {{1f, 1f, 1f}, {1f, -1f, -1f}, {-1f, 1f, -1f}, {-1f, -1f, 1f}};
            float[] sx = new float[12];
            for (int b = 0; b < 4; b++) {
                sx[b * 3]     = base[b][0] * (0.5f + r.m_188501_() * 0.8f);
                // The second axis is stretched 1.5×, giving an elongated shard.
                sx[b * 3 + 1] = base[b][1] * (0.5f + r.m_188501_() * 0.8f) * 1.5f;    // shard-axis, longer
                sx[b * 3 + 2] = base[b][2] * (0.5f + r.m_188501_() * 0.8f);
            }
            // tetra faces (outward winding)
            int[][] tris = {{0, 1, 2}, {0, 3, 1}, {0, 2, 3}, {1, 3, 2}};
            // Corners are spun, scaled by size and moved to the orbit position, all in
            // camera-relative space.
            Vector3f[] p = new Vector3f[4];
            for (int b = 0; b < 4; b++) {
                p[b] = spin.transform(new Vector3f(sx[b * 3], sx[b * 3 + 1], sx[b * 3 + 2]))
                        .mul(size).add(pos);
            }
            for (int[] tr : tris) {
                Vector3f a = p[tr[0]], b = p[tr[1]], c = p[tr[2]];
                // Flat face normal from the winding order; reversing the winding would flip the
                // normal.
                Vector3f n = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a)).normalize();
                frag(vc, m, nm, a, n);
                frag(vc, m, nm, b, n);
                frag(vc, m, nm, c, n);
                // Repeating the last vertex fills the four-vertex quad format with one triangle.
                frag(vc, m, nm, c, n); // degenerate quad = one triangle facet
            }
        }
    }

    private static void frag(VertexConsumer vc, Matrix4f m, Matrix3f nm, Vector3f p, Vector3f n) {
        // A fixed dark colour sampling the centre of VOID_TEX, with packed light 15728880
        // (0xF000F0, both light channels at maximum), so shards ignore world lighting.
        vc.m_252986_(m, p.x, p.y, p.z)
                .m_6122_(14, 10, 22, 255)
                .m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(nm, n.x, n.y, n.z)
                .m_5752_();
    }

    // ---- hand anchoring + tether ----

    /** Hand world position relative to camera (PoseStack-offset coords). */
    static Vector3f handPos(Minecraft mc, Entity holder, float pt, Camera cam) {
        Vec3 cp = cam.m_90583_();
        // -1 when m_5737_() returns LEFT, which mirrors every sideways offset below.
        float side = (holder instanceof Player pl
                && pl.m_5737_() == HumanoidArm.LEFT) ? -1f : 1f;
        // The camera-frame placement applies only to the local player and only when that option
        // check is true.
        if (holder == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) {
            // First person: geometric hand placement from the camera frame —
            // decoupled from arm-pose/swing animation and third-person
            // tracking wobble.
            Vector3f look = new Vector3f(cam.m_253058_());
            Vector3f left = new Vector3f(cam.m_252775_());
            Vector3f up = new Vector3f(cam.m_253028_());
            // 0.85 along m_253058_(), 0.26·side against m_252775_() and 0.20 down m_253028_(); the
            // camera is the origin, so no subtraction is needed.
            look.mul(0.85f).add(left.mul(-0.26f * side)).add(up.mul(-0.20f));
            return look; // relative to camera = exactly these coords
        }
        // Third person: shoulder placed from the body yaw, offset forward
        // along the live look direction.
        double x = Mth.m_14139_(pt, holder.f_19854_, holder.m_20185_()),
               y = Mth.m_14139_(pt, holder.f_19855_, holder.m_20186_()),
               z = Mth.m_14139_(pt, holder.f_19856_, holder.m_20189_());
        // A LivingEntity blends two yaw values by pt; any other entity uses m_146908_().
        float yaw = (holder instanceof LivingEntity le)
                ? Mth.m_14189_(pt, le.f_20884_, le.f_20883_) : holder.m_146908_();
        // Degrees to radians (π/180).
        float yr = yaw * 0.017453292f;
        Vec3 aim = holder.m_20252_(pt);
        // The shoulder sits 0.36 sideways from the blended position, mirrored by side, at 0.76 of
        // m_20206_() above it.
        double sx = x - Mth.m_14089_(yr) * 0.36 * side;
        double sy = y + holder.m_20206_() * 0.76;
        double sz = z - Mth.m_14031_(yr) * 0.36 * side;
        // Pushed 0.72 along the m_20252_ vector, then made camera-relative like the other
        // geometry.
        return new Vector3f(
                (float) (sx + aim.f_82479_ * 0.72 - cp.f_82479_),
                (float) (sy + aim.f_82480_ * 0.72 - cp.f_82480_),
                (float) (sz + aim.f_82481_ * 0.72 - cp.f_82481_));
    }

    /** Void tether strand + white core, shared by grasp and launch trails. */
    private static void tether(Vector3f a, Vector3f b, float lvl, float time,
                                float tension, PoseStack ps, MultiBufferSource buffers) {
        int n = 16; // segments
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        Vector3f d = new Vector3f(b).sub(a);
        // side basis: camera right = cross(dir, toCamera); toCamera = -mid
        Vector3f mid = new Vector3f(a).add(b).mul(0.5f);
        Vector3f side = new Vector3f(d).cross(new Vector3f(mid).negate());
        // A degenerate side axis means the strand points straight at the camera, and nothing is
        // drawn.
        if (side.lengthSquared() < 1e-8f) return;
        side.normalize();

        // Higher tension means less wobble: 3.5 at the end of a launch pull gives about 0.017.
        float wob = 0.06f / tension;
        Vector3f[] pts = new Vector3f[n + 1];
        for (int i = 0; i <= n; i++) {
            float u = i / (float) n;
            // sin(uπ) is zero at both ends, so the strand stays pinned to hand and target and
            // sways most in the middle.
            float off = Mth.m_14031_(u * 3.1415927f) * Mth.m_14031_(time * 7f + i * 0.9f) * wob;
            pts[i] = new Vector3f(d).mul(u).add(a).add(new Vector3f(side).mul(off));
        }

        // The dark layer scales with lvl; the white core flickers, since 0.6 + 0.4·sin(time·40)
        // spans 0.2 to 1.
        int da = (int) (210 * lvl), la = (int) (220 * lvl * (0.6f + 0.4f * Mth.m_14031_(time * 40f)));
        for (int i = 0; i < n; i++) {
            // The dark and white layers interleave segment by segment, each fetching its buffer
            // right before use.
            VertexConsumer dark = buffers.m_6299_(RenderType.m_110473_(VoidFracture.VOID_TEX));
            ribbonE(dark, m, nm, pts[i], pts[i + 1], 0.07f / tension, 10, 8, 18, da);
            VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
            ribbon(light, m, pts[i].x, pts[i].y, pts[i].z,
                    pts[i + 1].x, pts[i + 1].y, pts[i + 1].z, 0.018f, 255, 255, 255, la);
        }
    }

    /** Camera-facing ribbon quad with full entity vertex format (normal toward the camera). */
    static void ribbonE(VertexConsumer vc, Matrix4f m, Matrix3f nm, Vector3f p0, Vector3f p1,
                         float w, int r, int g, int b, int a) {
        Vector3f d = new Vector3f(p1).sub(p0);
        Vector3f mid = new Vector3f(p0).add(p1).mul(0.5f);
        Vector3f s = new Vector3f(d).cross(new Vector3f(mid).negate());
        // Same degenerate-axis guard as ribbon, with a tighter threshold.
        if (s.lengthSquared() < 1e-10f) return;
        s.normalize().mul(w / 2f);
        // The normal faces the camera, so lit render types shade the ribbon as if it were facing
        // the viewer.
        Vector3f n = new Vector3f(mid).negate().normalize();
        ev(vc, m, nm, p0.x - s.x, p0.y - s.y, p0.z - s.z, n, r, g, b, a);
        ev(vc, m, nm, p0.x + s.x, p0.y + s.y, p0.z + s.z, n, r, g, b, a);
        ev(vc, m, nm, p1.x + s.x, p1.y + s.y, p1.z + s.z, n, r, g, b, a);
        ev(vc, m, nm, p1.x - s.x, p1.y - s.y, p1.z - s.z, n, r, g, b, a);
    }

    private static void ev(VertexConsumer vc, Matrix4f m, Matrix3f nm, float x, float y, float z, Vector3f n,
                           int r, int g, int b, int a) {
        // One full-format vertex: colour, the centre texel of the texture, overlay, full packed
        // light, and a normal transformed by nm.
        vc.m_252986_(m, x, y, z)
                .m_6122_(r, g, b, a)
                .m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(nm, n.x, n.y, n.z)
                .m_5752_();
    }

    // ---- launch VFX: tether snap, flash, shockwave rings ----

    private static void drawLaunches(Minecraft mc, Camera cam, float pt, float time,
                                      PoseStack ps, MultiBufferSource buffers) {
        Vec3 cp = cam.m_90583_();
        long now = System.nanoTime();
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        Iterator<Launch> it = LAUNCHES.iterator();
        while (it.hasNext()) {
            Launch l = it.next();
            // Seconds since launch drive the stages: taut tether up to 0.09, break up to 0.45,
            // rings from 0, 0.06 and 0.12, and removal after 0.9.
            float t = (now - l.start) / 1e9f;
            if (t > 0.9f || mc.f_91073_ == null) { it.remove(); continue; }
            Entity tgt = mc.f_91073_.m_6815_(l.target);
            if (tgt != null) {
                // Keeps tracking the target while it resolves, so rings follow it and the tether
                // reaches its live position.
                l.tx = Mth.m_14139_(pt, tgt.f_19854_, tgt.m_20185_());
                l.ty = Mth.m_14139_(pt, tgt.f_19855_, tgt.m_20186_()) + tgt.m_20206_() / 2.0f;
                l.tz = Mth.m_14139_(pt, tgt.f_19856_, tgt.m_20189_());
            }
            Vector3f T = new Vector3f((float) (l.tx - cp.f_82479_), (float) (l.ty - cp.f_82480_), (float) (l.tz - cp.f_82481_));
            Entity holder = mc.f_91073_.m_6815_(l.holder);
            // Without a holder no tether or flash is drawn, but the rings still run.
            Vector3f H = holder != null ? handPos(mc, holder, pt, cam) : null;

            if (H != null) {
                if (t < 0.09f) {
                    // tether pulls taut before it breaks
                    float u = t / 0.09f;
                    // Tension rises from 1 to 3.5, flattening the wobble just before the break.
                    tether(new Vector3f(H), new Vector3f(T), 1f, time, 1.0f + u * 2.5f, ps, buffers);
                } else if (t < 0.45f) {
                    if (!l.broke) {
                        l.broke = true;
                        // The break point is the midpoint at the first break frame, stored in
                        // world space.
                        l.bx = (H.x + T.x) / 2 + cp.f_82479_;
                        l.by = (H.y + T.y) / 2 + cp.f_82480_;
                        l.bz = (H.z + T.z) / 2 + cp.f_82481_;
                    }
                    float u = (t - 0.09f) / 0.36f;          // 0..1 of the break phase
                    // Example t = 0.27: u = 0.5, e = 0.75 and alpha 115; the hand half keeps a
                    // quarter of its length and the target half starts 75% of the way from B
                    // toward T.
                    float e = 1f - (1f - u) * (1f - u);      // ease-out: snap forward
                    Vector3f B = new Vector3f((float) (l.bx - cp.f_82479_), (float) (l.by - cp.f_82480_), (float) (l.bz - cp.f_82481_));
                    int a = (int) (230 * (1f - u));
                    VertexConsumer dark = buffers.m_6299_(RenderType.m_110473_(VoidFracture.VOID_TEX));
                    // two halves snapping away from the break point, fading
                    Vector3f h1 = new Vector3f(B).sub(H).mul(1f - e).add(H);
                    Vector3f t1 = new Vector3f(T).sub(B).mul(e).add(B);
                    ribbonE(dark, m, nm, H, h1, 0.05f * (1f - u), 10, 8, 18, a);
                    ribbonE(dark, m, nm, t1, T, 0.05f * (1f - u), 10, 8, 18, a);
                    VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
                    ribbon(light, m, H.x, H.y, H.z, h1.x, h1.y, h1.z, 0.016f, 255, 255, 255, a);
                    ribbon(light, m, t1.x, t1.y, t1.z, T.x, T.y, T.z, 0.016f, 255, 255, 255, a);
                    // The flash lasts while u < 0.35, about t < 0.216s: at u = 0 two crossed
                    // ribbons 0.6 long at full alpha, shrinking to 0.1 as they fade.
                    if (u < 0.35f) { // white-out flash at the snap
                        float fl = 1f - u / 0.35f;
                        float s = 0.25f * fl + 0.05f;
                        Vector3f lv = new Vector3f(cam.m_252775_()).mul(s);
                        Vector3f uv = new Vector3f(cam.m_253028_()).mul(s);
                        ribbon(light, m, B.x - lv.x, B.y - lv.y, B.z - lv.z, B.x + lv.x, B.y + lv.y, B.z + lv.z, 0.03f, 255, 255, 255, (int) (255 * fl));
                        ribbon(light, m, B.x - uv.x, B.y - uv.y, B.z - uv.z, B.x + uv.x, B.y + uv.y, B.z + uv.z, 0.03f, 255, 255, 255, (int) (255 * fl));
                    }
                }
            }

            // void-ring pulses on the tracked point (baked at target pos)
            float[] emitAt = {0f, 0.06f, 0.12f};
            // Emits every ring whose time has passed, up to three, even if one frame skips past
            // several; each is stamped with the current time and target point.
            while (l.rings.size() < emitAt.length && t >= emitAt[l.rings.size()])
                l.rings.add(new double[]{l.tx, l.ty, l.tz, now});
            for (double[] rg : l.rings) {
                float age = (now - (long) rg[3]) / 1e9f, u = age / 0.35f;
                // Each ring lives 0.35s; the last, emitted near 0.12s, ends before the launch is
                // removed.
                if (u >= 1f) continue;
                float e = 1f - (1f - u) * (1f - u) * (1f - u);
                // Cubic ease-out growth: at u = 0.5, e = 0.875 and the radius is about 1.49·scale,
                // with a thickness of 0.1·scale.
                float rad = (0.35f + 1.3f * e) * l.scale;
                float thick = 0.2f * l.scale * (1f - u);
                Vector3f c = new Vector3f((float) (rg[0] - cp.f_82479_), (float) (rg[1] - cp.f_82480_), (float) (rg[2] - cp.f_82481_));
                ring(buffers, m, nm, c, l.dir, rad, thick, true, (int) (230 * (1f - u)));   // white core
                // The dark band sits just inside the white core, offset by 1.1 of its thickness.
                ring(buffers, m, nm, c, l.dir, rad - thick * 1.1f, thick, false, (int) (220 * (1f - u))); // dark band
            }
        }
    }

    /** Flat ring around c, perpendicular to dir: white additive glow or dark void band. */
    private static void ring(MultiBufferSource buffers, Matrix4f m, Matrix3f nm,
                              Vector3f c, Vector3f dir, float r, float w, boolean white, int a) {
        // Skips rings too small or too faint to see.
        if (r <= 0.01f || a <= 2) return;
        // Uses the x axis when dir is nearly vertical, so the cross product below stays
        // well-defined.
        Vector3f ref = Math.abs(dir.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        Vector3f u = new Vector3f(dir).cross(ref).normalize();
        // u and v are unit vectors perpendicular to dir and to each other, spanning the ring's
        // plane.
        Vector3f v = new Vector3f(dir).cross(u).normalize();
        // 28 segments, each a quad between the inner radius r and the outer radius r + w.
        int seg = 28;
        VertexConsumer vc = buffers.m_6299_(white ? RenderType.m_110502_()
                : RenderType.m_110473_(VoidFracture.VOID_TEX));
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg, a1 = 6.2831855f * (i + 1) / seg;
            Vector3f d0 = new Vector3f(u).mul(Mth.m_14089_(a0)).add(new Vector3f(v).mul(Mth.m_14031_(a0)));
            Vector3f d1 = new Vector3f(u).mul(Mth.m_14089_(a1)).add(new Vector3f(v).mul(Mth.m_14031_(a1)));
            Vector3f i0 = new Vector3f(d0).mul(r).add(c);
            Vector3f o0 = new Vector3f(d0).mul(r + w).add(c);
            Vector3f i1 = new Vector3f(d1).mul(r).add(c);
            Vector3f o1 = new Vector3f(d1).mul(r + w).add(c);
            if (white) {
                vc.m_252986_(m, i0.x, i0.y, i0.z).m_6122_(255, 255, 255, a).m_5752_();
                // Outer vertices have alpha 0, so the white glow fades outward across the band.
                vc.m_252986_(m, o0.x, o0.y, o0.z).m_6122_(255, 255, 255, 0).m_5752_();
                vc.m_252986_(m, o1.x, o1.y, o1.z).m_6122_(255, 255, 255, 0).m_5752_();
                vc.m_252986_(m, i1.x, i1.y, i1.z).m_6122_(255, 255, 255, a).m_5752_();
            } else {
                // The dark band is uniform, with dir as its normal.
                ev(vc, m, nm, i0.x, i0.y, i0.z, dir, 8, 6, 14, a);
                ev(vc, m, nm, o0.x, o0.y, o0.z, dir, 8, 6, 14, a);
                ev(vc, m, nm, o1.x, o1.y, o1.z, dir, 8, 6, 14, a);
                ev(vc, m, nm, i1.x, i1.y, i1.z, dir, 8, 6, 14, a);
            }
        }
    }
}
