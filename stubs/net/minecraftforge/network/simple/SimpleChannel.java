// Stand-in for the Forge class net.minecraftforge.network.simple.SimpleChannel.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    // Set by the host: the server player whose client is this host, every online server player, a log sink.
    public static Supplier<ServerPlayer> localPlayer = () -> null;
    public static Supplier<List<ServerPlayer>> allPlayers = () -> localPlayer.get() == null ? List.of() : List.of(localPlayer.get());
    public static Consumer<String> log = System.out::println;

    private static final ArrayDeque<Runnable> QUEUE = new ArrayDeque<>();
    private static boolean flushing;

    private record Codec<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Integer, Codec<?>> byId = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byId.containsKey(id) || byType.containsKey(type))
            throw new IllegalArgumentException("Duplicate message on " + name + ": " + id + " " + type.getName());
        Codec<M> c = new Codec<>(id, type, encoder, decoder, handler);
        byId.put(id, c);
        byType.put(type, c);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        // Nothing is delivered until flush, and a message to any player other than localPlayer is
        // only logged, unlike Forge, which sends it over that player's connection.
        for (ServerPlayer p : target.players()) {
            Object decoded = roundTrip(msg);
            enqueue(() -> {
                ServerPlayer local = localPlayer.get();
                if (p != local) {
                    log.accept("[net] -> player " + p.m_19879_() + " (no client) " + decoded);
                    return;
                }
                log.accept("[net] -> client " + decoded);
                handle(decoded, null);
            });
        }
    }

    public <M> void sendToServer(M msg) {
        Object decoded = roundTrip(msg);
        // Handled on the next flush with localPlayer as the sender, unlike Forge, which sends it
        // over the client's connection.
        enqueue(() -> {
            log.accept("[net] -> server " + decoded);
            handle(decoded, localPlayer.get());
        });
    }

    // Encodes the message (id as a var-int, then its fields) and decodes the bytes with the registered decoder.
    @SuppressWarnings("unchecked")
    private <M> Object roundTrip(M msg) {
        Codec<M> c = (Codec<M>) byType.get(msg.getClass());
        if (c == null) throw new IllegalArgumentException("Unregistered message on " + name + ": " + msg.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(c.id());
        c.encoder().accept(msg, buf);
        Codec<?> d = byId.get(buf.m_130242_());
        Object out = d.decoder().apply(buf);
        if (buf.readableBytes() != 0)
            log.accept("[net] warning: " + buf.readableBytes() + " unread bytes after " + out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(Object msg, ServerPlayer sender) {
        Codec<M> c = (Codec<M>) byType.get(msg.getClass());
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        c.handler().accept((M) msg, () -> ctx);
    }

    public static synchronized void enqueue(Runnable delivery) { QUEUE.add(delivery); }

    // Delivers queued messages in send order, including those sent while flushing.
    public static void flush() {
        if (flushing) return;
        flushing = true;
        try {
            Runnable r;
            while ((r = poll()) != null) r.run();
        } finally {
            flushing = false;
        }
    }

    private static synchronized Runnable poll() { return QUEUE.poll(); }
}
