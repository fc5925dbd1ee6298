package com.taldero.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Procedural sway for the Gauntlet's hand pose, partly faded while the snap plays:
 *
 *  • LOOK SWAY: mouse turning swings the gauntlet off-axis through a damped
 *    spring, with a sprint-smoothed walk bob and sprint lean underneath.
 *  • AIR: a spring on the vertical offset that dips with falls and kicks on
 *    landing.
 *  • IDLE LIFE: slow sinusoidal drift so the hand never holds frozen.
 *
 * On top come the grasp reach, the inspect spin and the Rift, Nullfall and
 * Ascendance hand poses. All state advances on render frames, keyed off
 * wall-clock time.
 */
public final class HandSway {
    // degrees of sway per degree turned, and the sway cap
    static final float LOOK_GAIN = 0.25f, LOOK_MAX = 9f;
    /**
     * Stiffness 40 with damping 8 is underdamped, since 8 is less than 2·√40 ≈ 12.6, so the sway
     * overshoots a little and rings before it settles.
     */
    static final float LOOK_STIFF = 40f, LOOK_DAMP = 8f,
            BOB_POS = 1.3f, BOB_ROT = 26f, SPRINT_RATE = 5f;
    /**
     * Damping 12 is below 2·√70 ≈ 16.7, so a landing kick bounces a little before settling.
     */
    static final float AIR_STIFF = 70f, AIR_DAMP = 12f; // air spring (rate in 1/s²)

    private static long lastNs = -1;
    private static float lastYaw, lastPitch;
    /**
     * sy/vy hold yaw sway and its velocity, and sp/vp hold pitch sway and its velocity, all in
     * degrees.
     */
    private static float sy, vy, sp, vp;   // look spring
    // air spring: vertical hand offset for jumps, falls and landings
    private static float ay, vay;
    private static boolean wasOnGround = true;
    private static float lastVy, sprint, move;
    private static float snapFade = 1f, time; // time drives the idle drift
    private static float reach;

    private HandSway() {}

    private static float approach(float cur, float target, float rate, float dt) {
        // This is frame-rate independent exponential smoothing: each frame closes a fraction
        // 1−e^(−rate·dt) of the gap. At rate 6 and dt 0.05 that is about 26%.
        return cur + (target - cur) * (1f - (float) Math.exp(-rate * dt));
    }

    private static void update(LocalPlayer p, float pt) {
        long now = System.nanoTime();
        float yaw = p.getViewYRot(pt), pitch = p.getViewXRot(pt);
        // A gap of more than 0.5 s re-seeds the reference angles, so a pause or a loading stall
        // does not turn into one huge turn impulse.
        if (lastNs < 0 || now - lastNs > 500_000_000L) { // first frame / stalled
            lastNs = now;
            lastYaw = yaw; lastPitch = pitch;
            return;
        }
        float dt = (now - lastNs) / 1e9f;
        // apply runs once per hand, so a second call in the same frame must not advance the
        // springs again.
        if (dt < 0.0005f) return; // sub-frame re-call
        // The step is capped at 50 ms because explicit Euler on these stiff springs could blow up
        // on long frames.
        dt = Math.min(dt, 0.05f);
        lastNs = now;
        time += dt;

        // look sway: spring toward camera motion (the hand trails the camera)
        float dYaw = Mth.wrapDegrees(yaw - lastYaw);
        // Pitch is not wrapped because it stays within ±90°, while yaw wraps at ±180° and needs
        // wrapDegrees to avoid a 360° jump.
        float dPitch = pitch - lastPitch;
        lastYaw = yaw; lastPitch = pitch;
        // The impulse is applied before the spring step and clamped, so a fast flick tops out at
        // 9° of sway; turning 40° gives 10°, capped to 9°.
        sy = Mth.clamp(sy - dYaw * LOOK_GAIN, -LOOK_MAX, LOOK_MAX);
        sp = Mth.clamp(sp - dPitch * LOOK_GAIN, -LOOK_MAX, LOOK_MAX);
        // Semi-implicit Euler: velocity is updated first, then position uses the new velocity,
        // which keeps the spring stable at these step sizes.
        vy += (-LOOK_STIFF * sy - LOOK_DAMP * vy) * dt; sy += vy * dt;
        vp += (-LOOK_STIFF * sp - LOOK_DAMP * vp) * dt; sp += vp * dt;

        // sprint blend: eases in/out so bob weight and forward lean never pop
        // when sprint toggles
        sprint = approach(sprint, p.isSprinting() ? 1f : 0f, SPRINT_RATE, dt);

        // walk amount (drives the idle↔walk crossfade): interpolated like the
        // bobbing itself, then smoothed so the idle drift eases back in when
        // motion stops
        float speed = Mth.lerp(pt, p.oBob, p.bob);
        // A view bob of 0.1 or more counts as full walking, since 0.1·10 = 1 before the clamp.
        move = approach(move, Mth.clamp(speed * 10f, 0f, 1f), 6f, dt);

        boolean g = p.onGround();
        float vyNow = (float) p.getDeltaMovement().y;
        // air target: on the ground none; in the air the hand trails the
        // vertical speed, clamped
        float target = g ? 0f : Mth.clamp(-vyNow * 0.14f, -0.07f, 0.07f);
        // landing: kick the spring down by the last fall speed
        if (g && !wasOnGround) vay -= Math.min(Math.abs(lastVy), 1.2f) * 0.7f;
        // This is the same semi-implicit spring; the landing kick above sets velocity only, so the
        // dip comes in smoothly.
        vay += (AIR_STIFF * (target - ay) - AIR_DAMP * vay) * dt; ay += vay * dt;
        wasOnGround = g;
        lastVy = vyNow;

        // snap owns the gauntlet near-fully while it plays
        snapFade = approach(snapFade, SnapAnimation.isPlaying() ? 0.25f : 1f, 8f, dt);

        // inspect: sample the showcase spin, blend it in over everything else
        float it = SnapAnimation.inspectTime();
        // A negative inspect time means no spin, so the last sampled pose is kept while the blend
        // fades it out.
        if (it >= 0) sampleInspect(it);
        inspectBlend = approach(inspectBlend, it >= 0 ? 1f : 0f, 9f, dt);

        // grasp: blend toward the reach-out target while a mob is gripped
        // or the hurl is in flight
        reach = approach(reach, GraspClient.localHolding() || GraspClient.localFlinging()
                ? 1f : 0f, 6.5f, dt);
    }

