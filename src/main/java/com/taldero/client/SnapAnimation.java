package com.taldero.client;

import com.taldero.TaldeRo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Skeletal hand animation for the gauntlet. The exported animations ship
 * rest matrices, a parent tree and per-frame quaternions per bone; this class
 * plays clips per entity, blends between them and builds skinning matrices.
 */
public class SnapAnimation {

    public static String[] bones;
    // Id of the player whose model is being drawn, -1 when none (set by ClientSetup).
    public static int renderEntity = -1;
    static int[] parent;
    static float[][] rest, restInv, localRest;   // per-bone 4x4 row-major

    /** One animation: per-frame bone rotations and its frame rate. */
    static final class Clip {
        float fps;
        int frames;
        float[][][] quats;   // [frame][bone] = {w,x,y,z}
        /**
         * Length spans first to last frame, so a 31-frame clip at 30 fps lasts 1.0 s. A one-frame
         * clip has length 0 and ends on its first poll.
         */
        float length() { return (frames - 1) / fps; }
    }

    /** Per-entity animation state. {@link #from} is non-null while blending
     *  from a previous pose; {@link #blendStart} dates that blend. */
    static final class State {
        Clip clip;
        long start;
        float[][] from;
        long blendStart;
        float[][] last;   // last pose drawn, so a clip can ease from where it stood
    }

    /** Animation state by entity id. */
    private static final Map<Integer, State> STATES = new HashMap<>();
    /** Seconds over which one pose blends into the next. */
    static final float BLEND = 0.14f;

    // The snap clip; its first frame is the default pose.
    static Clip SNAP;
    // Grasp: its last frame is the pose held while holding something.
    static Clip GRASP;
    // Release: played when the hand lets go.
    static Clip RELEASE;
    // Fling: played when a throw is fired.
    static Clip FLING;
    // Inspect: the gauntlet turned to be looked at (local player only).
    static Clip INSPECT;
    // Riftfall strike.
    static Clip RIFT;

    // Nullfall: the opening and the closing of the hand, as two clips. While
    // charging, the pose is driven directly by the fingers value rather than
    // by playback time, so the clips are scrubbed.
    static Clip NOPEN, NCLOSE;
    // Ascend: the charge and the release.
    static Clip ACHARGE, ARELEASE;

