/*
 * Tracks each entity's Ascendance phases on the client and turns the time since each phase began
 * into pose, glow, camera, overlay and world effects. onState records System.nanoTime start stamps
 * in CHARGING, RELEASING and PEAKS, and membership in ACTIVE. The chargeT, releaseT and peakT
 * readers turn those stamps into seconds and remove an entry once its window has passed, so
 * reading a timer also expires it. The event handlers use these timings: the client tick lifts the
 * local player during the charge, the player tick steers in air, and the camera, gui and render
 * handlers add shake, dimming, the flash, light strands and rings. All state is static and shared
 * across handlers, and WAVES and flash are filled only by the peak branch of onState.
 */
package com.taldero.client;

import com.taldero.Ascendance;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client side of Ascendance: the charge arm pose, eye and crack glow, the float while charging, the peak flash and
 * shockwave rings, and the air steering while ascended.
 */
@Mod.EventBusSubscriber(modid = "taldero", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AscendanceClient {

    /**
     * Timings in seconds. CHARGE closes the charge window in chargeT. PEAK is the point inside it
     * where the whiteout ends and the float stops. RELEASE closes the release window in releaseT
     * and sets the half-sine period in handPose.
     */
    static final float CHARGE = 5.0f;
    static final float PEAK = 3.6f;
    static final float RELEASE = 1.5f;
    /** eye-glow level held while ascended */
    static final float STEADY_EYE = 1.15f;
    /**
     * Crack-glow level held while ascended; the release fades it linearly to zero over 1.2 s.
     */
    static final float STEADY_CRACK = 0.2f;

    /**
     * Start stamps in nanoTime, keyed by id. An entry is dropped by its reader once its window has
     * passed, or by a clear state.
     */
    private static final Map<Integer, Long> CHARGING = new HashMap<>();
    private static final Map<Integer, Long> RELEASING = new HashMap<>();
    private static final Map<Integer, Long> PEAKS = new HashMap<>();
    /**
     * Ids that reached the peak and have not been cleared; they get the steady eye and crack glow
     * after the timers run out.
     */
    private static final Set<Integer> ACTIVE = new HashSet<>();
    /**
     * Each wave's start nanoTime is stored as a double beside its position; render drops the wave
     * after 1.1 s.
     */
    private static final List<double[]> WAVES = new ArrayList<>(); // x,y,z,start

    /** Y the local player's charge float rises from */
    private static double floatBase = Double.NaN;
    /**
     * Set once clientTick has called m_20242_(true), so the flag is switched back off exactly once
     * when the float ends.
     */
    private static boolean floating;
    /** white screen flash strength, set at the peak */
    private static float flash;
    /**
     * nanoTime of the last flash trigger; gui fades the flash linearly over 0.55 s from here.
     */
    private static long flashStart;

    /** arm pose raising the arm toward the face while charging */
    public static final HumanoidModel.ArmPose ARM = HumanoidModel.ArmPose.create("TALDERO_ASCEND", false, (model, entity, arm) -> {
        // raise is 0 outside the charge, so the pose leaves the model untouched then.
        float raise = AscendanceClient.armRaise(entity.m_19879_());
        if (raise <= 0.0f) return;
        // Each rotation is blended toward a fixed target with raise as the weight. The left arm
        // mirrors the signs of the second and third targets.
        ModelPart part = arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_;
        float side = arm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        part.f_104203_ = Mth.m_14179_(raise, part.f_104203_, -1.95f);
        part.f_104204_ = Mth.m_14179_(raise, part.f_104204_, -0.55f * side);
        part.f_104205_ = Mth.m_14179_(raise, part.f_104205_, 0.100f * side);
    });

    private AscendanceClient() {}

    /** smoothstep */
    static float smooth(float u) {
        // The clamp gives flat 0 before a ramp and flat 1 after it. For example, u = 0.5 gives
        // 0.25 * 2 = 0.5, and u = 0.25 gives 0.0625 * 2.5 ≈ 0.156.
        u = Mth.m_14036_(u, 0.0f, 1.0f);
        return u * u * (3.0f - 2.0f * u);
    }

    /* ---------------- state: 1 = charge, 2 = peak, 3 = release, anything else = clear ---------------- */

    public static void onState(int id, int state, boolean instant) {
        // The states work as follows. Charge sets a fresh start and cancels any release. Peak
        // marks the id ascended and, unless instant, starts the peak timer, a wave and the flash.
        // Release swaps the charge for a release. Any other value clears all per-id timers.
        long now = System.nanoTime();
        Minecraft mc = Minecraft.m_91087_();
        if (state == 1) {
            CHARGING.put(id, now);
            RELEASING.remove(id);
            SnapAnimation.ascendChargeFor(id);
        } else if (state == 2) {
            ACTIVE.add(id);
            // An instant peak only sets ACTIVE, with no peak timer, camera shake, wave or flash.
            if (instant) {
                return;
            }
            PEAKS.put(id, now);
            // A peak with no charge on record backdates the charge start by PEAK seconds. chargeT
            // then reads about 3.6, so the post-peak glow and pose still play.
            if (!CHARGING.containsKey(id)) {
                CHARGING.put(id, now - (long) (PEAK * 1e9));
            }
            if (mc.f_91073_ != null) {
                Entity en = mc.f_91073_.m_6815_(id);
                if (en != null) {
                    // The wave keeps the entity's position at this moment and does not follow it
                    // afterwards.
                    WAVES.add(new double[]{en.m_20185_(), en.m_20186_(), en.m_20189_(), now});
                }
                // white flash, full strength for the ascending player, fading with distance for others
                LocalPlayer p = mc.f_91074_;
                if (p != null && en != null) {
                    // Other players get 0.6 times a linear falloff of the m_20270_ value over 24.
                    // At 12 that is 0.5 * 0.6 = 0.3; at 24 or more it is 0, and the 0.02 threshold
                    // skips it. Math.max keeps a stronger flash that is already showing, while
                    // flashStart restarts its fade.
                    float k = p == en ? 1.0f
                            : (float) Mth.m_14008_(1.0 - p.m_20270_(en) / 24.0, 0.0, 1.0) * 0.6f;
                    if (k > 0.02f) {
                        flash = Math.max(flash, k);
                        flashStart = now;
                    }
                }
            }
        } else if (state == 3) {
            RELEASING.put(id, now);
            CHARGING.remove(id);
            SnapAnimation.ascendReleaseFor(id);
        } else {
            // Only an interrupted charge calls settle. WAVES and flash are not touched here and
            // expire by time.
            boolean wasCharging = CHARGING.remove(id) != null;
            RELEASING.remove(id);
            ACTIVE.remove(id);
            PEAKS.remove(id);
            if (wasCharging) {
                SnapAnimation.settle(id);
            }
        }
    }

    /**
     * Returns seconds since the charge start, or -1 if there is none. Once CHARGE is reached the
     * entry is removed here, which also ends busy and the float.
     */
    static float chargeT(int id) {
        Long s = CHARGING.get(id);
        if (s == null) return -1;
        float t = (float) (System.nanoTime() - s) / 1e9f;
        if (t >= CHARGE) {
            CHARGING.remove(id);
            return -1;
        }
        return t;
    }

    /**
     * Same scheme as chargeT, with the window closing at RELEASE.
     */
    static float releaseT(int id) {
        Long s = RELEASING.get(id);
        if (s == null) return -1;
        float t = (float) (System.nanoTime() - s) / 1e9f;
        if (t >= RELEASE) {
            RELEASING.remove(id);
            return -1;
        }
        return t;
    }

    /**
     * The peak timer lives 3 s. The camera's 1.7 * e^(-3t) shake falls below its 0.005 cutoff at
     * about 1.94 s, well inside that window.
     */
    static float peakT(int id) {
        Long s = PEAKS.get(id);
        if (s == null) return -1;
        float t = (float) (System.nanoTime() - s) / 1e9f;
        if (t > 3.0f) {
            PEAKS.remove(id);
            return -1;
        }
        return t;
    }

    public static boolean isActive(int id) {
        return ACTIVE.contains(id);
    }

    public static boolean busy(int id) {
        // Both readers run, so calling this also expires finished entries.
        return chargeT(id) >= 0 || releaseT(id) >= 0;
    }

    public static boolean localBusy() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p != null && busy(p.m_19879_());
    }

    /** whether the local player is ascended */
    public static boolean localActive() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Also counts ids in Ascendance.CLIENT_IDS, the same set that gates airControl.
        return p != null && (ACTIVE.contains(p.m_19879_()) || Ascendance.CLIENT_IDS.contains(p.m_19879_()));
    }

    /** 0..1 "in frame" for the face: raise over 1.4s, hold until ~3.9s, ease out by 5 */
    static float faceBlend(float c) {
        // At c = 0.7, smooth(0.5) = 0.5 is multiplied by 1, giving 0.5. At c = 4.45 the result is
        // 1 * (1 - smooth(0.5)) = 0.5. It reaches 0 at c = 5.0, which is CHARGE.
        return smooth(c / 1.4f) * (1.0f - smooth((c - 3.9f) / 1.1f));
    }

    public static float armRaise(int id) {
        float c = chargeT(id);
        return c < 0.0f ? 0.0f : faceBlend(c);
    }

    /** eye emissive — climbs through the charge, spikes at the peak, then holds a steady glow while ascended */
    public static float eyeGlow(int id) {
        float c = chargeT(id);
        // The charge is piecewise. The glow rises linearly from 0.25 to 0.6 by 1.4 s, then from
        // 0.6 to 1.1 by 2.6 s. It then eases up to 2.0 at PEAK with a fast ±0.1 flicker.
        if (c >= 0.0f) {
            if (c < 1.4f) return 0.25f + 0.35f * c / 1.4f;                       // focus
            if (c < 2.6f) return 0.6f + 0.5f * (c - 1.4f) / 1.2f;                // climb
            if (c < PEAK) {
                float u = smooth((c - 2.6f) / (PEAK - 2.6f));
                return 1.1f + 0.9f * u + 0.10f * Mth.m_14031_(c * 40.0f);        // whiteout
            }
            // After the peak, a 2.7 spike decays at rate 2.5 but never drops below STEADY_EYE. At
            // 0.4 s past the peak, 2.7 * e^-1 ≈ 0.99, so the steady 1.15 wins.
            return Math.max(STEADY_EYE, 2.7f * (float) Math.exp(-(c - PEAK) * 2.5f));
        }
        float r = releaseT(id);
        if (r >= 0.0f) {
            // Eases STEADY_EYE to zero over 1.3 s with a 15% flicker. releaseT runs until 1.5 s,
            // so the last 0.2 s yield 0.
            return Math.max(0.0f, STEADY_EYE * (1.0f - smooth(r / 1.3f)) * (0.85f + 0.15f * Mth.m_14031_(r * 30.0f)));
        }
        if (ACTIVE.contains(id)) {
            // The clock wraps every 100 s, which keeps the float seconds small for the slow ±0.06
            // pulse.
            return STEADY_EYE + 0.06f * Mth.m_14031_((System.nanoTime() % 100_000_000_000L) / 1e9f * 2.0f);
        }
        return 0.0f;
    }

    /** crack glow — dormant until the climb, white-hot at peak, hairline after */
    public static float crackGlow(int id) {
        float c = chargeT(id);
        if (c >= 0.0f) {
            if (c < 2.6f) return 0.0f;
            if (c < PEAK) return 0.25f * smooth((c - 2.6f) / (PEAK - 2.6f));
            // At the peak, a 1.9 burst decays at rate 1.8 while a hairline term eases up to 0.2
            // over 0.5 s. At c = PEAK the result is exactly 1.9.
            return 1.9f * (float) Math.exp(-(c - PEAK) * 1.8f) + 0.2f * smooth((c - PEAK) / 0.5f);
        }
        float r = releaseT(id);
        if (r >= 0.0f) {
            // max clamps the 1.2 to 1.5 s tail of the release, where the linear term turns
            // negative, to zero.
            return Math.max(0.0f, STEADY_CRACK * (1.0f - r / 1.2f));
        }
        if (ACTIVE.contains(id)) {
            return STEADY_CRACK + 0.05f * Mth.m_14031_((System.nanoTime() % 100_000_000_000L) / 1e9f * 1.3f);
        }
        return 0.0f;
    }

    /**
     * Fills out with six hand pose offsets during the charge and the release, with a tremble near the peak and a
     * short jolt just after it. Returns false when neither is running.
     */
    public static boolean handPose(int id, float[] out) {
        float c = chargeT(id);
        if (c >= 0.0f) {
            // Every base offset scales with faceBlend, so the hand tracks armRaise. out must have
            // at least six slots.
            float a = faceBlend(c);
            out[0] = -0.20f * a; out[1] = 0.13f * a; out[2] = 0.12f * a;
            out[3] = 0.0f; out[4] = -14.0f * a; out[5] = 8.0f * a;
            // ten ramps from 0 to 1 between 2.6 s and PEAK, then drops to 0. It drives a tremble
            // with a different frequency on each axis.
            float ten = (c >= 2.6f && c < PEAK) ? smooth((c - 2.6f) / (PEAK - 2.6f)) : 0.0f;
            float tr = 0.006f * ten;
            out[0] += Mth.m_14031_(c * 63.0f) * tr;
            out[1] += Mth.m_14031_(c * 71.0f + 1.0f) * tr;
            out[2] += 0.020f * ten;
            out[5] += Mth.m_14031_(c * 57.0f) * 2.0f * ten;
            // A half-sine jolt over 0.35 s starts 0.05 s before PEAK and is strongest at 3.725 s.
            if (c >= 3.55f && c < 3.9f) {
                float k = Mth.m_14031_(3.1415927f * (c - 3.55f) / 0.35f);
                out[2] -= 0.080f * k; out[1] += 0.030f * k; out[4] -= 6.0f * k;
            }
            return true;
        }
        float r = releaseT(id);
        if (r >= 0.0f) {
            // The release is a single half-sine over RELEASE seconds: 0 at both ends and full at
            // 0.75 s.
            float k = Mth.m_14031_(3.1415927f * r / RELEASE);
            out[0] = -0.05f * k; out[1] = 0.05f * k; out[2] = 0.04f * k;
            out[3] = 0.0f; out[4] = -6.0f * k; out[5] = 0.0f;
            out[0] += Mth.m_14031_(r * 61.0f) * 0.002f * k;
            return true;
        }
        return false;
    }

    /* ---------------- the float while charging ---------------- */

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Only the local player floats. With no player, floatBase is cleared, so the next float
        // takes a fresh base height.
        if (event.phase != TickEvent.Phase.START) return;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) {
            floatBase = Double.NaN;
            floating = false;
            return;
        }
        float c = chargeT(p.m_19879_());
        // Outside 0 to PEAK, a float that was on gets m_20242_(false), unless
        // NullfallClient.isRaised still reports the player.
        if (c < 0.0f || c >= PEAK) {
            floatBase = Double.NaN;
            if (floating) {
                floating = false;
                if (!NullfallClient.isRaised(p.m_19879_())) p.m_20242_(false);
            }
            return;
        }
        // Before 1.8 s the base follows the current Y every tick, so the rise starts from wherever
        // the player is at 1.8 s. A NaN base found mid-charge is taken once from the current Y.
        if (c < 1.8f || Double.isNaN(floatBase)) {
            floatBase = p.m_20186_();
            if (c < 1.8f) return;
        }
        floating = true;
        // rise 0.6 blocks between 1.8s and 3.0s, with a slight bob
        double target = floatBase + 0.6 * smooth((c - 1.8f) / 1.2f) + Math.sin(c * 4.0f) * 0.03;
        Vec3 v = p.m_20184_();
        p.m_20242_(true);
        // damp horizontal drift and ease the height toward the target
        p.m_20334_(v.f_82479_ * 0.5, (target - p.m_20186_()) * 0.25, v.f_82481_ * 0.5);
        p.f_19789_ = 0F;
    }

    @SubscribeEvent
    public static void airControl(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || !event.player.m_9236_().f_46443_) return;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || event.player != p || !Ascendance.CLIENT_IDS.contains(p.m_19879_())) return;
        // only touch plain free air movement
        if (p.m_20096_() || p.m_150110_().f_35935_ || p.m_20069_() || p.m_20077_() || p.m_6147_()
                || p.m_21255_() || p.m_20068_() || p.m_20159_()) return;
        Vec3 v = p.m_20184_();
        // The two input values are normalised below, so diagonal input does not steer faster.
        float sx = p.f_20900_, sz = p.f_20902_;
        double len = Math.sqrt(sx * sx + sz * sz);
        double hx, hz;
        if (len < 0.01) {
            // no input: horizontal momentum bleeds off slowly
            hx = v.f_82479_ * 0.97;
            hz = v.f_82481_ * 0.97;
        } else {
            // steer toward the input direction at a cruise speed
            float sxn = (float) (sx / len), szn = (float) (sz / len);
            // Converts degrees to radians. The rotation then turns the input pair into world x and
            // z directions.
            float yr = p.m_146908_() * 0.017453292f;
            float sin = Mth.m_14031_(yr), cos = Mth.m_14089_(yr);
            double dx = sxn * cos - szn * sin;
            double dz = szn * cos + sxn * sin;
            double speed = p.m_21133_(Attributes.f_22279_) * 2.6;
            double cur = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
            // If speed is 0.26, a current speed of 0.1 becomes 0.26, 0.3 is kept, and 0.5 is
            // capped at 0.364.
            double target = Math.max(speed, Math.min(cur, speed * 1.4)); // keep existing speed up to 1.4x cruise
            // Moves 30% of the way to the target velocity each tick; vertical speed is passed
            // through unchanged.
            hx = Mth.m_14139_(0.30, v.f_82479_, dx * target);
            hz = Mth.m_14139_(0.30, v.f_82481_, dz * target);
        }
        p.m_20334_(hx, v.f_82480_, hz);
    }

    /* ---------------- the presentation ---------------- */

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        float a = 0.0f;
        // Seconds wrapped at 100 s drive the shake sines.
        float t = (System.nanoTime() % 100_000_000_000L) / 1e9f;
        float c = chargeT(p.m_19879_());
        // The shake builds to 0.25 through the last part of the charge, then the peak adds 1.7
        // decaying at rate 3, and the larger value wins. At 0.5 s after the peak, 1.7 * e^-1.5 ≈
        // 0.38.
        if (c >= 2.6f && c < PEAK) {
            a = 0.25f * smooth((c - 2.6f) / (PEAK - 2.6f));
        }
        float pk = peakT(p.m_19879_());
        if (pk >= 0.0f) {
            a = Math.max(a, 1.7f * (float) Math.exp(-pk * 3.0f));
        }
        if (a <= 0.005f) return;
        // Pitch, yaw and roll use separate frequencies and weights of 1.3, 1 and 0.8.
        event.setPitch(event.getPitch() + Mth.m_14031_(t * 58.0f) * a * 1.3f);
        event.setYaw(event.getYaw() + Mth.m_14031_(t * 49.0f + 1.3f) * a);
        event.setRoll(event.getRoll() + Mth.m_14031_(t * 41.0f) * a * 0.8f);
    }

    @SubscribeEvent
    public static void gui(RenderGuiEvent.Pre event) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();
        float c = chargeT(p.m_19879_());
        float dark = 0.0f;
        // Darkening starts at 1.4 s at 0.08 and rises to 0.32 at 3.6 s. It is packed as the alpha
        // byte over a near-black colour.
        if (c >= 1.4f && c < PEAK) {
            dark = 0.08f + 0.24f * smooth((c - 1.4f) / 2.2f);
        }
        if (dark > 0.005f) {
            event.getGuiGraphics().m_280509_(0, 0, w, h, ((int) (dark * 255) << 24) | 0x05040A);
        }
        if (flash > 0.0f) {
            float t = (System.nanoTime() - flashStart) / 1e9f;
            // The flash is scaled by 0.7, so a full-strength flash starts at alpha 178 and fades
            // linearly over 0.55 s.
            float decay = Math.max(0.0f, 1.0f - t / 0.55f);
            float a = decay * flash * 0.7f;
            if (a <= 0.003f) {
                // Zeroing flash stops overlay draws until the next peak sets it again.
                flash = 0.0f;
            } else {
                event.getGuiGraphics().m_280509_(0, 0, w, h, ((int) (a * 255) << 24) | 0xFFFFFF);
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Nothing is drawn when no charge or wave exists. A missing level also discards the waves.
        if (CHARGING.isEmpty() && WAVES.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            WAVES.clear();
            return;
        }
        Vec3 cp = event.getCamera().m_90583_();
        PoseStack ps = event.getPoseStack();
        // Geometry is given as offsets from the camera position cp, then transformed by this pose
        // matrix.
        Matrix4f m = ps.m_85850_().m_252922_();
        float pt = event.getPartialTick();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        float time = (System.nanoTime() % 100_000_000_000L) / 1e9f;

        // light strands streaming in toward the hand while the charge climbs
        for (Integer en : new ArrayList<>(CHARGING.keySet())) {
            float c = chargeT(en);
            if (c < 1.2f || c >= PEAK) continue;
            Entity ent = mc.f_91073_.m_6815_(en);
            if (!(ent instanceof LivingEntity le)) continue;
            // Strands fade in between 1.2 s and 2.8 s and disappear at PEAK.
            float inten = smooth((c - 1.2f) / 1.6f);
            Vec3 hand = NullfallClient.handPos(le, pt, mc);
            float hx = (float) (hand.f_82479_ - cp.f_82479_), hy = (float) (hand.f_82480_ - cp.f_82480_), hz = (float) (hand.f_82481_ - cp.f_82481_);
            int n = 16;
            for (int k = 0; k < n; k++) {
                // deterministic pseudo-random direction per strand
                float seed = k * 12.9898f;
                // Sine hashing of k gives each strand the same direction on every frame.
                float yaw = (Mth.m_14031_(seed) * 43758.55f) % 6.2831855f;
                float pitch = (Mth.m_14031_(seed * 1.7f) * 24634.63f) % 1.0f * 1.2f - 0.3f;
                // each strand runs on its own cycle
                float ph = (time * (0.7f + 0.03f * k) + k / (float) n) % 1.0f;
                float d0 = 3.8f * (1.0f - ph);
                float d1 = Math.max(0.0f, d0 - 0.9f);
                float dx = Mth.m_14089_(yaw) * Mth.m_14089_(pitch);
                float dy = Mth.m_14031_(pitch);
                float dz = Mth.m_14031_(yaw) * Mth.m_14089_(pitch);
                int al = (int) (190 * inten * Mth.m_14031_(3.1415927f * ph));
                NullfallClient.beam(light, m, hx + dx * d0, hy + dy * d0, hz + dz * d0, hx + dx * d1, hy + dy * d1, hz + dz * d1, 0.020f, 0xFF, 0xFF, 0xFF, al);
            }
        }

        // the shockwave — expands outward from where the player stood at the peak
        long now = System.nanoTime();
        Iterator<double[]> it = WAVES.iterator();
        while (it.hasNext()) {
            double[] w = it.next();
            float t = (now - (long) w[3]) / 1e9f;
            if (t > 1.1f) {
                it.remove();
                continue;
            }
            float u = t / 1.1f;
            // Ease-out cubic radius up to 16: at u = 0.5, 16 * (1 - 0.125) = 14. Alpha falls
            // linearly from 230 to 0.
            float r = 16.0f * (1.0f - (float) Math.pow(1.0f - u, 3.0)); // fast burst, then slowing
            int al = (int) (230 * (1.0f - u));
            float x = (float) (w[0] - cp.f_82479_), y = (float) (w[1] - cp.f_82480_), z = (float) (w[2] - cp.f_82481_);
            // three stacked rings so the blast reads from every angle
            NullfallClient.ring(light, m, x, y + 0.15f, z, r, 0.5f + 0.6f * (1 - u), 0xFF, 0xFF, 0xFF, al, 96, 0.0f, false);
            NullfallClient.ring(light, m, x, y + 1.1f, z, r * 0.6f, 0.25f, 0xFF, 0xFF, 0xFF, (int) (al * 0.7f), 72, 0.0f, false);
            NullfallClient.ring(light, m, x, y + 2.0f, z, r * 0.35f, 0.15f, 0xFF, 0xFF, 0xFF, (int) (al * 0.5f), 64, 0.0f, false);
        }
        // Flushes the shared light buffer once, after all strands and rings are queued.
        buffers.m_109912_(RenderType.m_110502_());
    }
}