    /**
     * Offset and rotate the Gauntlet's pose by the current sway; {@code left}
     * mirrors it for the left hand.
     */
    public static void apply(PoseStack ps, boolean left) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return; // no player

        // Partial tick is used for interpolation, and the same value feeds update and the bob so
        // they stay in step.
        float pt = mc.getFrameTime();
        update(p, pt);

        float side = left ? -1f : 1f;

        // walk bob: a sine phase over the walk distance, weighted by the
        // interpolated view bob
        float wd = p.walkDist + (p.walkDist - p.walkDistO) * pt; // global cycle
        // The phase advances π per block walked, so the sine completes one left–right cycle every
        // two blocks.
        float ph = wd * (float) Math.PI;
        float bobAmt = Mth.lerp(pt, p.oBob, p.bob)
                * (1f + 0.6f * sprint) * snapFade; // sprint amplifies the bob
        float bx = Mth.sin(ph) * bobAmt * BOB_POS * 0.5f;
        float by = -Math.abs(Mth.cos(ph)) * bobAmt * BOB_POS * 0.6f;
        float bRoll = Mth.sin(ph) * bobAmt * BOB_ROT;
        float bPitch = Math.abs(Mth.cos(ph - 0.2f)) * bobAmt * BOB_ROT * 0.6f;

        // idle drift: keeps the hand alive on a quiet screen, fades as you move
        float idle = (1f - move) * snapFade;
        float iy = Mth.sin(time * 1.4f) * 0.01f * idle;
        float iPitch = Mth.sin(time * 0.7f) * 1.2f * idle;
        float iYaw = Mth.sin(time * 0.45f + 1f) * 0.8f * idle;

        // the look sway eases down while the snap plays
        float lookFade = 0.5f + 0.5f * snapFade;

        float yawDeg = sy * lookFade + iYaw;
        float pitchDeg = sp * lookFade + bPitch + iPitch + sprint * 14f;
        // Roll follows the yaw sway, so the hand banks into the turn.
        float rollDeg = sy * 0.6f * lookFade + bRoll + sprint * 9f; // face the turn
        float tx = bx + side * (sy * 0.006f * lookFade) - sprint * 0.09f * side;
        float ty = by + iy + ay - sp * 0.005f * lookFade - sprint * 0.11f; // duck when fast
        float tz = sprint * 0.05f; // sprint offset

        // grasp: the hand reaches forward, turned ~180° so the gauntlet faces away
        float re = reach * reach * (3f - 2f * reach); // smoothstep ease
        yawDeg += 180f * re;
        tx += -0.10f * re * side;
        ty += 0.05f * re;
        tz += -0.06f * re;

        // admiration spin, blended in over the sway
        if (inspectBlend > 0.001f) {
            tx += inspectPose[0] * inspectBlend * side;
            ty += inspectPose[1] * inspectBlend;
            tz += inspectPose[2] * inspectBlend;
            yawDeg += inspectPose[3] * inspectBlend;
            pitchDeg += inspectPose[4] * inspectBlend;
            rollDeg += inspectPose[5] * inspectBlend;
        }