    public static void start() {
        load();
        // startNs and soundDone drive the local sound timer and are separate from the per-entity
        // state that play() starts.
        startNs = System.nanoTime(); soundDone = false;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p != null) play(p.m_19879_(), SNAP);
    }

    /** Start the snap clip for a specific entity. */
    public static void startFor(int entityId) { load(); play(entityId, SNAP); }

    /** Start the grasp clip for an entity. */
    public static void graspFor(int entityId) { load(); play(entityId, GRASP); }

    /** Play the release on the entity that just let go. */
    public static void releaseFor(int entityId) { load(); play(entityId, RELEASE); }

    /** Play the fling arc for an entity (the moment a throw is fired). */
    public static void flingFor(int entityId) { load(); play(entityId, FLING); }

    /** Play the Riftfall strike. */
    public static void riftFor(int entityId) { load(); play(entityId, RIFT); }

    /** Play the Ascend charge. */
    public static void ascendChargeFor(int entityId) { load(); play(entityId, ACHARGE); }

    /** Play the Ascend release. */
    public static void ascendReleaseFor(int entityId) { load(); play(entityId, ARELEASE); }

    /** Start a blend from an entity's last drawn pose, so the pose eases from
     *  where it currently is. No-op when the entity has no state or no pose yet. */
    public static void settle(int entityId) {
        State s = STATES.get(entityId);
        if (s != null && s.last != null) { s.from = copy(s.last); s.blendStart = System.nanoTime(); }
    }

    /** Play the Inspect clip on the local player and start its clock. */
    public static void inspect() {
        load();
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        play(p.m_19879_(), INSPECT);
        inspectStart = System.nanoTime();
    }

    private static long inspectStart = -1L;
    /** Length of the Inspect animation, seconds. */
    public static final float INSPECT_LENGTH = 3.2f;

    /** How far through the Inspect animation we are, or -1 if it isn't playing. */
    public static float inspectTime() {
        if (inspectStart < 0) return -1f;
        float t = (System.nanoTime() - inspectStart) / 1e9f;
        // Expiry is detected lazily here, and the clock is reset on the first read past the end.
        if (t >= INSPECT_LENGTH) { inspectStart = -1L; return -1f; }
        return t;
    }

    /** Core glow for the local player during Inspect: a sin² pulse between
     *  1 s and 2.5 s into the animation, 0 otherwise and for other entities. */
    public static float inspectGlow(int entityId) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || entityId != p.m_19879_()) return 0f;
        float t = inspectTime();
        if (t < 1.0f || t > 2.5f) return 0f;
        // u maps 1 s..2.5 s onto 0..1. The sin² curve peaks at 0.55 at 1.75 s and is 0 at both
        // ends.
        float u = (t - 1.0f) / 1.5f;
        return 0.55f * (float) Math.pow(Math.sin(Math.PI * u), 2.0);
    }

    static void play(int id, Clip clip) {
        // The Inspect clock belongs to the local player: any other clip on
        // the local player's arm stops it.
        if (clip != INSPECT) {
            LocalPlayer lp = Minecraft.m_91087_().f_91074_;
            // Inspect timing is global, so any other clip played on the local player's id ends the
            // glow and inspectTime.
            if (lp != null && lp.m_19879_() == id) inspectStart = -1L;
        }
        State s = STATES.computeIfAbsent(id, k -> new State());
        long now = System.nanoTime();
        // Capture where the arm stood so the new clip eases in rather than cutting.
        if (s.last != null) { s.from = copy(s.last); s.blendStart = now; }
        s.clip = clip;
        s.start = now;
    }

    // Client-side trigger for the snap sound, timed to the impact frame.
    private static long startNs = -1L;   // System.nanoTime() at snap start, -1 = not playing
    static final float SOUND_AT = 0.689f;  // seconds into the snap
    private static boolean soundDone = true;

    public static void pollSound() {
        // Drop the timer once the snap clip is fully done.
        if (startNs >= 0 && SNAP != null) {
            float age = (System.nanoTime() - startNs) / 1e9f;
            // The timer is cleared once the whole snap clip has elapsed, so isPlaying turns false
            // even if the sound already fired.
            if (age >= SNAP.length()) startNs = -1;
        }
        // soundDone is reset only by start(), so each local snap plays its sound at most once.
        if (soundDone || startNs < 0) return;
        float age = (System.nanoTime() - startNs) / 1e9f;
        if (age < SOUND_AT) return;
        soundDone = true;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p != null && mc.f_91073_ != null)
            mc.f_91073_.m_7785_(p.m_20185_(), p.m_20188_(), p.m_20189_(),
                TaldeRo.SNAP_SOUND.get(), SoundSource.PLAYERS, 1f, 1f, false);
    }

    /** True while the local snap is playing. */
    public static boolean isPlaying() { return startNs >= 0; }

    // ---- loading -----------------------------------------------------------

    static void load() {
        // bones is assigned only after the rest data is filled, so it serves as the "loaded" flag.
        // If a clip file then fails to load, bones stays set and later calls skip loading.
        if (bones != null) return;
        try (InputStream in = SnapAnimation.class.getResourceAsStream(
                "/assets/taldero/gauntlet/snap_animation.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in,
                StandardCharsets.UTF_8)).getAsJsonObject();

            // Bones + parent tree + rest matrices.
            JsonObject boneMap = root.getAsJsonObject("bones");
            String[] names = boneMap.keySet().toArray(new String[0]);
            int n = names.length;
            parent = new int[n]; rest = new float[n][]; restInv = new float[n][];
            localRest = new float[n][];
            for (int i = 0; i < n; i++) {
                JsonObject o = boneMap.getAsJsonObject(names[i]);
                JsonArray m = o.getAsJsonArray("rest_matrix_armature");
                float[] r = new float[16];
                for (int row = 0; row < 4; row++)
                    for (int col = 0; col < 4; col++) r[row * 4 + col] =
                        m.get(row).getAsJsonArray().get(col).getAsFloat();
                rest[i] = r; restInv[i] = Mat.inv(r);
                parent[i] = -1;
                if (o.has("parent") && !o.get("parent").isJsonNull()) {
                    String p = o.get("parent").getAsString();
                    // A parent name that matches no bone leaves parent at -1, so that bone is
                    // treated as a root.
                    for (int k = 0; k < n; k++) if (names[k].equals(p)) parent[i] = k;
                }
            }
            // rest = parent_rest * local_rest  =>  local_rest = parent_restInv * rest
            for (int i = 0; i < n; i++)
                localRest[i] = parent[i] < 0 ? rest[i] : Mat.mul(restInv[parent[i]], rest[i]);
            // Skinning assumes parents precede children.
            for (int i = 0; i < n; i++)
                if (parent[i] > i) throw new IllegalStateException("bone order");
            bones = names;

            SNAP = clip(root);
            GRASP = clip("grasp_animation.json");
            RELEASE = clip("release_animation.json");
            FLING = clip("fling_animation.json");
            INSPECT = clip("inspect_animation.json");
            RIFT = clip("riftfall_animation.json");
            NOPEN = clip("nullfall_open_animation.json");
            NCLOSE = clip("nullfall_close_animation.json");
            ACHARGE = clip("ascend_charge_animation.json");
            ARELEASE = clip("ascend_release_animation.json");
        } catch (Exception e) {
            throw new RuntimeException("Dark Gauntlet: failed to load animation", e);
        }
    }

    /** Any pose clip in the same shape (bones already loaded). */
    private static Clip clip(String file) throws Exception {
        try (InputStream in = SnapAnimation.class.getResourceAsStream(
                "/assets/taldero/gauntlet/" + file)) {
            return clip(JsonParser.parseReader(new InputStreamReader(in,
                StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    private static Clip clip(JsonObject root) {
        Clip c = new Clip();
        c.fps = root.get("fps").getAsFloat();
        c.frames = root.get("length_frames").getAsInt();
        JsonObject fr = root.getAsJsonObject("frames_quat_wxyz");
        int n = bones.length;
        // Every bone must have a quaternion on every frame. A missing bone or frame key makes the
        // load fail.
        c.quats = new float[c.frames][n][4];
        for (int f = 0; f < c.frames; f++) {
            JsonObject fo = fr.getAsJsonObject(Integer.toString(f));
            for (int i = 0; i < n; i++) {
                JsonArray q = fo.getAsJsonArray(bones[i]);
                for (int k = 0; k < 4; k++) c.quats[f][i][k] = q.get(k).getAsFloat();
            }
        }
        return c;
    }

    /** Per-bone rotation (w,x,y,z) at a time within {@code c}. */
    private static float[][] sample(Clip c, float seconds) {
        // Time is converted to a fractional frame and clamped to [0, frames-1], so negative or
        // overrun times hold the first or last frame. For example, at 30 fps, 0.5 s gives frame
        // 15.0.
        float t = Math.max(0, Math.min(seconds * c.fps, c.frames - 1));
        // f1 is clamped as well, so on the last frame both indices match and the slerp returns
        // that frame unchanged.
        int f0 = (int) Math.floor(t); int f1 = Math.min(f0 + 1, c.frames - 1);
        float frac = t - f0;
        int n = bones.length;
        float[][] out = new float[n][];
        for (int i = 0; i < n; i++)
            out[i] = Mat.slerp(c.quats[f0][i], c.quats[f1][i], frac);
        return out;
    }

    private static float[][] copy(float[][] q) {
        float[][] c = new float[q.length][];
        for (int i = 0; i < q.length; i++) c[i] = q[i].clone();
        return c;
    }

    /** The quaternions to draw with right now: the running clip, blended
     *  from the previous pose, over a base stance (the Nullfall scrub, the
     *  grasp hold, or the snap's first frame). */
    static float[][] pose(int entityId) {
        load();
        pollSound();
        boolean holding = GraspClient.isHolding(entityId);
        float[] nf = NullfallClient.fingers(entityId);
        boolean charging = nf != null;
        // Base stance when no clip is playing.
        float[][] base = charging
                ? (nf[1] > 0 ? sample(NCLOSE, nf[1] * NCLOSE.length())
                             : sample(NOPEN, nf[0] * NOPEN.length()))
                : holding
                ? GRASP.quats[GRASP.frames - 1] : SNAP.quats[0];

        // Negative ids never get state, so they show only the base stance, without clips or
        // blends.
        if (entityId < 0) return base;   // no per-entity state for negative ids
        State s = STATES.get(entityId);
        if (s == null) {
            // The state is created lazily. An idle entity with no clip simply gets the base pose
            // without a map entry.
            if (!holding && !charging) return base;   // idle: no state kept
            s = STATES.computeIfAbsent(entityId, k -> new State());
        }

        long now = System.nanoTime();
        float[][] q;
        if (s.clip == null) {
            q = base;
        } else {
            float t = (now - s.start) / 1e9f;
            // Once the clip's end time is reached, the sample is clamped to the last frame and the
            // state drops back to the base stance. Whatever is left to show is carried by the
            // blend from that captured frame.
            if (t >= s.clip.length()) {
                // Clip finished: blend from its last frame into the base stance.
                q = sample(s.clip, s.clip.length());
                s.clip = null;
                s.from = copy(q);
                s.blendStart = now;
                q = base;
            } else {
                q = sample(s.clip, t);
            }
        }
        if (s.from != null) {
            float blend = ((now - s.blendStart) / 1e9f) / BLEND;
            // Once the blend reaches 1, from is cleared and the target pose is used unchanged.
            if (blend >= 1f) s.from = null;
            else {
                // Smoothstep eases the blend in and out. For example, halfway through BLEND (0.07
                // s) the weight is 0.5, and at a quarter of the way it is 0.156.
                blend = blend * blend * (3 - 2 * blend);   // smoothstep
                float[][] m = new float[q.length][];
                for (int i = 0; i < q.length; i++) m[i] = Mat.slerp(s.from[i], q[i], blend);
                q = m;
            }
        }
        // last keeps the blended pose actually drawn, so a new clip or a settle() eases from the
        // visible pose and not from the raw clip frame.
        s.last = q;
        // Idle entities are dropped from the map so it does not grow with every entity ever drawn.
        // Holding or charging keeps the state, since that base stance can still change.
        if (s.clip == null && s.from == null && !holding && !charging) STATES.remove(entityId);
        return q;
    }

    /** Skinning matrices (posed world * inverse rest) for each bone this frame. */
    static float[][] skinMatrices(int entityId) {
        float[][] qs = pose(entityId);
        int n = bones.length;

        // World pose per bone (accumulate parents -> children; bones are ordered).
        float[][] posed = new float[n][], skin = new float[n][];
        for (int i = 0; i < n; i++) {
            // Each bone's local transform is the local rest followed by the animated rotation, so
            // an identity quaternion reproduces the rest pose.
            float[] local = Mat.mul(localRest[i], Mat.fromQuat(qs[i]));
            posed[i] = parent[i] < 0 ? local : Mat.mul(posed[parent[i]], local);
            // Multiplying by the inverse rest gives vertices bound at rest the identity skin when
            // the pose equals rest.
            skin[i] = Mat.mul(posed[i], restInv[i]);
        }
        return skin;
    }

}
