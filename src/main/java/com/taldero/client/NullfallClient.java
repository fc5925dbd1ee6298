package com.taldero.client;

import com.taldero.net.GauntletNet;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The player-visible face of Nullfall:
 *  - the raised arm and hand pose, opening, turning palm-up and then curling as the charge builds;
 *  - the lift off the ground while casting (a gentle rise + bob; see clientTick);
 *  - the WORLD-pinned cast: a dark disc and ring at the aimed spot, with a halo that rises out of it
 *    toward the target height and beams from the casting hand;
 *  - the carving columns: halo, dark wall, jagged light lines and a bright carving front;
 *  - camera shake, screen dimming and a flash when a column starts nearby;
 *  - each debris block flung tumbling and sparkling along an eased curve.
 */
@Mod.EventBusSubscriber(modid = "taldero", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NullfallClient {
    private NullfallClient() {}

    // charging-player id -> System.nanoTime() when the charge started (only while still charging)
    private static final Map<Integer, Long> CHARGING = new HashMap<>();
    private static final Map<Integer, Float> CAST = new HashMap<>();
    private static final Map<Integer, Integer> RADIUS = new HashMap<>();
    // id -> nanoTime of release; the pose then holds for HOLD_AFTER seconds
    private static final Map<Integer, Long> RELEASED = new HashMap<>();
    // pinned cast position (world-centred) + aim status, per casting player
    private static final Map<Integer, Aim> AIMS = new HashMap<>();
    private static final Map<Integer, Column> COLUMNS = new HashMap<>();
    private static final List<Frag> FRAGS = new ArrayList<>();
    private static final RandomSource RND = RandomSource.m_216327_();

    // Screen flash, started when a new column begins near the local player.
    private static float flash;
    private static long flashStart;

    // ---------- state ----------
    static float smooth(float u) { u = Mth.m_14036_(u, 0f, 1f); return u * u * (3f - 2f * u); }

    // Seconds the pose is held after release before it ends.
    static final float HOLD_AFTER = 2.0f;
    // Fraction of the charge spent opening the hand.
    static final float OPEN_END = 0.30f;
    // turnP() runs OPEN_END → TURN_END of the charge; closeP() runs TURN_END → 1.0, so the curl
    // starts the moment the turn ends.
    static final float TURN_END = 0.45f;

    // lifted off the ground: how high the cast holds it, measured above the pre-cast ground.
    static final float FLOAT_HEIGHT = 0.8f;
    // Upper bound on live debris fragments; the oldest is dropped first.
    static final int MAX_FRAGS = 360;
    private static double floatBase = Double.NaN;   // ground Y captured at cast start; NaN = not floating

    // ---------- network updates ----------

    /** state 1 = charging, 2 = released, anything else = cancelled. */
    public static void onState(int id, int state, float seconds, int radius) {
        long now = System.nanoTime();
        if (state == 1) {
            CHARGING.put(id, now);
            CAST.put(id, seconds);
            RADIUS.put(id, radius);
            RELEASED.remove(id);
            SnapAnimation.settle(id);
        } else if (state == 2) {
            CHARGING.remove(id);
            RELEASED.put(id, now);
            AIMS.remove(id);
            SnapAnimation.settle(id);
        } else {
            CHARGING.remove(id);
            RELEASED.remove(id);
            AIMS.remove(id);
            SnapAnimation.settle(id);
        }
    }

    public static void onAim(GauntletNet.NullfallAim m) {
        Aim a = AIMS.computeIfAbsent(m.playerId(), k -> new Aim());
        a.status = m.status();
        if (m.status() == 0) return;
        a.x = m.x();
        a.y = m.y();
        a.z = m.z();
        a.halo = m.haloY();
        if (!a.init) {                 // first update: start the smoothed position right on target
            a.dx = a.x;
            a.dy = a.y;
            a.dz = a.z;
            a.dhalo = a.halo;
            a.init = true;
        }
    }

    public static void onColumn(GauntletNet.NullfallColumn m) {
        Column c = COLUMNS.get(m.playerId());
        long now = System.nanoTime();
        // A column entry is replaced only when none exists or a finished one is followed by a live
        // update, so a late duplicate "done" message never restarts the flash or resets the start
        // time.
        if (c == null || c.done && !m.done()) {
            c = new Column();
            c.start = now;
            // The seed is fixed per column and reseeds the light-line pattern in drawColumn, so
            // the jagged lines stay stable between reseeds instead of changing every frame.
            c.seed = now ^ m.playerId();
            // The smoothed front starts at the halo height, so the carving front visibly descends
            // from the top rather than jumping to the current front.
            c.shown = m.haloY();
            COLUMNS.put(m.playerId(), c);
            // a new column flashes the screen, stronger the closer it is
            LocalPlayer p = Minecraft.m_91087_().f_91074_;
            if (p != null) {
                double d = Math.sqrt(Math.pow(p.m_20185_() - m.x(), 2) + Math.pow(p.m_20189_() - m.z(), 2));
                // Flash strength falls off with horizontal distance. For radius 4, a player at the
                // centre gets 1.0 after the clamp, a player 12 blocks away gets 1.3 - 12/20 = 0.7,
                // and beyond 26 blocks it reaches 0.
                float k = (float) Mth.m_14008_(1.3 - d / (m.radius() * 5.0), 0.0, 1.0);
                if (k > 0.02f) {
                    flash = Math.max(flash, k);
                    flashStart = now;
                }
            }
        }
        c.x = m.x();
        c.z = m.z();
        c.radius = m.radius();
        c.top = m.top();
        c.front = m.front();
        c.bottom = m.bottom();
        c.haloY = m.haloY();
        // The first "done" pins the front to the bottom and stamps doneAt. Later "done" messages
        // leave doneAt alone, so the fade-out clock in camera and render is not restarted.
        if (m.done() && !c.done) {
            c.done = true;
            c.doneAt = now;
            c.front = m.bottom();
        }
    }

    /** data holds packed (x, y, z, blockStateId) quadruples. */
    public static void onDebris(GauntletNet.NullfallDebris m) {
        Column c = COLUMNS.get(m.playerId());
        if (c == null) return;
        int[] d = m.data();
        long now = System.nanoTime();
        // The guard i + 3 < d.length drops a trailing partial quadruple instead of reading past
        // the end.
        for (int i = 0; i + 3 < d.length; i += 4) {
            // The cap is enforced before the air check, so an air entry can still evict the oldest
            // fragment without adding a new one.
            if (FRAGS.size() >= MAX_FRAGS) FRAGS.remove(0);
            BlockState st = Block.m_49803_(d[i + 3]);
            if (st.m_60795_()) continue;
            Frag f = new Frag();
            f.st = st;
            f.sx = d[i] + 0.5;
            f.sy = d[i + 1] + 0.5;
            f.sz = d[i + 2] + 0.5;
            f.cx = c.x;
            f.cz = c.z;
            // target: a random point around the halo
            float ang = RND.m_188501_() * 6.2831855f;
            float rr = c.radius * (0.35f + RND.m_188501_() * 0.6f);
            f.tx = c.x + Mth.m_14089_(ang) * rr;
            f.ty = c.haloY + (RND.m_188501_() - 0.5f) * 1.2f;
            f.tz = c.z + Mth.m_14031_(ang) * rr;
            double dist = Math.abs(f.ty - f.sy);
            // Flight time grows with vertical distance: 1.3s plus 1s per 45 blocks, clamped to
            // 1.3..3.2s, then up to 0.5s of jitter. For example, a 90-block climb gives 3.2s
            // before jitter.
            f.life = (float) Mth.m_14008_(1.3 + dist / 45.0, 1.3, 3.2) + RND.m_188501_() * 0.5f;
            f.scale = 0.35f + RND.m_188501_() * 0.4f;
            f.ax = RND.m_188501_() * 2f - 1f;
            f.ay = RND.m_188501_() * 2f - 1f;
            f.az = RND.m_188501_() * 2f - 1f;
            f.swirl = (RND.m_188501_() - 0.5f) * 2.4f;
            // Backdating a start by up to 0.1s means some fragments begin mid-flight. drawFrags
            // also skips any with u < 0, so a start is never drawn before it happens.
            f.start = now - (long) (RND.m_188501_() * 1e8);   // stagger the starts slightly
            FRAGS.add(f);
        }
    }

    static float chargeTime(int id) {
        Long s = CHARGING.get(id);
        // Returns -1 when the player is not charging. Callers treat a negative value as "use the
        // release state instead".
        return s == null ? -1f : (System.nanoTime() - s) / 1e9f;
    }
    /**
     * The default of 3 seconds applies only when no charge message has arrived for this id.
     */
    static float cast(int id) { return CAST.getOrDefault(id, 3f); }

    static float releasedTime(int id) {
        Long s = RELEASED.get(id);
        if (s == null) return -1f;
        float t = (System.nanoTime() - s) / 1e9f;
        // Reading the release clock also expires it. Once HOLD_AFTER has passed, the entry is
        // removed and the animation settled, so every caller that polls this clock ends the hold.
        if (t >= HOLD_AFTER) { RELEASED.remove(id); SnapAnimation.settle(id); return -1f; }
        return t;
    }

    // Phase curves. While charging they track the charge; after release they hold at 1 until the
    // hold ends.
    static float openP(int id) {
        float t = chargeTime(id);
        if (t < 0) return releasedTime(id) >= 0 ? 1f : 0f;
        // The opening uses the first 30% of the cast. With a 3s cast, the hand is fully open at
        // 0.9s.
        return Mth.m_14036_(t / (OPEN_END * cast(id)), 0f, 1f);
    }
    /** Held side-turn (palm up): 1 while held after release. */
    static float turnP(int id) {
        float t = chargeTime(id);
        if (t < 0) return releasedTime(id) >= 0 ? 1f : 0f;
        float T = cast(id);
        // With a 3s cast, the turn runs from 0.9s to 1.35s.
        return Mth.m_14036_((t - OPEN_END * T) / ((TURN_END - OPEN_END) * T), 0f, 1f);
    }
    /** The curl at the end of the charge: 1 after release. */
    static float closeP(int id) {
        float t = chargeTime(id);
        if (t < 0) return releasedTime(id) >= 0 ? 1f : 0f;
        float T = cast(id);
        float c = Mth.m_14036_((t - TURN_END * T) / ((1f - TURN_END) * T), 0f, 1f);
        // Without a valid aim the curl is capped lower, so the hand stays more relaxed.
        Aim a = AIMS.get(id);
        // A valid aim caps the curl at 0.97, and any other status caps it at 0.86. Because of
        // this, closeP never reaches 1 while charging, even though it reads 1 after release.
        if (a != null && a.status == 1) c = Math.min(c, 0.97f);
        else c = Math.min(c, 0.86f);
        return c;
    }

    /**
     * Arm-raise amount (0..1): 0 = at rest, 1 = fully held out. Rises with the opening while
     * charging, holds after release, then eases back to rest before the hold ends.
     */
    static float raise(int id) {
        float t = chargeTime(id);
        // smooth() clamps its input, so a long charge holds the arm at 1.
        if (t >= 0) return smooth(t / (OPEN_END * cast(id)));           // opening → held-out
        float r = releasedTime(id);
        if (r < 0) return 0f;                                            // at rest
        final float HOLD = 1.55f;
        if (r < HOLD) return 1f;
        // The ease-out runs 1.55s to 2.0s, ending exactly at HOLD_AFTER, so the arm is back at
        // rest when the hold expires.
        return 1f - smooth((r - HOLD) / 0.45f);                          // then ease out to rest
    }

    /** {openness 0..1, curl 0..1} for a casting player, held through the release hold. Null if not casting. */
    public static float[] fingers(int id) {
        if (CHARGING.containsKey(id)) {
            float c = closeP(id);
            return new float[]{openP(id), c};
        }
        if (releasedTime(id) >= 0) return new float[]{1f, 1f};
        return null;
    }

    public static boolean isRaised(int id) { return CHARGING.containsKey(id) || releasedTime(id) >= 0; }
    /** Lifted-and-held: charging OR in the post-release hold. */
    public static boolean active(int id) { return isRaised(id); }
    public static boolean isCharging(int id) { return CHARGING.containsKey(id); }
    /** True while THIS client's local player is casting. */
    public static boolean localActive() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p != null && active(p.m_19879_());
    }

    public static float eyeGlow(int id) {
        if (CHARGING.containsKey(id)) {
            float o = openP(id), tu = turnP(id), c = closeP(id);
            float flicker = 0.06f * Mth.m_14031_(chargeTime(id) * 30f) * tu;
            return 0.25f + 0.35f * o + 0.9f * smooth(tu) + 0.45f * c + flicker;
        }
        float r = releasedTime(id);                   // held bright for a second, then fade
        if (r < 0) return 0f;
        // The glow is held at 2.0 for the first second, then falls linearly to 0 at 2s, which
        // matches the end of the hold.
        return r < 1f ? 2.0f : Math.max(0f, 2.0f * (1f - (r - 1f) / 1f));
    }
    public static float crackGlow(int id) {
        if (CHARGING.containsKey(id)) return 0.15f * turnP(id) + 0.55f * closeP(id);
        float r = releasedTime(id);                   // hot at release, fade over the hold
        return r < 0 ? 0f : Math.max(0f, 0.9f * (1f - r / HOLD_AFTER));
    }

    /**
     * Bone-local arm/hand pose offsets for a casting player, scaled by {@link #raise}: the hand
     * turns palm-up with {@link #turnP} and tightens with {@link #closeP}, with a small tremor and
     * a short kick right after release.
     *
     * @return true and writes {@code out[0..5]} when Nullfall is driving the pose this frame.
     */
    public static boolean handPose(int id, float[] out) {
        float a = raise(id);
        if (a <= 0f) return false;
        float b = smooth(turnP(id));     // turn-up amount
        float c = closeP(id);            // curl amount

        out[0] = (-0.04f - 0.07f * b) * a;
        out[1] = ( 0.09f + 0.04f * b) * a;
        out[2] = (-0.06f - 0.05f * b + 0.035f * c) * a;
        out[3] = 180.0f * b * a;             // palm-up roll
        out[4] = (-8.0f + 16.0f * b - 4.0f * c) * a;
        out[5] = 0f;

        // Small tremor: follows the charge clock while charging, fainter after release.
        float t = CHARGING.containsKey(id) ? chargeTime(id) : ((System.nanoTime() % 100_000_000_000L) / 1e9f);
        float tr = (0.0015f + 0.005f * c) * (CHARGING.containsKey(id) ? 1f : 0.3f);
        out[0] += Mth.m_14031_(t * 63f) * tr;
        out[1] += Mth.m_14031_(t * 71f + 1.0f) * tr;
        out[5] += Mth.m_14031_(t * 57f) * 1.6f * c * a;

        // A short kick in the first 0.3s after release.
        float r = releasedTime(id);
        if (r >= 0 && r < 0.3f) {
            // A half-sine over 0.3s goes 0 → 1 → 0, so the kick starts and ends without a jump.
            float k = Mth.m_14031_((float) Math.PI * r / 0.3f);
            out[1] -= 0.025f * k;
            out[2] -= 0.04f * k;
            out[4] += 7f * k;
        }
        return true;
    }

    // ---------- client-player movement ----------
    // While raised, gravity is off and the vertical velocity steers the player toward
    // floatBase + lift each tick; horizontal motion is damped.
    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.START) return;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // With no local player, the base is forgotten, so the next cast recaptures the ground.
        if (p == null) { floatBase = Double.NaN; return; }
        int id = p.m_19879_();

        if (!isRaised(id)) {                       // not casting: restore real gravity, forget the base
            // Gravity is restored only when a base was captured, so this tick does not switch
            // gravity off for players that never floated.
            if (!Double.isNaN(floatBase)) { floatBase = Double.NaN; p.m_20242_(false); }
            return;
        }
        // The base is captured once per cast. Later ticks steer toward it, not toward the current
        // Y, which would ratchet upward.
        if (Double.isNaN(floatBase)) floatBase = p.m_20186_();   // capture the ground at cast start

        // Target height above the ground: ramps up with the open, settles back down late in the
        // hold. Tiny idle bob.
        float lift = FLOAT_HEIGHT * smooth(openP(id));
        float r = releasedTime(id);
        // The lift settles from 1.4s to 1.9s after release, before the pose hold ends at 2s.
        if (r > 1.4f) lift *= (1f - smooth((r - 1.4f) / 0.5f));   // settle back down over the hold
        double bob = Math.sin(p.f_19797_ * 0.12) * 0.04 * lift;
        double target = floatBase + lift + bob;

        Vec3 v = p.m_20184_();
        double dy = target - p.m_20186_();
        p.m_20242_(true);
        // Vertical speed closes a quarter of the gap each tick, so the player approaches the
        // target exponentially without overshooting. Horizontal speed keeps 60% per tick.
        p.m_20334_(v.f_82479_ * 0.6, dy * 0.25, v.f_82481_ * 0.6);   // climb smoothly to the float height
        // Clearing fall distance each tick stops the float from building up fall damage.
        p.f_19789_ = 0f;
    }

    // ---------- camera shake ----------

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;
        float a = 0f;
        float t = (System.nanoTime() % 100_000_000_000L) / 1e9f;
        // While you're casting, the shake builds with the turn and the curl.
        if (CHARGING.containsKey(p.m_19879_())) {
            a = 0.05f + 0.15f * turnP(p.m_19879_()) + 0.45f * closeP(p.m_19879_());
        }
        // Per column: fades with distance, peaks right after the column starts, and fades out
        // after it is done.
        long now = System.nanoTime();
        for (Column col : COLUMNS.values()) {
            double d = Math.sqrt(Math.pow(p.m_20185_() - col.x, 2) + Math.pow(p.m_20189_() - col.z, 2));
            // The shake reaches out to 1.1 × 6 × radius blocks. At the centre, near is clamped to
            // 1.
            float near = (float) Mth.m_14008_(1.1 - d / (col.radius * 6.0), 0.0, 1.0);
            float elapsed = (now - col.start) / 1e9f;
            float life = col.done ? Math.max(0f, 1f - ((now - col.doneAt) / 1e9f) / 1.2f) : 1f;
            // Each column adds a kick of up to 2.1 at start that decays toward a 0.3 floor. Only
            // the strongest source counts, not the sum.
            a = Math.max(a, near * life * (0.3f + 1.8f * (float) Math.exp(-elapsed * 2.5f)));
        }
        if (a <= 0.005f) return;
        e.setPitch(e.getPitch() + Mth.m_14031_(t * 58f) * a * 1.4f);
        e.setYaw(e.getYaw() + Mth.m_14031_(t * 49f + 1.3f) * a * 1.1f);
        e.setRoll(e.getRoll() + Mth.m_14031_(t * 41f) * a * 0.9f);
    }

    /**
     * Darkens the whole screen while someone nearby is charging (fully for your own cast, scaled by
     * distance for others), then draws the fading flash on top.
     */
    @SubscribeEvent
    public static void dim(RenderGuiEvent.Pre e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return;
        float dark = 0f;
        for (Map.Entry<Integer, Long> en : CHARGING.entrySet()) {
            Entity holder = mc.f_91073_.m_6815_(en.getKey());
            if (holder == null) continue;
            // Your own cast darkens fully. Others darken at most 70%, fading out at 32 blocks.
            float near = holder == p ? 1f : (float) Mth.m_14008_(1.0 - holder.m_20270_(p) / 32.0, 0.0, 1.0) * 0.7f;
            dark = Math.max(dark, (0.12f * turnP(en.getKey())
                                 + 0.33f * closeP(en.getKey())) * near);
        }
        int w = e.getWindow().m_85445_(), h = e.getWindow().m_85446_();
        if (dark > 0.005f) {
            // The darkness is packed into the alpha byte. dark stays below 0.45, so the shift
            // cannot overflow into the sign bit.
            e.getGuiGraphics().m_280509_(0, 0, w, h, ((int) (dark * 255) << 24) | 0x05040a);
        }
        // The flash: a whole-frame whiteout fading over 0.4s.
        if (flash > 0f) {
            float age = (System.nanoTime() - flashStart) / 1e9f;
            float a = flash * Math.max(0f, 1f - age / 0.4f) * 0.55f;
            // A spent flash is zeroed here, so later frames skip the age computation.
            if (a <= 0.003f) flash = 0f;
            else e.getGuiGraphics().m_280509_(0, 0, w, h, ((int) (a * 255) << 24) | 0xFFFFFF);
        }
    }

    // ---------- the WORLD cast ----------

    /** Where a cast aims (from the server), plus the smoothed drawn position. */
    static final class Aim { double x, y, z, dx, dy, dz, halo, dhalo; int status; boolean init; }

    /** A column being carved (from the server). */
    static final class Column {
        double x, z;
        int radius;
        int top, front, bottom, haloY;
        boolean done;
        float shown;    // smoothed excavation front
        long start, doneAt;
        long seed;
    }

    /** One flung block (client-only visual). */
    static final class Frag {
        BlockState st;
        double sx, sy, sz, tx, ty, tz, cx, cz;
        float life, scale, ax, ay, az, swirl;
        long start;
    }

    /**
     * The casting arm: held out ahead at about head pitch, blended in by {@link #raise}, with a
     * slight tremor while the hand curls. Mirrored per side.
     */
    public static final HumanoidModel.ArmPose ARM = HumanoidModel.ArmPose.create(
            "TALDERO_NULLFALL", false, (model, entity, arm) -> {
        float r = raise(entity.m_19879_());
        if (r <= 0f) return;
        ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
        float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
        float tr = 0f;
        float c = closeP(entity.m_19879_());
        if (c > 0f) tr = Mth.m_14031_(entity.f_19797_ * 2.7f) * 0.03f * c;   // tremor while curling
        // Pitch follows the head, rotated a quarter turn forward and lowered slightly. Blending by
        // raise() keeps vanilla pose at 0 and the full target at 1.
        float target = model.f_102808_.f_104203_ - (float) Math.PI / 2f - 0.12f + tr; // out ahead, slightly below level
        part.f_104203_ = Mth.m_14179_(r, part.f_104203_, target);
        part.f_104204_ = Mth.m_14179_(r, part.f_104204_, model.f_102808_.f_104204_ - 0.10f * side); // ahead, just off-centre
        part.f_104205_ = Mth.m_14179_(r, part.f_104205_, 0f);                      // never cocked out to the side
    });

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (AIMS.isEmpty() && COLUMNS.isEmpty() && FRAGS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the world drops all visual state, so entities from the old level are never
        // drawn.
        if (mc.f_91073_ == null) { AIMS.clear(); COLUMNS.clear(); FRAGS.clear(); return; }
        Camera cam = e.getCamera();
        Vec3 cp = cam.m_90583_();
        PoseStack ps = e.getPoseStack();
        float pt = e.getPartialTick();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float time = (System.nanoTime() % 100_000_000_000L) / 1e9f;

        // -- the cast, pinned in the world while charging --
        for (Map.Entry<Integer, Aim> en : AIMS.entrySet()) {
            int id = en.getKey();
            Aim a = en.getValue();
            if (a.status == 0 || !a.init) continue;
            // The aim is kept but not drawn after the charge ends. onState removes it on release
            // or cancel.
            if (!CHARGING.containsKey(id)) continue; // the cast ended — no ghost circle
            // The drawn position closes 25% of the gap to the server aim each frame, and the halo
            // height closes 20%.
            a.dx += (a.x - a.dx) * 0.25; a.dy += (a.y - a.dy) * 0.25; a.dz += (a.z - a.dz) * 0.25;
            a.dhalo += (a.halo - a.dhalo) * 0.2;
            Entity holder = mc.f_91073_.m_6815_(id);
            drawCast(ps, buffers, id, a, holder, cp, pt, time, mc);
        }

        // -- the carving columns --
        long now = System.nanoTime();
        Iterator<Column> ci = COLUMNS.values().iterator();
        while (ci.hasNext()) {
            Column col = ci.next();
            // A finished column fades over 1.8s and is removed when fully faded.
            float fade = col.done ? 1f - ((now - col.doneAt) / 1e9f) / 1.8f : 1f;
            if (fade <= 0f) { ci.remove(); continue; }
            col.shown += (col.front - col.shown) * 0.12f;
            drawColumn(ps, buffers, col, fade, time, cp, now);
        }

        // -- the flung debris --
        drawFrags(ps, buffers, cam.m_252775_(), cam.m_253028_(), cp, now, mc);
        // Ending the batch flushes the custom render types drawn this stage.
        buffers.m_109911_();
    }

    // ---------- cast + column ----------

    private static void drawCast(PoseStack ps, MultiBufferSource buffers, int id, Aim a,
                                 Entity holder, Vec3 cp, float pt, float time, Minecraft mc) {
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        float R = RADIUS.getOrDefault(id, 16);
        float o = openP(id);            // hand opening → zone opening
        float tu = smooth(turnP(id));   // turn → stronger ring + beams
        float c = closeP(id);           // curl → halo lift
        boolean bad = a.status != 1;    // no valid target: tint red
        int cr = 255, cg = bad ? 70 : 255, cb = bad ? 70 : 255;

        // Coordinates are camera-relative. The 0.05 lift keeps the disc above the ground surface.
        float gx = (float) (a.dx - cp.f_82479_), gy = (float) (a.dy - cp.f_82480_) + 0.05f, gz = (float) (a.dz - cp.f_82481_);
        float hy = (float) (a.dhalo - cp.f_82480_);
        VertexConsumer dark = buffers.m_6299_(RenderType.m_110473_(VoidFracture.VOID_TEX));
        // The dark disc fades in as the zone opens.
        int fillA = (int) ((25 + 45 * tu) * o);
        disc(dark, m, nm, gx, gy, gz, R, 6, 4, 10, fillA);
        // Ring + dashed inner ring: strengthen with the turn, then dim as the hand curls.
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        int ringA = (int) ((90 + 120 * tu) * o * (1f - 0.5f * c));
        ring(light, m, gx, gy + 0.01f, gz, R, 0.10f, cr, cg, cb, ringA, 96, 0f, false);
        ring(light, m, gx, gy + 0.012f, gz, R * 0.93f, 0.05f, cr, cg, cb, ringA / 2, 72, time * 0.35f, true);

        // The dark HALO: once the curl begins it rises out of the disc toward the target height.
        if (c > 0) {
            float s = smooth(c);
            float ry = Mth.m_14179_(s, gy, hy);
            drawHalo(buffers, m, nm, gx, ry, gz, R, s, time, 1f, cr, cg, cb);
        }

        // Beams from the casting hand to the rim and the centre.
        if (tu > 0 && holder instanceof LivingEntity le) {
            Vec3 hand = handPos(le, pt, mc);
            float hx = (float) (hand.f_82479_ - cp.f_82479_), hyy = (float) (hand.f_82480_ - cp.f_82480_), hz = (float) (hand.f_82481_ - cp.f_82481_);
            float ty = c > 0 ? Mth.m_14179_(smooth(c), gy, hy) : gy;
            int beamA = (int) (70 * tu * (1f - 0.5f * c));
            int n = 10;
            for (int i = 0; i < n; i++) {
                float ang = i * 6.2831855f / n + time * 0.5f;
                beam(light, m, hx, hyy, hz, gx + Mth.m_14089_(ang) * R, ty, gz + Mth.m_14031_(ang) * R,
                        0.025f, cr, cg, cb, beamA);
            }
            beam(light, m, hx, hyy, hz, gx, ty, gz, 0.05f, cr, cg, cb, (int) (beamA * 1.4f)); // spine at the heart
        }
    }

    /** Approximate world position of the entity's main hand. */
    static Vec3 handPos(LivingEntity le, float pt, Minecraft mc) {
        Vec3 eye = le.m_20299_(pt);
        Vec3 look = le.m_20252_(pt);
        // right axis on the ground plane
        Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_);
        double len = right.m_82553_();
        // When looking straight up or down, the ground-plane right axis vanishes, so +X is used
        // instead of dividing by near-zero.
        right = len < 1e-4 ? new Vec3(1, 0, 0) : right.m_82490_(1 / len);
        float side = le.m_5737_() == HumanoidArm.RIGHT ? 1f : -1f;
        boolean fp = le == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
        double fwd = fp ? 0.55 : 0.85;   // closer in when first person
        double rs = fp ? 0.30 : 0.38;
        double down = fp ? 0.18 : 0.25;
        return eye.m_82549_(look.m_82490_(fwd)).m_82549_(right.m_82490_(rs * side)).m_82520_(0, -down, 0);
    }

    /**
     * Draw a dark HALO (a donut with a standing band) at centre (cx, cy, cz). s scales it: 0 = a thin
     * flat ring, 1 = the full halo with its band. fade scales opacity. Used by both the cast and the
     * columns.
     */
    private static void drawHalo(MultiBufferSource buffers, Matrix4f m, Matrix3f nm,
                                 float cx, float cy, float cz, float R, float s, float time, float fade,
                                 int cr, int cg, int cb) {
        int seg = 72;
        // At s = 0 the band is R*0.97..R. At s = 1 it is R*0.78..R*1.06.
        float rin = R * Mth.m_14179_(s, 0.97f, 0.78f);       // thin when flat, wider when full
        float rout = R * Mth.m_14179_(s, 1.0f, 1.06f);
        int da = (int) (215 * s * fade);
        float bh = 1.4f * s;                             // band height (collapses to nothing when flat)
        VertexConsumer dark = buffers.m_6299_(RenderType.m_110473_(VoidFracture.VOID_TEX));
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg, a1 = 6.2831855f * (i + 1) / seg;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0), c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            quadD(dark, m, nm, cx + c0 * rin, cy, cz + s0 * rin, cx + c0 * rout, cy, cz + s0 * rout,
                    cx + c1 * rout, cy, cz + s1 * rout, cx + c1 * rin, cy, cz + s1 * rin, 3, 2, 6, da);
            if (bh > 0.02f) {
                quadD(dark, m, nm, cx + c0 * rout, cy - bh * 0.5f, cz + s0 * rout,
                        cx + c1 * rout, cy - bh * 0.5f, cz + s1 * rout,
                        cx + c1 * rout, cy + bh * 0.5f, cz + s1 * rout,
                        cx + c0 * rout, cy + bh * 0.5f, cz + s0 * rout, 3, 2, 6, (int) (da * 0.85f));
            }
        }
        // glowing rim trimming both edges + faint rotating spokes
        int la = (int) (235 * fade * Mth.m_14179_(s, 0.6f, 1.0f));
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        ring(light, m, cx, cy + 0.02f, cz, rin, 0.16f, cr, cg, cb, la, seg, 0f, false);
        ring(light, m, cx, cy + 0.02f, cz, rout, 0.10f, cr, cg, cb, (int) (la * s), seg, 0f, false);
        if (s > 0.2f) {
            float spin = time * 0.8f;
            int ticks = 36;
            for (int i = 0; i < ticks; i++) {
                float a = i * 6.2831855f / ticks + spin;
                float r0 = rin + (rout - rin) * 0.2f, r1 = rin + (rout - rin) * 0.75f;
                float pxa = -Mth.m_14031_(a) * 0.05f, pza = Mth.m_14089_(a) * 0.05f;
                quad2(light, m, cx + Mth.m_14089_(a) * r0 - pxa, cy + 0.03f, cz + Mth.m_14031_(a) * r0 - pza,
                        cx + Mth.m_14089_(a) * r0 + pxa, cy + 0.03f, cz + Mth.m_14031_(a) * r0 + pza,
                        cx + Mth.m_14089_(a) * r1 + pxa, cy + 0.03f, cz + Mth.m_14031_(a) * r1 + pza,
                        cx + Mth.m_14089_(a) * r1 - pxa, cy + 0.03f, cz + Mth.m_14031_(a) * r1 - pza, cr, cg, cb, (int) (la * 0.6f * s));
            }
        }
    }

    private static void disc(VertexConsumer vc, Matrix4f m, Matrix3f nm,
                             float cx, float cy, float cz, float r, int cr, int cg, int cb, int al) {
        if (al <= 0) return;
        int seg = 64;
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg, a1 = 6.2831855f * (i + 1) / seg;
            quadD(vc, m, nm, cx, cy, cz,
                    cx + Mth.m_14089_(a0) * r, cy, cz + Mth.m_14031_(a0) * r,
                    cx + Mth.m_14089_(a1) * r, cy, cz + Mth.m_14031_(a1) * r,
                    cx, cy, cz, cr, cg, cb, al);
        }
    }

    static void ring(VertexConsumer vc, Matrix4f m, float cx, float cy, float cz, float r, float w,
                     int cr, int cg, int cb, int al, int seg, float spin, boolean dashed) {
        if (al <= 0) return;
        // Dashed rings draw every other segment.
        for (int i = 0; i < seg; i += dashed ? 2 : 1) {
            float a0 = 6.2831855f * i / seg + spin, a1 = 6.2831855f * (i + 1) / seg + spin;
            float r0 = r - w * 0.5f, r1 = r + w * 0.5f;
            quad2(vc, m, cx + Mth.m_14089_(a0) * r0, cy, cz + Mth.m_14031_(a0) * r0,
                    cx + Mth.m_14089_(a0) * r1, cy, cz + Mth.m_14031_(a0) * r1,
                    cx + Mth.m_14089_(a1) * r1, cy, cz + Mth.m_14031_(a1) * r1,
                    cx + Mth.m_14089_(a1) * r0, cy, cz + Mth.m_14031_(a1) * r0, cr, cg, cb, al);
        }
    }

    /** A constant-width quad strip from a→b, widened sideways to the view direction. */
    static void beam(VertexConsumer vc, Matrix4f m, float ax, float ay, float az,
                     float bx, float by, float bz, float w, int cr, int cg, int cb, int al) {
        if (al <= 0) return;
        Vector3f d = new Vector3f(bx - ax, by - ay, bz - az);
        Vector3f mid = new Vector3f((ax + bx) * 0.5f, (ay + by) * 0.5f, (az + bz) * 0.5f);
        // The beam is widened along the cross product of its direction and its camera-relative
        // midpoint, so it faces the viewer. A degenerate result skips drawing.
        Vector3f p = d.cross(mid, new Vector3f());
        if (p.lengthSquared() < 1e-8f) return;
        p.normalize(w);
        quad2(vc, m, ax - p.x, ay - p.y, az - p.z, ax + p.x, ay + p.y, az + p.z,
                bx + p.x, by + p.y, bz + p.z, bx - p.x, by - p.y, bz - p.z, cr, cg, cb, al);
    }

    /** Position+colour quad emitted in both windings, so it shows from either side. */
    static void quad2(VertexConsumer vc, Matrix4f m, float ax, float ay, float az, float bx, float by,
                      float bz, float cx, float cy, float cz, float dx, float dy, float dz,
                      int r, int g, int b, int al) {
        // Each quad is emitted twice with reversed winding, so back-face culling still shows one
        // side.
        vc.m_252986_(m, ax, ay, az).m_6122_(r, g, b, al).m_5752_();
        vc.m_252986_(m, bx, by, bz).m_6122_(r, g, b, al).m_5752_();
        vc.m_252986_(m, cx, cy, cz).m_6122_(r, g, b, al).m_5752_();
        vc.m_252986_(m, dx, dy, dz).m_6122_(r, g, b, al).m_5752_();
        vc.m_252986_(m, dx, dy, dz).m_6122_(r, g, b, al).m_5752_();
        vc.m_252986_(m, cx, cy, cz).m_6122_(r, g, b, al).m_5752_();
        vc.m_252986_(m, bx, by, bz).m_6122_(r, g, b, al).m_5752_();
        vc.m_252986_(m, ax, ay, az).m_6122_(r, g, b, al).m_5752_();
    }

    /** Double-sided quad in the full entity vertex format (the dark discs must read from both faces). */
    private static void quadD(VertexConsumer vc, Matrix4f m, Matrix3f nm,
                              float ax, float ay, float az, float bx, float by, float bz,
                              float cx, float cy, float cz, float dx, float dy, float dz,
                              int r, int g, int b, int al) {
        v(vc, m, nm, ax, ay, az, r, g, b, al); v(vc, m, nm, bx, by, bz, r, g, b, al);
        v(vc, m, nm, cx, cy, cz, r, g, b, al); v(vc, m, nm, dx, dy, dz, r, g, b, al);
        v(vc, m, nm, dx, dy, dz, r, g, b, al); v(vc, m, nm, cx, cy, cz, r, g, b, al);
        v(vc, m, nm, bx, by, bz, r, g, b, al); v(vc, m, nm, ax, ay, az, r, g, b, al);
    }

    private static void v(VertexConsumer vc, Matrix4f m, Matrix3f nm, float x, float y, float z,
                          int r, int g, int b, int a) {
        // Full-bright packed light keeps the dark surfaces unaffected by world lighting.
        vc.m_252986_(m, x, y, z).m_6122_(r, g, b, a).m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(nm, 0f, 1f, 0f).m_5752_();
    }

    private static void drawColumn(PoseStack ps, MultiBufferSource buffers, Column col, float fade,
                                   float time, Vec3 cp, long now) {
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        float cx = (float) (col.x - cp.f_82479_), cz = (float) (col.z - cp.f_82481_);
        float top = (float) (col.haloY - cp.f_82480_);
        float front = (float) (col.shown - cp.f_82480_);
        float r = col.radius + 0.5f;
        int seg = 64;
        float age = (now - col.start) / 1e9f;

        // The halo at the column top: a slow breathing pulse plus a quick swell when the column starts.
        float pulse = 1f + 0.04f * Mth.m_14031_(time * 3f) + 0.25f * (float) Math.exp(-age * 4f);
        drawHalo(buffers, m, nm, cx, top, cz, col.radius * pulse, 1f, time, fade, 255, 255, 255);

        // Dark wall from the halo down to the carving front, fading toward the bottom.
        VertexConsumer dark = buffers.m_6299_(RenderType.m_110473_(VoidFracture.VOID_TEX));
        int wa = (int) (120 * fade);
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg, a1 = 6.2831855f * (i + 1) / seg;
            float x0 = cx + Mth.m_14089_(a0) * r, z0 = cz + Mth.m_14031_(a0) * r;
            float x1 = cx + Mth.m_14089_(a1) * r, z1 = cz + Mth.m_14031_(a1) * r;
            v(dark, m, nm, x0, top, z0, 6, 5, 12, wa); v(dark, m, nm, x1, top, z1, 6, 5, 12, wa);
            v(dark, m, nm, x1, front, z1, 6, 5, 12, wa / 3); v(dark, m, nm, x0, front, z0, 6, 5, 12, wa / 3);
            v(dark, m, nm, x0, front, z0, 6, 5, 12, wa / 3); v(dark, m, nm, x1, front, z1, 6, 5, 12, wa / 3);
            v(dark, m, nm, x1, top, z1, 6, 5, 12, wa); v(dark, m, nm, x0, top, z0, 6, 5, 12, wa);
        }

        // Jagged light lines running down the wall from the top to the carving front. The random
        // source is reseeded from the column seed every 0.08s, so the lines stay put between reseeds.
        RandomSource rnd = RandomSource.m_216335_(col.seed + (long) (time / 0.08f));
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        int lines = 18;
        for (int k = 0; k < lines; k++) {
            float a = k * 6.2831855f / lines + time * 0.15f + rnd.m_188501_() * 0.1f;
            float y = top, ang = a;
            int la = (int) (230 * fade * (0.5f + 0.5f * rnd.m_188501_()));
            float rr = r * (k % 3 == 0 ? 0.6f : 0.99f); // most on the rim, every third further in
            // Each line walks down in 1.5 to 4 block steps and is clamped at the front, so the
            // loop always ends.
            while (y > front) {
                float ny = Math.max(front, y - (1.5f + rnd.m_188501_() * 2.5f));
                float na = ang + (rnd.m_188501_() - 0.5f) * 0.08f;
                float x0 = cx + Mth.m_14089_(ang) * rr, z0 = cz + Mth.m_14031_(ang) * rr;
                float x1 = cx + Mth.m_14089_(na) * rr, z1 = cz + Mth.m_14031_(na) * rr;
                float sx = -Mth.m_14031_(ang) * 0.06f, sz = Mth.m_14089_(ang) * 0.06f; // line half-width
                quad2(light, m, x0 - sx, y, z0 - sz, x0 + sx, y, z0 + sz, x1 + sx, ny, z1 + sz,
                        x1 - sx, ny, z1 - sz, 255, 255, 255, la);
                y = ny;
                ang = na;
            }
        }

        // While carving, a bright band marks the excavation front; it goes once the column is done.
        if (!col.done) {
            int fa = (int) (240 * fade);
            for (int i = 0; i < seg; i++) {
                float a0 = 6.2831855f * i / seg, a1 = 6.2831855f * (i + 1) / seg;
                float x0 = cx + Mth.m_14089_(a0) * r, z0 = cz + Mth.m_14031_(a0) * r;
                float x1 = cx + Mth.m_14089_(a1) * r, z1 = cz + Mth.m_14031_(a1) * r;
                quad2(light, m, x0, front + 0.6f, z0, x1, front + 0.6f, z1, x1, front, z1, x0, front, z0,
                        255, 255, 255, fa);
                // a flat inner rim so the front reads even looking straight down
                quad2(light, m, cx + Mth.m_14089_(a0) * (r - 1.2f), front, cz + Mth.m_14031_(a0) * (r - 1.2f),
                        x0, front, z0, x1, front, z1,
                        cx + Mth.m_14089_(a1) * (r - 1.2f), front, cz + Mth.m_14031_(a1) * (r - 1.2f),
                        255, 255, 255, fa / 2);
            }
        }
    }

    // ---------- the flung debris ----------

    private static void drawFrags(PoseStack ps, MultiBufferSource buffers, Vector3f left, Vector3f up, Vec3 cp,
                                  long now, Minecraft mc) {
        if (FRAGS.isEmpty()) return;
        BlockRenderDispatcher br = mc.m_91289_();
        // spark field: [x, y, z, size, bright] in camera-relative space, flushed as quads below
        List<float[]> sparks = new ArrayList<>();
        Iterator<Frag> it = FRAGS.iterator();
        while (it.hasNext()) {
            Frag f = it.next();
            float u = ((now - f.start) / 1e9f) / f.life;
            // Expired fragments are removed while iterating, which is safe through the iterator.
            if (u >= 1f) { it.remove(); continue; }
            if (u < 0) continue;
            // Cubic ease-in-out from the source block to the target near the halo.
            float e = u < 0.5f ? (4f * u * u * u) : (1f - (float) Math.pow(-2f * u + 2f, 3) / 2f);
            double ox = Mth.m_14139_(e, f.sx, f.tx) - f.cx, oz = Mth.m_14139_(e, f.sz, f.tz) - f.cz;
            double rot = f.swirl * e;                          // swirl around the column centre
            double rx = ox * Math.cos(rot) - oz * Math.sin(rot), rz = ox * Math.sin(rot) + oz * Math.cos(rot);
            double x = f.cx + rx, y = Mth.m_14139_(e, f.sy, f.ty), z = f.cz + rz;
            // Full size until 72% of the life, then shrink away.
            float sc = f.scale * (u < 0.72f ? 1f : 1f - smooth((u - 0.72f) / 0.28f));
            // trailing spark late in the flight (camera-relative here, flushed below)
            if (u > 0.6f) sparks.add(new float[]{(float) (x - cp.f_82479_), (float) (y - cp.f_82480_), (float) (z - cp.f_82481_),
                    f.scale * 1.4f, smooth((u - 0.6f) / 0.4f) * (1f - smooth((u - 0.9f) / 0.1f))});
            if (sc <= 0.01f) continue;

            ps.m_85836_();
            ps.m_85837_(x - cp.f_82479_, y - cp.f_82480_, z - cp.f_82481_);
            float spin = u * f.life * 3f;
            ps.m_252781_(Axis.f_252529_.m_252961_(f.ax * spin));
            ps.m_252781_(Axis.f_252436_.m_252961_(f.ay * spin));
            ps.m_252781_(Axis.f_252403_.m_252961_(f.az * spin));
            ps.m_85841_(sc, sc, sc);
            // Centres the unit block on the pivot, so scale and spin act about its middle.
            ps.m_85837_(-0.5, -0.5, -0.5);
            br.m_110912_(f.st, ps, buffers, LightTexture.m_109885_(11, 15), OverlayTexture.f_118083_);
            ps.m_85849_();
        }
        if (sparks.isEmpty()) return;
        Matrix4f m2 = ps.m_85850_().m_252922_();
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        for (float[] s : sparks) {
            float h = s[3] * 0.5f;
            int al = (int) (220 * s[4]);
            if (al <= 0) continue;
            // camera-facing quad
            float lx = left.x() * h, ly = left.y() * h, lz = left.z() * h;
            float ux = up.x() * h, uy = up.y() * h, uz = up.z() * h;
            quad2(light, m2, s[0] + lx + ux, s[1] + ly + uy, s[2] + lz + uz,
                    s[0] - lx + ux, s[1] - ly + uy, s[2] - lz + uz,
                    s[0] - lx - ux, s[1] - ly - uy, s[2] - lz - uz,
                    s[0] + lx - ux, s[1] + ly - uy, s[2] + lz - uz, 255, 255, 255, al);
        }
    }
}
