/*
 * Defines one Forge network channel and all the messages it carries. Each message is a record with
 * a static handle method, and records with fields also have static write and read methods, all
 * wired up in register(). Client-to-server requests capture the sending player and queue a call
 * into the matching ability class (Unmake, Grasp, Riftfall, Nullfall, Ascendance) on the main
 * thread. Server-to-client messages carry entity ids, positions and state numbers to the client
 * effect classes through DistExecutor. register() has to run before messages are sent, and its
 * call order fixes every message's numeric id on both sides.
 */
package com.taldero.net;

import com.taldero.Ascendance;
import com.taldero.Grasp;
import com.taldero.Nullfall;
import com.taldero.Riftfall;
import com.taldero.Unmake;
import com.taldero.client.AscendanceClient;
import com.taldero.client.GraspClient;
import com.taldero.client.NullfallClient;
import com.taldero.client.RiftClient;
import com.taldero.client.SnapAnimation;
import com.taldero.client.VoidFracture;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** All TaldeRo network packets, plain records. */
public final class GauntletNet {

    /**
     * Holds only static members and nested records, so it is never instantiated.
     */
    private GauntletNet() { }

    /**
     * Both acceptance predicates compare against this string, so a peer whose channel reports any
     * other version is refused. Change it whenever a message layout or the registration order
     * changes.
     */
    private static final String VERSION = "1";
    /**
     * The channel is named taldero:main. The first lambda reports this side's version, and the two
     * equals predicates accept the remote client and server only when their version is exactly
     * "1".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("taldero", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    /**
     * Ids come from id++ in call order, so SnapRequest gets 0 and NullfallDebris, registered last,
     * gets 18. Both sides run this same method, which keeps the ids in step. Inserting a message
     * anywhere but the end renumbers every message after it.
     */
    public static void register() {
        int id = 0;

        // Empty records encode nothing: the encoder ignores its arguments and the decoder just
        // builds a fresh instance, so the packet carries only its id.
        CHANNEL.registerMessage(id++, SnapRequest.class,
                (m, b) -> { }, b -> new SnapRequest(), SnapRequest::handle);

        // Each write must be mirrored by read in the same order, with paired calls: every
        // m_130130_ in a write matches an m_130242_ at the same position in read.
        CHANNEL.registerMessage(id++, SnapAnim.class,
                SnapAnim::write, SnapAnim::read, SnapAnim::handle);

        CHANNEL.registerMessage(id++, Fracture.class,
                Fracture::write, Fracture::read, Fracture::handle);

        // Grasp (hold) — request flows client→server, state flows server→client.
        CHANNEL.registerMessage(id++, GraspToggle.class,
                (m, b) -> { }, b -> new GraspToggle(), GraspToggle::handle);

        CHANNEL.registerMessage(id++, GraspState.class,
                GraspState::write, GraspState::read, GraspState::handle);

        CHANNEL.registerMessage(id++, GraspDistance.class,
                GraspDistance::write, GraspDistance::read, GraspDistance::handle);

        // Grasp (fling) / Riftfall.
        CHANNEL.registerMessage(id++, FlingRequest.class,
                (m, b) -> { }, b -> new FlingRequest(), FlingRequest::handle);

        CHANNEL.registerMessage(id++, FlingStart.class,
                FlingStart::write, FlingStart::read, FlingStart::handle);

        CHANNEL.registerMessage(id++, FlingLaunch.class,
                FlingLaunch::write, FlingLaunch::read, FlingLaunch::handle);

        CHANNEL.registerMessage(id++, RiftRequest.class,
                (m, b) -> { }, b -> new RiftRequest(), RiftRequest::handle);

        CHANNEL.registerMessage(id++, RiftStart.class,
                RiftStart::write, RiftStart::read, RiftStart::handle);

        CHANNEL.registerMessage(id++, RiftImpact.class,
                RiftImpact::write, RiftImpact::read, RiftImpact::handle);

        // Nullfall.
        CHANNEL.registerMessage(id++, NullfallKey.class,
                NullfallKey::write, NullfallKey::read, NullfallKey::handle);

        CHANNEL.registerMessage(id++, NullfallState.class,
                NullfallState::write, NullfallState::read, NullfallState::handle);

        CHANNEL.registerMessage(id++, NullfallAim.class,
                NullfallAim::write, NullfallAim::read, NullfallAim::handle);

        CHANNEL.registerMessage(id++, NullfallColumn.class,
                NullfallColumn::write, NullfallColumn::read, NullfallColumn::handle);

        // Ascendance — key toggle + state.
        CHANNEL.registerMessage(id++, AscendKey.class,
                (m, b) -> { }, b -> new AscendKey(), AscendKey::handle);

        CHANNEL.registerMessage(id++, AscendState.class,
                AscendState::write, AscendState::read, AscendState::handle);

        // Nullfall — debris snapshot.
        CHANNEL.registerMessage(id++, NullfallDebris.class,
                NullfallDebris::write, NullfallDebris::read, NullfallDebris::handle);
    }

