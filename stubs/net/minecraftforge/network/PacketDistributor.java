// Stand-in for the Forge class net.minecraftforge.network.PacketDistributor.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> tracking(e, false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> tracking(e, true));
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(PacketDistributor::near);

    /**
     * Tracking means any other player in the entity's server level within this many blocks (the
     * squares of the distances are compared), unlike Forge, which asks the server's entity
     * tracker.
     */
    private static final double TRACKING_RANGE = 128;
    private final Function<T, List<ServerPlayer>> receivers;

    private PacketDistributor(Function<T, List<ServerPlayer>> receivers) { this.receivers = receivers; }

    public PacketTarget with(Supplier<T> arg) { return new PacketTarget(() -> receivers.apply(arg.get())); }

    private static double dist2(Entity p, double x, double y, double z) {
        double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    private static List<ServerPlayer> tracking(Entity e, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        if (e.m_9236_() instanceof ServerLevel sl)
            for (ServerPlayer p : sl.players())
                if (p != e && dist2(p, e.m_20185_(), e.m_20186_(), e.m_20189_()) <= TRACKING_RANGE * TRACKING_RANGE) out.add(p);
        if (self && e instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    private static List<ServerPlayer> near(TargetPoint t) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : SimpleChannel.allPlayers.get())
            if (p != t.excluded && p.m_9236_().m_46472_() == t.dim && dist2(p, t.x, t.y, t.z) <= t.r2) out.add(p);
        return out;
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        public List<ServerPlayer> players() { return players.get(); }
    }

    public static final class TargetPoint {
        final ServerPlayer excluded;
        final double x, y, z, r2;
        final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r * r;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r, ResourceKey<Level> dim) { this(null, x, y, z, r, dim); }
    }
}