        // nullfall: the hand pose while casting
        // handPose fills the scratch array and returns false when no pose applies, in which case
        // the array is not read.
        if (NullfallClient.handPose(p.getId(), nullfallPose)) {
            tx += nullfallPose[0] * side;
            ty += nullfallPose[1];
            tz += nullfallPose[2];
            yawDeg += nullfallPose[3];
            pitchDeg += nullfallPose[4];
            // Translate-x is mirrored through side here and yaw and roll by the final rotation,
            // so the left hand mirrors the pose, while y, z and pitch stay the same for both hands.
            rollDeg += nullfallPose[5];
        }
        // ascendance: the hand pose in flight
        if (AscendanceClient.handPose(p.getId(), ascendPose)) {
            tx += ascendPose[0] * side;
            ty += ascendPose[1];
            tz += ascendPose[2];
            yawDeg += ascendPose[3];
            pitchDeg += ascendPose[4];
            rollDeg += ascendPose[5];
        }
        // riftfall: the arm track samples only while this player's cast runs
        // (a negative time otherwise)
        float rt = RiftClient.time(p.getId());
        if (rt >= 0f) {
            RiftClient.handPose(rt, riftPose);
            tx += riftPose[0] * side;
            ty += riftPose[1];
            tz += riftPose[2];
            yawDeg += riftPose[3];
            pitchDeg += riftPose[4];
            rollDeg += riftPose[5];
        }
        // hurl impulse: a slam forward, a nudge up and the wrist dipping,
        // following the fling curve
        float fc = GraspClient.flingCurve(p.getId());
        tz += -0.16f * fc;
        ty += 0.03f * fc;
        pitchDeg += 9f * fc;

        // rotate the hand about the middle of its item-space bounds
        Matrix4f m = ps.last().pose();
        // The centre of the unit item cube is taken into the current pose space, so rotation turns
        // the item in place instead of swinging it about the origin.
        Vector3f pivot = m.transformPosition(new Vector3f(0.5f, 0.5f, 0.5f));
        Matrix4f s = new Matrix4f()
                .translate(pivot.x + tx, pivot.y + ty, pivot.z + tz)
                .rotateY((float) Math.toRadians(yawDeg * side))
                .rotateX((float) Math.toRadians(-pitchDeg))
                .rotateZ((float) Math.toRadians(-rollDeg * side))
                .translate(-pivot.x, -pivot.y, -pivot.z);
        // Premultiplying applies the sway after the existing pose, in the pose's output space.
        m.set(new Matrix4f(s).mul(m));              // rotate about the pivot, THEN place it
        Matrix3f n = ps.last().normal();            // normals get the same transform
        // The normal matrix only picks up the rotation; the translation parts of s have no effect
        // on a 3×3 matrix.
        n.set(new Matrix3f(s).mul(n));
    }

    /**
     * Keyframes of the admiration spin, sampled Catmull-Rom; six channels
     * matching {@link #apply} (translate xyz, yaw, pitch, roll).
     */
    // {t, tx, ty, tz, yaw, pitch, roll} — one long gentle crank
    private static final float[][] INSPECT_KEYS = {
            { 0.00f, 0.00f, 0.00f, 0.00f,   0f,   0f,   0f },
            { 0.45f,-0.12f, 0.06f,-0.04f,  14f, -8f, -10f },
            { 0.95f,-0.16f, 0.08f,-0.06f, -90f,-12f,  16f },
            { 1.40f,-0.17f, 0.07f,-0.06f,-162f, -6f,  10f },
            { 1.90f,-0.15f, 0.09f,-0.05f,-176f, 10f,  -8f },
            { 2.35f,-0.14f, 0.06f,-0.04f, -64f,  4f, -14f },
            { 2.75f,-0.08f, 0.03f,-0.02f,   8f, -4f,   4f },
            { 3.20f, 0.00f, 0.00f, 0.00f,   0f,   0f,   0f },
    };
    private static final float[] inspectPose = new float[6];
    private static float inspectBlend;
    // scratch buffers for the Rift, Nullfall and Ascendance hand poses
    private static final float[] riftPose = new float[6];
    private static final float[] nullfallPose = new float[6];
    private static final float[] ascendPose = new float[6];

    /** Catmull-Rom sample of the spin at time {@code t} (clamped to the ends). */
    private static void sampleInspect(float t) {
        float[][] k = INSPECT_KEYS;
        int i = 0;
        while (i < k.length - 2 && t > k[i + 1][0]) i++;
        float t0 = k[i][0], t1 = k[i + 1][0];
        float u = Mth.clamp((t - t0) / (t1 - t0), 0f, 1f);
        // End keys are repeated as phantom neighbours, so the curve has no out-of-range index at
        // either end.
        float[] p0 = k[Math.max(i - 1, 0)], p1 = k[i], p2 = k[i + 1], p3 = k[Math.min(i + 2, k.length - 1)];
        float u2 = u * u, u3 = u2 * u;
        for (int c = 0; c < 6; c++) {
            float a = p0[c + 1], b = p1[c + 1], cc = p2[c + 1], d = p3[c + 1];
            // This is the uniform Catmull-Rom basis: it passes through b at u=0 and cc at u=1.
            // Uneven key spacing is ignored, so speed can change at keys.
            inspectPose[c] = 0.5f * ((2f * b) + (-a + cc) * u
                    + (2f * a - 5f * b + 4f * cc - d) * u2
                    + (-a + 3f * b - 3f * cc + d) * u3);
        }
    }
}