    // ------------------------------------------------------------------
    // Server <- client : snap request
    // ------------------------------------------------------------------
    public record SnapRequest() {

        /**
         * The sender is read here, on the network thread, and captured for the queued task. When
         * there is no sending player it is null, and the queued check then skips the call.
         */
        static void handle(SnapRequest m, Supplier<NetworkEvent.Context> c) {
            final ServerPlayer p = c.get().getSender();

            // server work is enqueued onto the main server thread
            // so it mutates the world safely
            c.get().enqueueWork(() -> {
                // Unmake.request runs only for a real sender. The packet is marked handled right
                // after queuing, before this task has actually run.
                if (p != null) Unmake.request(p);
            });

            // mark the packet handled
            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // Server -> client : play the snap animation for this entity
    // ------------------------------------------------------------------
    public record SnapAnim(int entityId) {

        static void write(SnapAnim m, FriendlyByteBuf b) {
            b.m_130130_(m.entityId);
        }

        static SnapAnim read(FriendlyByteBuf b) {
            return new SnapAnim(b.m_130242_());
        }

        static void handle(SnapAnim m, Supplier<NetworkEvent.Context> c) {
            // enqueue the whole thing so we're on the client main thread
            // before touching any client-only classes
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> SnapAnimation.startFor(m.entityId)));

            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // Server -> client : start a void fracture effect
    // ------------------------------------------------------------------
    public record Fracture(int entityId, double x, double y, double z,
                           float width, float height) {

        /**
         * The layout is the id, then x, y and z as 8-byte doubles, then width and height as 4-byte
         * floats. read consumes them in exactly this order, so reordering one side alone shifts
         * every later value.
         */
        static void write(Fracture m, FriendlyByteBuf b) {
            b.m_130130_(m.entityId);
            b.writeDouble(m.x);
            b.writeDouble(m.y);
            b.writeDouble(m.z);
            b.writeFloat(m.width);
            b.writeFloat(m.height);
        }

        /**
         * Java evaluates constructor arguments left to right, which is what makes the reads line
         * up with the record's components in write order.
         */
        static Fracture read(FriendlyByteBuf b) {
            return new Fracture(
                    b.m_130242_(), b.readDouble(), b.readDouble(), b.readDouble(),
                    b.readFloat(), b.readFloat());
        }

        /**
         * The inner lambda names VoidFracture only after DistExecutor has confirmed the client
         * dist, so a server never loads that client class. The whole record is handed over
         * unchanged.
         */
        static void handle(Fracture m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> VoidFracture.start(m)));

            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // Server <- client : grab / release toggle
    // ------------------------------------------------------------------
    public record GraspToggle() {

        /**
         * Follows the same pattern as SnapRequest: Grasp.toggle runs on the main thread, and only
         * when a sending player exists.
         */
        static void handle(GraspToggle m, Supplier<NetworkEvent.Context> c) {
            final ServerPlayer p = c.get().getSender();
            c.get().enqueueWork(() -> {
                if (p != null) Grasp.toggle(p);
            });
            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // Server -> client : which entity this player now holds
    // ------------------------------------------------------------------
    public record GraspState(int holderId, int targetId) {

        /**
         * holderId is written first and targetId second. read's two m_130242_ calls evaluate left
         * to right, so each value lands back in the same component.
         */
        static void write(GraspState m, FriendlyByteBuf b) {
            b.m_130130_(m.holderId);
            b.m_130130_(m.targetId);
        }

        static GraspState read(FriendlyByteBuf b) {
            return new GraspState(b.m_130242_(), b.m_130242_());
        }

        /**
         * Both ids go straight to GraspClient.onState. This handler does no entity lookup of its
         * own.
         */
        static void handle(GraspState m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> GraspClient.onState(m.holderId, m.targetId)));
            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // Server <- client : scroll moved — push/pull the held entity
    // ------------------------------------------------------------------
    public record GraspDistance(float scroll) {

        /**
         * The scroll amount is a single 4-byte float. This code enforces no range on it before it
         * reaches Grasp.adjustDistance.
         */
        static void write(GraspDistance m, FriendlyByteBuf b) {
            b.writeFloat(m.scroll);
        }

        static GraspDistance read(FriendlyByteBuf b) {
            return new GraspDistance(b.readFloat());
        }

        static void handle(GraspDistance m, Supplier<NetworkEvent.Context> c) {
            final ServerPlayer p = c.get().getSender();
            c.get().enqueueWork(() -> {
                if (p != null) Grasp.adjustDistance(p, m.scroll);
            });
            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // FLING — the client requests it; the server answers with
    //   FlingStart  -> wind-up on the client
    //   FlingLaunch -> the launch with the target's velocity
    // ------------------------------------------------------------------
    public record FlingRequest() {

        /**
         * Grasp.fling is called for the sender on the main thread. The FlingStart and FlingLaunch
         * replies are not sent from this handler.
         */
        static void handle(FlingRequest m, Supplier<NetworkEvent.Context> c) {
            final ServerPlayer p = c.get().getSender();
            c.get().enqueueWork(() -> {
                if (p != null) Grasp.fling(p);
            });
            c.get().setPacketHandled(true);
        }
    }

    /**
     * Carries only the holder's entity id, which is all that GraspClient.onFlingStart receives.
     */
    public record FlingStart(int holderId) {

        static void write(FlingStart m, FriendlyByteBuf b) {
            b.m_130130_(m.holderId);
        }

        static FlingStart read(FriendlyByteBuf b) {
            return new FlingStart(b.m_130242_());
        }

        static void handle(FlingStart m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> GraspClient.onFlingStart(m.holderId)));
            c.get().setPacketHandled(true);
        }
    }

    /**
     * After the two ids, the velocity travels as three 4-byte floats in the order vx, vy, vz. read
     * must keep that order, or the axes swap.
     */
    public record FlingLaunch(int holderId, int targetId,
                               float vx, float vy, float vz) {

        static void write(FlingLaunch m, FriendlyByteBuf b) {
            b.m_130130_(m.holderId);
            b.m_130130_(m.targetId);
            b.writeFloat(m.vx);
            b.writeFloat(m.vy);
            b.writeFloat(m.vz);
        }

        static FlingLaunch read(FriendlyByteBuf b) {
            return new FlingLaunch(b.m_130242_(), b.m_130242_(),
                    b.readFloat(), b.readFloat(), b.readFloat());
        }

        static void handle(FlingLaunch m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> GraspClient.onFlingLaunch(m.holderId, m.targetId, m.vx, m.vy, m.vz)));
            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // RIFTFALL — two-phase like the fling: RiftStart when the rift
    // begins, RiftImpact with position, radius and force when it hits.
    // ------------------------------------------------------------------
    public record RiftRequest() {

        /**
         * Riftfall.request runs for the sender on the main thread, with the same null guard as the
         * other requests.
         */
        static void handle(RiftRequest m, Supplier<NetworkEvent.Context> c) {
            final ServerPlayer p = c.get().getSender();
            c.get().enqueueWork(() -> {
                if (p != null) Riftfall.request(p);
            });
            c.get().setPacketHandled(true);
        }
    }

    public record RiftStart(int playerId) {

        static void write(RiftStart m, FriendlyByteBuf b) {
            b.m_130130_(m.playerId);
        }

        static RiftStart read(FriendlyByteBuf b) {
            return new RiftStart(b.m_130242_());
        }

        /**
         * Only the player id reaches RiftClient.onStart.
         */
        static void handle(RiftStart m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> RiftClient.onStart(m.playerId)));
            c.get().setPacketHandled(true);
        }
    }

    /**
     * The boolean real sits between radius and crater in both write and read. Moving it on one
     * side only would misread crater and hitForce.
     */
    public record RiftImpact(int playerId, double x, double y, double z,
                               float radius, boolean real,
                               float crater, float hitForce) {

        static void write(RiftImpact m, FriendlyByteBuf b) {
            b.m_130130_(m.playerId);
            b.writeDouble(m.x);
            b.writeDouble(m.y);
            b.writeDouble(m.z);
            b.writeFloat(m.radius);
            b.writeBoolean(m.real);
            b.writeFloat(m.crater);
            b.writeFloat(m.hitForce);
        }

        static RiftImpact read(FriendlyByteBuf b) {
            return new RiftImpact(b.m_130242_(),
                    b.readDouble(), b.readDouble(), b.readDouble(),
                    b.readFloat(), b.readBoolean(), b.readFloat(), b.readFloat());
        }

        /**
         * The record goes to RiftClient.onImpact whole, so adding a field needs matching write and
         * read changes but no new handler signature.
         */
        static void handle(RiftImpact m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> RiftClient.onImpact(m)));
            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // NULLFALL — client sends the key edge (down/up). The server does
    // the real work; clients receive state, aim, column and debris.
    // ------------------------------------------------------------------
    public record NullfallKey(boolean down) {

        /**
         * The single byte marks the edge: true for press, false for release.
         */
        static void write(NullfallKey m, FriendlyByteBuf b) {
            b.writeBoolean(m.down);
        }

        static NullfallKey read(FriendlyByteBuf b) {
            return new NullfallKey(b.readBoolean());
        }

        /**
         * Nullfall.key receives the sender and the edge on the main thread. Nothing runs when
         * there is no sending player.
         */
        static void handle(NullfallKey m, Supplier<NetworkEvent.Context> c) {
            final ServerPlayer p = c.get().getSender();
            c.get().enqueueWork(() -> {
                if (p != null) Nullfall.key(p, m.down);
            });
            c.get().setPacketHandled(true);
        }
    }

    public record NullfallState(int playerId, int state, float chargeSeconds,
                                 int radius) {

        /**
         * playerId, state and radius use m_130130_, with the float chargeSeconds between state and
         * radius. read mirrors this order with three m_130242_ calls around one readFloat.
         */
        static void write(NullfallState m, FriendlyByteBuf b) {
            b.m_130130_(m.playerId);
            b.m_130130_(m.state);
            b.writeFloat(m.chargeSeconds);
            b.m_130130_(m.radius);
        }

        static NullfallState read(FriendlyByteBuf b) {
            return new NullfallState(b.m_130242_(), b.m_130242_(),
                    b.readFloat(), b.m_130242_());
        }

        static void handle(NullfallState m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> NullfallClient.onState(m.playerId, m.state, m.chargeSeconds, m.radius)));
            c.get().setPacketHandled(true);
        }
    }

