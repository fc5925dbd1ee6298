package com.taldero.client;

import com.taldero.net.GauntletNet;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client side of Riftfall:
 *
 *  THE HAND — a reserved arm pose sampled every frame from a start timestamp:
 *  a smooth raise overhead, a fast accelerating slam down to a braced pose, a held
 *  tension phase, and a smooth recovery back to neutral.
 *
 *  THE SURFACE — a burst of jagged, branching fractures radiating from the impact
 *  point across the terrain, drawn with the shared void texture plus a bright additive
 *  core, together with an expanding shockwave ring and a camera shake. Visual-only impacts
 *  additionally throw up debris rendered from the actual blocks around the impact.
 */
@Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RiftClient {

    private RiftClient() {}

    // Hand timing in seconds: end of raise, end of slam, total length.
    static final float RAISE = 0.58f, SLAM = 0.70f, LENGTH = 1.95f;
    private static final Map<Integer, Long> START = new HashMap<>();

    static float smooth(float u) {
        return u * u * (3 - 2 * u);
    }

    public static void onStart(int entityId) {
        START.put(entityId, System.nanoTime());
        SnapAnimation.riftFor(entityId);
    }

    /** Elapsed seconds since the cast started, or -1 when no cast is running. */
    public static float time(int entityId) {
        Long s = START.get(entityId);
        if (s == null) return -1f;
        float t = (System.nanoTime() - s) / 1_000_000_000f;
        // Reading the time past LENGTH also clears the entry, so a finished cast is cleaned up by
        // whichever caller looks first.
        if (t >= LENGTH) { START.remove(entityId); return -1f; }
        return t;
    }

    public static boolean active(int entityId) { return time(entityId) >= 0f; }

    public static boolean localActive() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p != null && active(p.m_19879_());
    }

    /** Full-body corruption/rim fade: rises with hand tension, detonates bright, fades out. */
    public static float glowAll(int entityId) {
        float t = time(entityId);
        if (t < 0f) return 0f;
        if (t < RAISE) return 0.85f * smooth(t / RAISE);
        // The glow climbs from 0.85 to 1.0 during the slam, then decays linearly to zero 0.7 s
        // after SLAM, at 1.4 s.
        if (t < SLAM) { float u = (t - RAISE) / (SLAM - RAISE); return 0.85f + 0.15f * u; } // detonation flash
        return Math.max(0f, 1f - (t - SLAM) / 0.7f);
    }

    /** Fills out with the six hand-pose channels for time t: raise, slam, a short bounce, then ease back to zero. */
    public static void handPose(float t, float[] out) {
        float[] raised = {-0.05f, 0.24f, 0.04f, 0f, -30f, 8f};
        float[] impact = {-0.08f, -0.32f, -0.14f, 0f, 42f, -4f};
        if (t < RAISE) {
            float e = smooth(t / RAISE);
            for (int i = 0; i < 6; i++) out[i] = raised[i] * e;
        } else if (t < SLAM) {
            float u = (t - RAISE) / (SLAM - RAISE);
            float e = u * u;
            for (int i = 0; i < 6; i++) out[i] = Mth.m_14179_(e, raised[i], impact[i]);
        } else if (t < 0.82f) {
            float k = (t - SLAM) / 0.12f;
            System.arraycopy(impact, 0, out, 0, 6);
            out[1] += 0.04f * Mth.m_14031_(k * (float) Math.PI);
        } else {
            // Recovery runs 1.0 s from 0.82 s and ends at 1.82 s, before LENGTH, so the pose sits
            // at zero for the last 0.13 s.
            float u = smooth(Mth.m_14036_((t - SLAM - 0.12f) / 1.0f, 0f, 1f));
            for (int i = 0; i < 6; i++) out[i] = impact[i] * (1f - u);
        }
    }

    // ===================================================================== the hand

    public static final HumanoidModel.ArmPose ARM = HumanoidModel.ArmPose.create("TALDERO_RIFT", false,
            (model, entity, arm) -> {
                float t = time(entity.m_19879_());
                if (t < 0f) return;

                ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
                float x;
                float up = -2.984513f;     // straight overhead (peak of the raise)
                float down = -0.35f;       // below the torso line: the slam drop

                // The arm goes from 0 to `up` on a smoothstep, then falls with u² so the slam
                // speeds up into `down`.
                if (t < RAISE)      x = Mth.m_14179_(smooth(t / RAISE), 0f, up);
                else if (t < SLAM)  { float u = (t - RAISE) / (SLAM - RAISE); x = Mth.m_14179_(u * u, up, down); } // accelerating crash
                else if (t < 1.0f)  x = down;                                                // braced fist planted (tension)
                else                x = Mth.m_14179_(smooth(Mth.m_14036_((t - 1f) / (LENGTH - 1f), 0f, 1f)), down, 0f); // recovery

                part.f_104203_ = x;
                part.f_104204_ = 0f;
                part.f_104205_ = arm == HumanoidArm.RIGHT ? 0.1f : -0.1f;   // slight outward tilt
            });

    // ===================================================================== the surface
    // Each crack stores its points relative to the impact at hit time; the expanding front
    // reveals them in distance order, so the fracture races out from the detonation point.

    static final class Crack {
        float[] pts;          // x,y,z per vertex, relative to the impact
        float[] dist;         // horizontal distance from impact per vertex (growth order)
    }

    /** One kicked-up rubble piece: a REAL block from the crater, popping out of the ground and thrown back down. */
    static final class Shard {
        float x, z, ground;          // impact-relative; ground = surface height above the impact Y
        float size;                  // block-piece scale (0.22-0.42 of a block)
        float delay;                 // seconds after impact before liftoff
        float lift;                  // flight height in blocks
        float spin;                  // rad/s tumble speed
        float ax, ay, az;            // tumble axis
        BlockState state;            // the real block to render
        BlockPos pos;                // where to fetch live lighting
    }

    static final class Impact {
        double cx, cy, cz;
        float radius;
        float crater;                // crater radius from the impact message
        long start;
        boolean real;
        final List<Crack> cracks = new ArrayList<>();
        final List<Shard> shards = new ArrayList<>();
    }

    private static final List<Impact> IMPACTS = new ArrayList<>();
    private static float shake;
    private static long shakeStart;

    public static void onImpact(GauntletNet.RiftImpact m) {
        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        if (level == null) return;

        Impact im = new Impact();
        im.cx = m.x(); im.cy = m.y(); im.cz = m.z();
        im.radius = m.radius();
        im.real = m.real();
        im.crater = m.crater();
        im.start = System.nanoTime();

        // The seed mixes the impact position with the local start time, so two impacts at the same
        // spot still crack differently. The layout is client-local and is not expected to match
        // between players.
        RandomSource r = RandomSource.m_216335_(Double.doubleToLongBits(m.x() * 31 + m.z()) ^ im.start);

        // main fractures: evenly spread jagged walks, starting just inside the crater rim
        int n = 12 + (int) im.radius;
        for (int i = 0; i < n; i++) {
            float a = i * 6.2831855f / n + (r.m_188501_() - 0.5f) * 0.35f;
            float from = Math.max(0.4f, im.crater * 0.92f);
            // Every main crack is at least 1.5 blocks long even when the crater rim is beyond the
            // nominal reach, so big craters still show fractures.
            addCrack(im, level, r, a, Mth.m_14089_(a) * from, Mth.m_14031_(a) * from, from,
                    Math.max(from + 1.5f, im.radius * (0.6f + r.m_188501_() * 0.4f)), true);
        }

        // Visual only: chunks of the actual surface pop up, tumble, and fall back into the ground.
        if (!im.real) {
            int dn = (int) Math.min(40, im.radius * 3.5f);
            for (int i = 0; i < dn; i++) {
                // The sqrt spreads the pieces evenly over the disc area between 1 block and the
                // radius, rather than bunching them at the centre.
                float rr = 1.0f + (float) Math.sqrt(r.m_188501_()) * (im.radius - 1f);   // base radius: mostly mid-crater
                float a = r.m_188501_() * 6.2831855f;
                float x = Mth.m_14089_(a) * rr, z = Mth.m_14031_(a) * rr;
                float g = ground(level, im.cx + x, im.cy, im.cz + z);
                // Sample half a block below the surface height ground() found, which is inside the
                // top solid block, not the air above it.
                BlockPos bp = BlockPos.m_274561_(im.cx + x, im.cy + g - 0.5, im.cz + z);
                BlockState st = level.m_8055_(bp);                  // the REAL block to pop up and hurl
                // Air is skipped rather than retried, so the shard count can come out below dn.
                if (st.m_60795_()) continue;
                Shard s = new Shard();
                s.x = x; s.z = z; s.ground = g; s.state = st; s.pos = bp;
                s.size = 0.22f + r.m_188501_() * 0.20f;
                // Pieces farther out lift later, up to 0.45 s at the rim, so the eruption follows
                // the spreading front.
                s.delay = rr / im.radius * 0.45f;
                s.lift = 0.6f + r.m_188501_() * 0.7f;
                s.spin = (1.5f + r.m_188501_() * 3.0f) * (r.m_188499_() ? 1 : -1);
                Vector3f ax = new Vector3f(r.m_188501_() - 0.5f, r.m_188501_() - 0.5f, r.m_188501_() - 0.5f).normalize();
                s.ax = ax.x; s.ay = ax.y; s.az = ax.z;
                im.shards.add(s);
            }
        }
        IMPACTS.add(im);

        // camera shake scaled by distance to the impact and by hit force
        LocalPlayer p = mc.f_91074_;
        if (p != null) {
            double d = p.m_20182_().m_82554_(new Vec3(im.cx, im.cy, im.cz));
            // Intensity falls linearly with distance and reaches zero at 1.2 * 2.5 * radius = 3 *
            // radius. It scales with sqrt(hitForce / 5) and is clamped to [0, 1.6]. For example, d
            // = radius with hitForce = 5 gives 1.2 - 0.4 = 0.8.
            float intensity = (float) Mth.m_14008_((1.2 - d / (im.radius * 2.5)) * Math.sqrt(m.hitForce() / 5.0), 0.0, 1.6);
            if (intensity > 0.02f) {
                // A new shake never cuts short a stronger one still decaying; the clock restarts
                // at the larger amplitude.
                shake = Math.max(currentShake(), intensity);
                shakeStart = System.nanoTime();
            }
        }
    }

    /** A jagged walk from (x, z), impact-relative, heading {@code angle}; from and to count the
     *  distance walked. */
    private static void addCrack(Impact im, Level level, RandomSource r, float angle, float x, float z, float from, float to, boolean branch) {
        List<Float> pts = new ArrayList<>();
        List<Float> dist = new ArrayList<>();
        float a = angle;
        float step = 0.45f;
        // Float accumulation can drop the last step when to - from is an exact multiple of 0.45.
        for (float d = from; d <= to; d += step) {
            float g = ground(level, im.cx + x, im.cy, im.cz + z);
            pts.add(x); pts.add(g + 0.03f); pts.add(z);
            dist.add((float) Math.sqrt(x * x + z * z));
            a += (r.m_188501_() - 0.5f) * 0.5f;        // the walk is JAGGED, not a smooth spiral
            x += Mth.m_14089_(a) * step;
            z += Mth.m_14031_(a) * step;
            if (branch && r.m_188501_() < 0.12f) {
                // Branches leave the parent's last point at the current heading ±0.7 rad and run
                // 1.2–2.6 blocks, but never past the parent's end. They pass branch = false, so
                // only main cracks split. Each branch is added before its parent, because the
                // parent is only added when its loop ends.
                addCrack(im, level, r, a + (r.m_188499_() ? 0.7f : -0.7f), pts.get(pts.size() - 3), pts.get(pts.size() - 1),
                        d, Math.min(to, d + 1.2f + r.m_188501_() * 1.4f), false);
            }
        }
        // Fewer than two vertices cannot form a segment, so such a crack is dropped.
        if (pts.size() < 6) return;
        Crack c = new Crack();
        c.pts = new float[pts.size()];
        for (int i = 0; i < pts.size(); i++) c.pts[i] = pts.get(i);
        c.dist = new float[dist.size()];
        for (int i = 0; i < dist.size(); i++) c.dist[i] = dist.get(i);
        im.cracks.add(c);
    }

    /** Highest solid surface at (x,z) near the impact height (the crack rides the actual terrain). */
    private static float ground(Level level, double x, double cy, double z) {
        // The scan starts 2 blocks above the impact and stops 4 below its floor, so terrain
        // outside that band gives 0, the impact height.
        BlockPos.MutableBlockPos bp = BlockPos.m_274561_(x, cy + 2.0, z).m_122032_();
        int min = (int) Math.floor(cy) - 4;
        while (bp.m_123342_() > min) {
            BlockState st = level.m_8055_(bp);
            // Any block with a non-empty collision shape counts as ground; the surface is returned
            // as its top face relative to cy.
            if (!st.m_60812_(level, bp).m_83281_()) return (float) (bp.m_123342_() + 1 - cy);
            bp.m_122184_(0, -1, 0);
        }
        return 0f;
    }

    // ---------------------------------------------------------------- screen shake

    private static float currentShake() {
        float t = (System.nanoTime() - shakeStart) / 1_000_000_000f;
        // Exponential decay with a rate of 5/s; after 0.6 s about 5% remains.
        return shake * (float) Math.exp(-t * 5.0f);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        if (shake <= 0f) return;
        float t = (System.nanoTime() - shakeStart) / 1_000_000_000f;
        float amp = currentShake();
        // Once the shake is imperceptible it is zeroed, so later frames skip the math until the
        // next impact.
        if (amp < 0.005f) { shake = 0f; return; }
        // Different frequencies per axis keep pitch, yaw and roll from moving in lockstep.
        e.setPitch(e.getPitch() + Mth.m_14031_(t * 55f) * amp * 2.2f);
        e.setYaw(e.getYaw() + Mth.m_14089_(t * 47f) * amp * 1.6f);
        e.setRoll(e.getRoll() + Mth.m_14031_(t * 38f) * amp * 1.2f);
    }

    // ---------------------------------------------------------------- world-space draw

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || IMPACTS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the world drops all pending impacts so that none render into the next level.
        if (mc.f_91073_ == null) { IMPACTS.clear(); return; }
        Vec3 cp = e.getCamera().m_90583_();
        PoseStack ps = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        long now = System.nanoTime();

        Iterator<Impact> it = IMPACTS.iterator();
        while (it.hasNext()) {
            Impact im = it.next();
            float t = (now - im.start) / 1_000_000_000f;
            // Impacts expire after 3.2 s; the crack fade ends at 3.0 s and shards end by 0.45 +
            // 1.25 = 1.7 s, so nothing visible is dropped early.
            if (t > 3.2f) { it.remove(); continue; }
            float ox = (float) (im.cx - cp.f_82479_), oy = (float) (im.cy - cp.f_82480_), oz = (float) (im.cz - cp.f_82481_);
            // Cubic ease-out of the front: it reaches the full radius at 0.45 s. At t = 0.15 s, u
            // = 1/3, so ring = radius * (1 - (2/3)^3) ≈ 0.70 * radius.
            float ring = im.radius * (1f - (float) Math.pow(1f - Mth.m_14036_(t / 0.45f, 0f, 1f), 3)); // expanding front
            drawCracks(im, t, ring, ox, oy, oz, ps, buffers);
            drawRing(im, t, ring, ox, oy, oz, ps, buffers);
            if (!im.real) drawShards(mc, im, t, ox, oy, oz, ps, buffers);
        }
        // The buffers are flushed once after all impacts, so every batch is submitted this frame.
        buffers.m_109911_();
    }

    private static void drawCracks(Impact im, float t, float ring, float ox, float oy, float oz,
                                   PoseStack ps, MultiBufferSource buffers) {
        // void-textured fill that holds then fades, plus a bright additive core that fades first
        float fade = t < 2.0f ? 1f : Math.max(0f, 1f - (t - 2.0f) / 1.0f);
        float glow = t < 0.25f ? 1f : Math.max(0f, 1f - (t - 0.25f) / 1.1f);
        if (fade <= 0f) return;
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        // Both types write through the source's one shared builder, so each is taken just before
        // its quad: taking the other ends the batch that was being built.
        for (Crack c : im.cracks) {
            int n = c.dist.length;
            for (int i = 0; i + 1 < n; i++) {
                float dA = c.dist[i], dB = c.dist[i + 1];
                // Points were added in walk order, and a jagged walk may step inward, so dist is
                // not strictly increasing; the loop stops at the first vertex beyond the front,
                // and later vertices wait until the ring passes it.
                if (dA > ring) break;
                // A segment straddling the front is drawn only up to the ring. For dA = 2.0, dB =
                // 2.45 and ring = 2.2, part ≈ 0.44. The 0.01 floor guards against a zero-length or
                // inward step.
                float part = dB <= ring ? 1f : Mth.m_14036_((ring - dA) / Math.max(0.01f, dB - dA), 0f, 1f);
                float x0 = ox + c.pts[i * 3],     y0 = oy + c.pts[i * 3 + 1],     z0 = oz + c.pts[i * 3 + 2];
                float x1 = ox + c.pts[i * 3 + 3], y1 = oy + c.pts[i * 3 + 4],     z1 = oz + c.pts[i * 3 + 5];
                x1 = x0 + (x1 - x0) * part; y1 = y0 + (y1 - y0) * part; z1 = z0 + (z1 - z0) * part;
                // Taper uses the start distance against the full radius: at the origin the width
                // is 0.20, at the radius it is 0.06. Cracks start near the crater rim, so most
                // begin somewhat thinner than 0.20.
                float taper = 1f - 0.7f * (dA / im.radius);                  // thick at origin, hairline at the tips
                VertexConsumer dark = buffers.m_6299_(RenderType.m_110473_(VoidFracture.VOID_TEX));
                flat(dark, m, nm, x0, y0, z0, x1, y1, z1, 0.20f * taper, 10, 8, 16, (int) (220 * fade));
                if (glow > 0f) {
                    VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());   // additive
                    flatLight(light, m, x0, y0 + 0.005f, z0, x1, y1 + 0.005f, z1, 0.06f * taper, (int) (240 * glow));
                }
            }
        }
    }

    /** A width-quad along a segment (near-flat crack, normal up) in the void material. */
    private static void flat(VertexConsumer vc, Matrix4f m, Matrix3f nm,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float w, int r, int g, int b, int a) {
        float dx = x1 - x0, dz = z1 - z0;
        float l = Mth.m_14116_(dx * dx + dz * dz);
        if (l < 1.0e-5f) return;
        // The side offset is perpendicular to the segment in the XZ plane only, so the quad stays
        // flat on the ground even where the crack changes height.
        float sx = -dz / l * w / 2f, sz = dx / l * w / 2f;
        v(vc, m, nm, x0 - sx, y0, z0 - sz, r, g, b, a);
        v(vc, m, nm, x0 + sx, y0, z0 + sz, r, g, b, a);
        v(vc, m, nm, x1 + sx, y1, z1 + sz, r, g, b, a);
        v(vc, m, nm, x1 - sx, y1, z1 - sz, r, g, b, a);
    }

    private static void flatLight(VertexConsumer vc, Matrix4f m,
                                  float x0, float y0, float z0, float x1, float y1, float z1, float w, int a) {
        float dx = x1 - x0, dz = z1 - z0;
        float l = Mth.m_14116_(dx * dx + dz * dz);
        if (l < 1.0e-5f) return;
        float sx = -dz / l * w / 2f, sz = dx / l * w / 2f;
        vc.m_252986_(m, x0 - sx, y0, z0 - sz).m_6122_(255, 255, 255, a).m_5752_();
        vc.m_252986_(m, x0 + sx, y0, z0 + sz).m_6122_(255, 255, 255, a).m_5752_();
        vc.m_252986_(m, x1 + sx, y1, z1 + sz).m_6122_(255, 255, 255, a).m_5752_();
        vc.m_252986_(m, x1 - sx, y1, z1 - sz).m_6122_(255, 255, 255, a).m_5752_();
    }

    private static void v(VertexConsumer vc, Matrix4f m, Matrix3f nm,
                          float x, float y, float z, int r, int g, int b, int a) {
        // Full-bright packed light, so the void fill ignores world lighting.
        vc.m_252986_(m, x, y, z).m_6122_(r, g, b, a).m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(nm, 0f, 1f, 0f).m_5752_();
    }

    /** The shockwave ring at the leading edge, fading out over 0.7s. */
    private static void drawRing(Impact im, float t, float ring, float ox, float oy, float oz,
                                 PoseStack ps, MultiBufferSource buffers) {
        if (t > 0.7f) return;
        float a = 1f - t / 0.7f;
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = ps.m_85850_().m_252922_();
        int seg = 48;
        float w = 0.6f * a + 0.1f;
        float y = oy + 0.08f;
        for (int i = 0; i < seg; i++) {
            float a0 = i * 6.2831855f / seg, a1 = (i + 1) * 6.2831855f / seg;
            float r0 = ring, r1 = ring + w;
            // The inner edge is opaque and the outer edge has alpha 0, which fades the band
            // outward. It starts 0.7 wide and narrows to 0.1.
            vc.m_252986_(m, ox + Mth.m_14089_(a0) * r0, y, oz + Mth.m_14031_(a0) * r0).m_6122_(255, 255, 255, (int) (220 * a)).m_5752_();
            vc.m_252986_(m, ox + Mth.m_14089_(a0) * r1, y, oz + Mth.m_14031_(a0) * r1).m_6122_(255, 255, 255, 0).m_5752_();
            vc.m_252986_(m, ox + Mth.m_14089_(a1) * r1, y, oz + Mth.m_14031_(a1) * r1).m_6122_(255, 255, 255, 0).m_5752_();
            vc.m_252986_(m, ox + Mth.m_14089_(a1) * r0, y, oz + Mth.m_14031_(a1) * r0).m_6122_(255, 255, 255, (int) (220 * a)).m_5752_();
        }
    }

    /** Real blocks from the crater popping out of the ground and thrown back down, live-lit, rendered with their actual textures. */
    private static void drawShards(Minecraft mc, Impact im, float t, float ox, float oy, float oz,
                                   PoseStack ps, MultiBufferSource buffers) {
        BlockRenderDispatcher br = mc.m_91289_();
        for (Shard s : im.shards) {
            float lt = t - s.delay;                       // seconds this piece has been in the air
            if (lt <= 0f) continue;
            float h, scale = 1f;
            if (lt < 0.35f) {                              // hurled UP out of the ground
                // Ease-out rise, 1 - (1 - u)², reaching s.lift at 0.35 s.
                h = s.lift * (1f - (1f - lt / 0.35f) * (1f - lt / 0.35f));   // fast, eased
            } else if (lt < 0.75f) {                       // hang at the apex, tumble
                h = s.lift + 0.06f * Mth.m_14031_((lt - 0.35f) * 9f);
            } else if (lt < 1.05f) {                       // fall back to the surface
                float u = (lt - 0.75f) / 0.3f;
                // The fall starts at the apex height, ignoring the sine wobble, which is at most
                // 0.06 off, so the jump is small.
                h = s.lift * (1f - u * u);
            } else if (lt < 1.25f) {                       // settle into the ground, shrink out
                h = 0f; scale = 1f - (lt - 1.05f) / 0.2f;
            } else continue;                               // gone — back in the ground
            float size = s.size * scale;
            if (size <= 0.01f) continue;
            ps.m_85836_();
            // Lifted by half the scaled size so that, after the rotation and the -0.5 recentre
            // below, the block turns about its own centre.
            ps.m_252880_(ox + s.x, oy + s.ground + h + size / 2f, oz + s.z);
            ps.m_252781_(new Quaternionf().rotationAxis(s.spin * lt, s.ax, s.ay, s.az));
            ps.m_85841_(size, size, size);
            ps.m_252880_(-0.5f, -0.5f, -0.5f);
            // Light is taken from the block above the source, which is normally open air, because
            // the source block itself is solid and would read dark.
            int light = LevelRenderer.m_109541_(mc.f_91073_, s.pos.m_7494_());
            try {
                br.m_110912_(s.state, ps, buffers, light, OverlayTexture.f_118083_);
            } catch (Throwable ignored) {
            }                                              // a block that can't render solo is just skipped
            ps.m_85849_();
        }
    }
}
