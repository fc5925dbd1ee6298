/*
 * Plays a client-side effect when a fracture message arrives: cracks spread over the entity's box,
 * the body flashes white and shakes, then it spins and shrinks into a dark point with a glowing
 * ring, and the point fades out. start builds an Fx with precomputed crack polylines, adds it to
 * ACTIVE and records a hide expiry in HIDDEN. hideLiving reads HIDDEN to cancel the entity's
 * normal rendering. Each frame, render walks ACTIVE at the after-entities stage, drops finished or
 * stale effects, and draws the body, cracks and point from the elapsed seconds. The static
 * drawingFx flag lets the effect's own body draw pass through hideLiving.
 */
package com.taldero.client;

import com.taldero.net.GauntletNet;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class VoidFracture {
    private VoidFracture() {}

    /**
     * Timeline in seconds since start: each crack grows over CRACK_GROW after its delay, the body
     * shatters at SHATTER, the collapse ends at COLLAPSE_END, and render drops the effect after
     * TOTAL.
     */
    static final float CRACK_GROW = 0.4f;
    static final float SHATTER = 0.5f;
    static final float COLLAPSE_END = 1.1f;
    static final float TOTAL = 1.35f;

    static final ResourceLocation VOID_TEX = new ResourceLocation("taldero", "textures/fx/void.png");

    /**
     * At most one Fx per entity id, because start scans this list for a duplicate before adding.
     */
    private static final List<Fx> ACTIVE = new ArrayList<>();
    /**
     * An entry is removed only by hideLiving, on a render attempt after its expiry has passed.
     */
    private static final Map<Integer, Long> HIDDEN = new HashMap<>(); // id → expiry ns
    /**
     * Set only around the dispatcher call in drawFrozenEntity, so hideLiving does not cancel that
     * call.
     */
    private static boolean drawingFx;

    /**
     * pts holds flat x,y,z triples relative to the feet position; delay is the number of seconds
     * before the crack starts growing.
     */
    static final class Crack { float[] pts; float delay; }
    /**
     * ent stays null when the id is not found at start, and then position and size come from the
     * message; level is compared each frame to drop effects after the level changes.
     */
    static final class Fx {
        int id; Entity ent; Level level; double x, y, z; float w, h, scale; long start;
        final List<Crack> cracks = new ArrayList<>();
    }

    /** Starts the fracture effect for the message's entity (once per id) and hides the entity meanwhile. */
    public static void start(GauntletNet.Fracture m) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // A repeat message for an id that is still active is ignored, so a running effect is not
        // restarted.
        for (Fx f : ACTIVE) if (f.id == m.entityId()) return;
        Fx f = new Fx();
        f.id = m.entityId(); f.level = mc.f_91073_;
        f.ent = mc.f_91073_.m_6815_(m.entityId());
        // Prefers the live entity's position and box size, and falls back to the values carried in
        // the message.
        if (f.ent != null) { f.x = f.ent.m_20185_(); f.y = f.ent.m_20186_(); f.z = f.ent.m_20189_();
            f.w = f.ent.m_20205_(); f.h = f.ent.m_20206_(); }
        else { f.x = m.x(); f.y = m.y(); f.z = m.z(); f.w = m.width(); f.h = m.height(); }
        // A 0.25 floor keeps zero-size boxes drawable and stops the top-face ratio in buildCracks
        // from becoming 0/0.
        f.w = Math.max(f.w, 0.25f); f.h = Math.max(f.h, 0.25f);
        // Size factor max(w,h)^0.6 clamped to 0.5–4; e.g. a box 0.6 wide and 1.8 tall gives
        // 1.8^0.6 ≈ 1.42.
        f.scale = Mth.m_14036_((float) Math.pow(Math.max(f.w, f.h), 0.6), 0.5f, 4.0f);
        f.start = System.nanoTime();
        // The seed mixes the id with the start time, so each trigger gets a different pattern.
        RandomSource r = RandomSource.m_216335_(f.id * 31L + f.start);
        buildCracks(f, r);
        ACTIVE.add(f);
        // Hiding lasts 4 s, longer than the 1.35 s effect.
        HIDDEN.put(f.id, f.start + 4_000_000_000L);
    }

    private static void buildCracks(Fx f, RandomSource r) {
        // The 0.03 margin places the cracks slightly outside the entity's box.
        float hw = f.w / 2f + 0.03f, h = f.h + 0.03f;
        // 6 + 3·w·h cracks, clamped to 6–22; a 0.6×1.8 box gives 6 + 3.24 → 9.
        int count = Mth.m_14045_((int) (6 + f.w * f.h * 3), 6, 22);
        for (int i = 0; i < count; i++) {
            // The top face is chosen with probability w²/(w²+4wh), its share of top plus four
            // sides by area; for 0.6×1.8 that is 0.36/4.68 ≈ 0.077. Otherwise one of the four
            // sides is picked at random.
            int face = r.m_188501_() < (f.w * f.w) / (f.w * f.w + 4 * f.w * f.h) ? 4 : r.m_188503_(4);
            // Starts lie within 80% of the half width across the face; on sides the height runs
            // from 0 to 90% of h.
            float su = (r.m_188501_() * 2 - 1) * hw * 0.8f;
            float sv = face == 4 ? (r.m_188501_() * 2 - 1) * hw * 0.8f : r.m_188501_() * h * 0.9f;
            // 7–12 segments, a random heading in radians, a delay of 0–0.12 s, and branching
            // allowed.
            addCrack(f, r, face, su, sv, 7 + r.m_188503_(6), r.m_188501_() * 6.283f, r.m_188501_() * 0.12f, true);
        }
    }

    private static void addCrack(Fx f, RandomSource r, int face, float u, float v,
                                 int segs, float ang, float delay, boolean branch) {
        float hw = f.w / 2f + 0.03f, h = f.h + 0.03f;
        // Step length scales with size, and each step is 0.6–1.6 times this value.
        float seg = 0.07f * f.scale;
        // Sized for every point of a full walk; n counts the floats actually written, because the
        // walk can stop early.
        float[] pts = new float[(segs + 1) * 3];
        int n = 0;
        for (int s = 0; s <= segs; s++) {
            float[] p = facePoint(face, u, v, hw, h);
            pts[n++] = p[0]; pts[n++] = p[1]; pts[n++] = p[2];
            // The heading drifts by up to ±0.65 rad each step, which makes the crack jagged.
            ang += (r.m_188501_() - 0.5f) * 1.3f;
            u += Mth.m_14089_(ang) * seg * (0.6f + r.m_188501_());
            v += Mth.m_14031_(ang) * seg * (0.6f + r.m_188501_());
            float vmin = face == 4 ? -hw : 0, vmax = face == 4 ? hw : h;
            // Leaving the face bounds sets s to segs, so the loop ends and only the points already
            // written form the crack.
            if (u < -hw || u > hw || v < vmin || v > vmax) { u = Mth.m_14036_(u, -hw, hw); v = Mth.m_14036_(v, vmin, vmax); s = segs; }
            // Only top-level cracks branch, at the midpoint with 60% chance; the branch has half
            // the segments, turns ±0.9 rad, starts 0.08 s later and cannot branch again, so
            // recursion is one level deep.
            if (branch && s == segs / 2 && r.m_188501_() < 0.6f)
                addCrack(f, r, face, u, v, segs / 2, ang + (r.m_188499_() ? 0.9f : -0.9f), delay + 0.08f, false);
        }
        // The copy trims pts to the points written when the walk stopped early.
        Crack c = new Crack(); c.pts = Arrays.copyOf(pts, n); c.delay = delay; f.cracks.add(c);
    }

    /** face: 0=N(-z) 1=S(+z) 2=W(-x) 3=E(+x) 4=top(+y) → local (x,y,z) with feet origin. */
    private static float[] facePoint(int face, float u, float v, float hw, float h) {
        // On side faces u runs horizontally and v is the height above the feet; the top face maps
        // u and v to x and z at height h.
        return switch (face) {
            case 0 -> new float[]{u, v, -hw};
            case 1 -> new float[]{u, v, hw};
            case 2 -> new float[]{-hw, v, u};
            case 3 -> new float[]{hw, v, u};
            default -> new float[]{u, h, v};
        };
    }

    // Cancels normal rendering of fractured entities until their hide time runs out,
    // except while the effect draws them itself.
    @SubscribeEvent
    public static void hideLiving(RenderLivingEvent.Pre<?, ?> e) {
        // The emptiness check skips the map lookup when nothing is hidden.
        if (drawingFx || HIDDEN.isEmpty()) return;
        Long until = HIDDEN.get(e.getEntity().m_19879_());
        if (until == null) return;
        // An expired entry is dropped here, and the entity renders normally from then on.
        if (System.nanoTime() > until) { HIDDEN.remove(e.getEntity().m_19879_()); return; }
        e.setCanceled(true);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // Draws nothing outside the AFTER_ENTITIES stage or when no effect is active.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        Camera cam = e.getCamera();
        Vec3 cp = cam.m_90583_();
        PoseStack ps = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        long now = System.nanoTime();

        Iterator<Fx> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Fx f = it.next();
            // Elapsed seconds, computed from the nanoTime stored at start.
            float t = (now - f.start) / 1e9f;
            // Removes effects that are past TOTAL, or whose recorded level is no longer
            // mc.f_91073_.
            if (t > TOTAL || f.level != mc.f_91073_) { it.remove(); continue; }
            // Feet position relative to the camera position; every draw below uses these offsets
            // as its origin.
            float ox = (float) (f.x - cp.f_82479_), oy = (float) (f.y - cp.f_82480_), oz = (float) (f.z - cp.f_82481_);

            // The body is drawn only until the collapse ends, and only when an entity was found at
            // start.
            if (t < COLLAPSE_END && f.ent != null) drawFrozenEntity(mc, f, t, ox, oy, oz, ps, buffers);
            drawCracks(f, t, ox, oy, oz, ps, buffers);
            drawPoint(f, t, ox, oy, oz, cam, ps, buffers);
        }
        buffers.m_109911_();
    }

    // The frozen body: white flash and shake while cracking, then spinning and
    // shrinking into the point after the shatter.
    private static void drawFrozenEntity(Minecraft mc, Fx f, float t, float ox, float oy, float oz,
                                         PoseStack ps, MultiBufferSource.BufferSource buffers) {
        EntityRenderDispatcher d = mc.m_91290_();
        // heat ramps from 0 to 1 over the first 0.5 s. White is heat²·flicker·15; e.g. at t=0.25,
        // heat is 0.5 and flicker lies between 0.5 and 1, giving 1–3.
        float heat = Mth.m_14036_(t / SHATTER, 0f, 1f);
        float flicker = 0.75f + 0.25f * Mth.m_14031_(t * 90f);
        int white = Mth.m_14045_((int) (heat * heat * flicker * 15f), 0, 15);
        // Shaking happens only in the last 0.12 s before the shatter, with an offset per axis of
        // up to ±half the amplitude.
        float shake = (t > 0.38f && t < SHATTER) ? 0.025f * f.scale : 0f;
        // Seeded from t in milliseconds, so the jitter changes every millisecond.
        RandomSource jr = RandomSource.m_216335_((long) (t * 1000));

        // The push here and the pop at the end wrap every transform below.
        ps.m_85836_();
        if (shake > 0) ps.m_252880_((jr.m_188501_() - 0.5f) * shake, (jr.m_188501_() - 0.5f) * shake, (jr.m_188501_() - 0.5f) * shake);

        if (t >= SHATTER) {
            // Collapse progress u eases from 0 to 1 over the 0.6 s between SHATTER and
            // COLLAPSE_END.
            float u = smooth(Mth.m_14036_((t - SHATTER) / (COLLAPSE_END - SHATTER), 0f, 1f));
            // The scale never goes below 0.001, even at the end of the collapse.
            float k = Math.max(0.001f, 1.0f - u);
            // Pivots about the middle of the body: translate there, rotate by 220·u² degrees,
            // scale (height squashed by up to a further 25%), then translate back.
            float cx = ox, cy = oy + f.h / 2f, cz = oz;
            ps.m_252880_(cx, cy, cz);
            ps.m_252781_(Axis.f_252436_.m_252977_(220f * u * u));
            ps.m_85841_(k, k * (1f - 0.25f * u), k);
            ps.m_252880_(-cx, -cy, -cz);
            white = 15; // fully white during the collapse
        }

        int light = d.m_114394_(f.ent, 1.0f);
        drawingFx = true;
        try {
            // FlashBuffers raises the overlay on every vertex the entity emits to the current
            // white level.
            d.m_114384_(f.ent, ox, oy, oz, f.ent.m_146908_(), 1.0f, ps, new FlashBuffers(buffers, white), light);
        } catch (Throwable ignored) {
            // errors in this cosmetic pass are ignored
        } finally {
            drawingFx = false;
        }
        ps.m_85849_();
    }

    private static void drawCracks(Fx f, float t, float ox, float oy, float oz,
                                   PoseStack ps, MultiBufferSource buffers) {
        // Full strength until the shatter, then a linear fade to zero at COLLAPSE_END.
        float fade = t < SHATTER ? 1f : 1f - Mth.m_14036_((t - SHATTER) / (COLLAPSE_END - SHATTER), 0f, 1f);
        if (fade <= 0) return;
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = ps.m_85850_().m_252922_();
        // Lines widen after the shatter; at t=1.0 the factor is 1 + 0.5·2 = 2.
        float width = 0.022f * f.scale * (t < SHATTER ? 1f : 1f + (t - SHATTER) * 2f);
        float flick = 0.8f + 0.2f * Mth.m_14031_(t * 70f);
        // flick ranges from 0.6 to 1.0, so alpha pulses between 60% and 100% of the fade.
        int a = (int) (255 * fade * flick);
        for (Crack c : f.cracks) {
            // Before a crack's delay the ratio is negative and clamps to 0, so nothing shows yet.
            float grow = Mth.m_14036_((t - c.delay) / CRACK_GROW, 0f, 1f);
            int segs = c.pts.length / 3 - 1;
            // e.g. 8 segments at grow 0.4 gives visible 3.2: segments 0–2 draw whole, and segment
            // 3 draws 20% of its length through part.
            float visible = grow * segs;
            for (int s = 0; s < segs && s < visible; s++) {
                float part = Math.min(1f, visible - s);
                float x0 = ox + c.pts[s * 3], y0 = oy + c.pts[s * 3 + 1], z0 = oz + c.pts[s * 3 + 2];
                float x1 = ox + c.pts[s * 3 + 3], y1 = oy + c.pts[s * 3 + 4], z1 = oz + c.pts[s * 3 + 5];
                x1 = x0 + (x1 - x0) * part; y1 = y0 + (y1 - y0) * part; z1 = z0 + (z1 - z0) * part;
                ribbon(vc, m, x0, y0, z0, x1, y1, z1, width, 255, 255, 255, a);
                // A second ribbon, three times wider, bluish and at one sixth the alpha, draws a
                // glow around the bright core line.
                ribbon(vc, m, x0, y0, z0, x1, y1, z1, width * 3f, 200, 210, 255, a / 6);
            }
        }
    }

    private static void ribbon(VertexConsumer vc, Matrix4f m,
                               float x0, float y0, float z0, float x1, float y1, float z1,
                               float w, int r, int g, int b, int a) {
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float mx = (x0 + x1) / 2f, my = (y0 + y1) / 2f, mz = (z0 + z1) / 2f;
        // The side vector is the segment direction crossed with the vector from the midpoint to
        // the origin, which is the camera since coordinates are camera-relative; this keeps the
        // ribbon facing the viewer.
        float sx = dy * -mz - dz * -my, sy = dz * -mx - dx * -mz, sz = dx * -my - dy * -mx;
        float l = Mth.m_14116_(sx * sx + sy * sy + sz * sz);
        // Zero-length segments and segments aimed straight at the camera give no usable side
        // vector and are skipped.
        if (l < 1e-6f) return;
        // Scales the side vector to half the width, then emits the four corners of the quad in
        // order.
        sx *= (w / 2f) / l; sy *= (w / 2f) / l; sz *= (w / 2f) / l;
        vc.m_252986_(m, x0 - sx, y0 - sy, z0 - sz).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0 + sx, y0 + sy, z0 + sz).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1 + sx, y1 + sy, z1 + sz).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1 - sx, y1 - sy, z1 - sz).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Ease curve 6u⁵−15u⁴+10u³: it maps 0, 0.5 and 1 to themselves, with flat slope at both ends.
     */
    private static float smooth(float u) { return u * u * u * (u * (u * 6 - 15) + 10); }

    /**
     * Square quad at the centre, spanning ±r along the left and up vectors, with UVs running 0–1
     * across its corners.
     */
    private static void billboard(VertexConsumer vc, Matrix4f m, Matrix3f nm, Vector3f n,
                                  Vector3f left, Vector3f up, float x, float y, float z,
                                  float r, int cr, int cg, int cb, int a) {
        float lx = left.x * r, ly = left.y * r, lz = left.z * r;
        float ux = up.x * r, uy = up.y * r, uz = up.z * r;
        quadVertex(vc, m, nm, n, x - lx - ux, y - ly - uy, z - lz - uz, 0, 1, cr, cg, cb, a);
        quadVertex(vc, m, nm, n, x + lx - ux, y + ly - uy, z + lz - uz, 1, 1, cr, cg, cb, a);
        quadVertex(vc, m, nm, n, x + lx + ux, y + ly + uy, z + lz + uz, 1, 0, cr, cg, cb, a);
        quadVertex(vc, m, nm, n, x - lx + ux, y - ly + uy, z - lz + uz, 0, 0, cr, cg, cb, a);
    }

    private static void quadVertex(VertexConsumer vc, Matrix4f m, Matrix3f nm, Vector3f n,
                                   float x, float y, float z, float u, float v,
                                   int r, int g, int b, int a) {
        // Every vertex gets the same fixed light value, the same overlay constant and the supplied
        // normal.
        vc.m_252986_(m, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
          .m_85969_(15728880).m_252939_(nm, n.x, n.y, n.z).m_5752_();
    }

    private static void drawPoint(Fx f, float t, float ox, float oy, float oz,
                                  Camera cam, PoseStack ps, MultiBufferSource buffers) {
        // The point appears only from the shatter onward.
        if (t < SHATTER) return;
        // It grows over 0.18 s and shrinks from COLLAPSE_END to TOTAL by 3s²−2s³. The base radius
        // is 0.07+0.08·scale, e.g. 0.184 at scale 1.42.
        float grow = smooth(Mth.m_14036_((t - SHATTER) / 0.18f, 0f, 1f));
        float shrink = Mth.m_14036_((t - COLLAPSE_END) / (TOTAL - COLLAPSE_END), 0f, 1f);
        float r = (0.07f + 0.08f * f.scale) * grow * (1f - shrink * shrink * (3f - 2f * shrink));
        if (r <= 0.001f) return;
        // The camera's left and up axes make each quad face the viewer; n is the reversed look
        // vector.
        Vector3f left = new Vector3f(cam.m_252775_()), up = new Vector3f(cam.m_253028_());
        float cx = ox, cy = oy + f.h / 2f, cz = oz;
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        VertexConsumer core = buffers.m_6299_(RenderType.m_110473_(VOID_TEX));
        Vector3f n = new Vector3f(cam.m_253058_()).negate();
        // A black textured core, slightly larger than the point radius.
        billboard(core, m, nm, n, left, up, cx, cy, cz, r * 1.15f, 0, 0, 0, 255);
        // A ring of 24 quads from 1.25r out to 1.25r+0.22r; alpha falls from a at the inner edge
        // to 0 at the outer edge.
        int seg = 24;
        VertexConsumer ring = buffers.m_6299_(RenderType.m_110502_());
        float rr = r * 1.25f, w = r * 0.22f;
        // Pulses between 88 and 220.
        int a = (int) (220 * (0.7f + 0.3f * Mth.m_14031_(t * 60f)));
        for (int i = 0; i < seg; i++) {
            float a0 = i * 6.2831855f / seg, a1 = (i + 1) * 6.2831855f / seg;
            Vector3f o0 = new Vector3f(left).mul(Mth.m_14089_(a0) * (rr + w)).add(new Vector3f(up).mul(Mth.m_14031_(a0) * (rr + w))).add(cx, cy, cz);
            Vector3f o1 = new Vector3f(left).mul(Mth.m_14089_(a1) * (rr + w)).add(new Vector3f(up).mul(Mth.m_14031_(a1) * (rr + w))).add(cx, cy, cz);
            Vector3f i0 = new Vector3f(left).mul(Mth.m_14089_(a0) * rr).add(new Vector3f(up).mul(Mth.m_14031_(a0) * rr)).add(cx, cy, cz);
            Vector3f i1 = new Vector3f(left).mul(Mth.m_14089_(a1) * rr).add(new Vector3f(up).mul(Mth.m_14031_(a1) * rr)).add(cx, cy, cz);
            ring.m_252986_(m, i0.x, i0.y, i0.z).m_6122_(235, 230, 255, a).m_5752_();
            ring.m_252986_(m, o0.x, o0.y, o0.z).m_6122_(235, 230, 255, 0).m_5752_();
            ring.m_252986_(m, o1.x, o1.y, o1.z).m_6122_(235, 230, 255, 0).m_5752_();
            ring.m_252986_(m, i1.x, i1.y, i1.z).m_6122_(235, 230, 255, a).m_5752_();
        }
    }

    /** Wraps every buffer so the overlay coordinates are raised to at least
     *  {@code white} (row 10), tinting the entity white. */
    private record FlashBuffers(MultiBufferSource src, int white) implements MultiBufferSource {
        /**
         * Each requested consumer is wrapped, so every layer the entity draws gets the flash.
         */
        @Override public VertexConsumer m_6299_(RenderType t) {
            return new Flash(src.m_6299_(t), white);
        }
    }

    /**
     * Every call passes through unchanged except the int overlay call, which becomes max(u, white)
     * with v fixed at 10. Chained calls return this, so later calls stay in the wrapper.
     */
    private record Flash(VertexConsumer d, int white) implements VertexConsumer {
        @Override public VertexConsumer m_5483_(double x, double y, double z) { d.m_5483_(x, y, z); return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { d.m_6122_(r, g, b, a); return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { d.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { d.m_7122_(Math.max(u, white), 10); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { d.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { d.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { d.m_5752_(); }
        @Override public void m_7404_(int r, int g, int b, int a) { d.m_7404_(r, g, b, a); }
        @Override public void m_141991_() { d.m_141991_(); }
    }

}