    public record NullfallAim(int playerId, int status, double x, double y,
                               double z, int haloY) {

        /**
         * haloY uses writeInt, a fixed 4-byte int, unlike playerId and status, which use
         * m_130130_. read pairs it with readInt, and the two kinds must not be swapped on one side
         * only.
         */
        static void write(NullfallAim m, FriendlyByteBuf b) {
            b.m_130130_(m.playerId);
            b.m_130130_(m.status);
            b.writeDouble(m.x);
            b.writeDouble(m.y);
            b.writeDouble(m.z);
            b.writeInt(m.haloY);
        }

        static NullfallAim read(FriendlyByteBuf b) {
            return new NullfallAim(b.m_130242_(), b.m_130242_(),
                    b.readDouble(), b.readDouble(), b.readDouble(), b.readInt());
        }

        static void handle(NullfallAim m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> NullfallClient.onAim(m)));
            c.get().setPacketHandled(true);
        }
    }

    public record NullfallColumn(int playerId, double x, double z, int radius,
                                  int top, int front, int bottom, int haloY,
                                  boolean done) {

        /**
         * The column carries only x and z as doubles. radius follows, then top, front, bottom and
         * haloY as fixed 4-byte ints, with done as the last byte.
         */
        static void write(NullfallColumn m, FriendlyByteBuf b) {
            b.m_130130_(m.playerId);
            b.writeDouble(m.x);
            b.writeDouble(m.z);
            b.m_130130_(m.radius);
            b.writeInt(m.top);
            b.writeInt(m.front);
            b.writeInt(m.bottom);
            b.writeInt(m.haloY);
            b.writeBoolean(m.done);
        }

        static NullfallColumn read(FriendlyByteBuf b) {
            return new NullfallColumn(b.m_130242_(), b.readDouble(), b.readDouble(),
                    b.m_130242_(), b.readInt(), b.readInt(), b.readInt(),
                    b.readInt(), b.readBoolean());
        }

        /**
         * The whole record goes to NullfallClient.onColumn on the client main thread.
         */
        static void handle(NullfallColumn m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> NullfallClient.onColumn(m)));
            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // ASCENDANCE — the client only sends the keypress; the server flips
    // the mode and answers with AscendState.
    // ------------------------------------------------------------------
    public record AscendKey() {

        static void handle(AscendKey m, Supplier<NetworkEvent.Context> c) {
            final ServerPlayer p = c.get().getSender();
            c.get().enqueueWork(() -> {
                // Ascendance.key runs for the sender on the main thread and receives no payload,
                // since the record is empty.
                if (p != null) Ascendance.key(p);
            });
            c.get().setPacketHandled(true);
        }
    }

    public record AscendState(int playerId, int state, boolean instant) {

        /**
         * The record holds state as a plain int whose meaning belongs to Ascendance. instant is
         * passed unchanged to AscendanceClient.onState.
         */
        static void write(AscendState m, FriendlyByteBuf b) {
            b.m_130130_(m.playerId);
            b.m_130130_(m.state);
            b.writeBoolean(m.instant);
        }

        static AscendState read(FriendlyByteBuf b) {
            return new AscendState(b.m_130242_(), b.m_130242_(), b.readBoolean());
        }

        static void handle(AscendState m, Supplier<NetworkEvent.Context> c) {
            // The CLIENT_IDS update sits outside the DistExecutor call, so it happens on whichever
            // side handles this packet. For example, state 3 adds the id, while state 1 removes
            // it.
            c.get().enqueueWork(() -> {
                // states 2 and 3 track the player, any other state untracks it
                if (m.state == 2 || m.state == 3) {
                    Ascendance.CLIENT_IDS.add(m.playerId);
                } else {
                    Ascendance.CLIENT_IDS.remove(m.playerId);
                }
                // onState runs after the CLIENT_IDS update in the same task, so it already sees
                // the new membership.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> AscendanceClient.onState(m.playerId, m.state, m.instant));
            });
            c.get().setPacketHandled(true);
        }
    }

    // ------------------------------------------------------------------
    // Server -> client : the debris field's data, sent as one int array
    // (read caps the length at 4096).
    // ------------------------------------------------------------------
    public record NullfallDebris(int playerId, int[] data) {

        /**
         * The length goes before the values, and each value is a 4-byte int, so an array of 10
         * entries adds 40 bytes after the two m_130130_ headers.
         */
        static void write(NullfallDebris m, FriendlyByteBuf b) {
            b.m_130130_(m.playerId);
            b.m_130130_(m.data.length);
            for (int v : m.data) b.writeInt(v);
        }

        static NullfallDebris read(FriendlyByteBuf b) {
            int id = b.m_130242_();
            // The count is capped so the array never exceeds 4096 ints. A sent count of 5000 gives
            // a 4096-entry array with 4096 ints read, while a count of 12 gives 12.
            int n = Math.min(b.m_130242_(), 4096);
            int[] d = new int[n];
            for (int i = 0; i < n; i++) d[i] = b.readInt();
            return new NullfallDebris(id, d);
        }

        /**
         * The decoded record, with its possibly capped array, goes whole to
         * NullfallClient.onDebris on the client main thread.
         */
        static void handle(NullfallDebris m, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> NullfallClient.onDebris(m)));
            c.get().setPacketHandled(true);
        }
    }
}
