// Stand-in for the Minecraft class net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    public final String name;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, -1);
        f_8924_ = server;
        this.name = name;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }

    /**
     * Unlike the real method, returns nothing, sends no packets, leaves invulnerability alone and
     * does not start a spectator flying.
     */
    public void setGameMode(GameType t) {
        f_8941_.type = t;
        m_150110_().instabuild = t == GameType.CREATIVE;
        m_150110_().f_35936_ = t == GameType.CREATIVE || t == GameType.SPECTATOR;
        if (!m_150110_().f_35936_) m_150110_().f_35935_ = false;
    }

    @Override public boolean m_7500_() { return f_8941_.type == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return f_8941_.type == GameType.SPECTATOR; }
    @Override public String toString() { return name + "#" + m_19879_() + String.format(" at %.2f %.2f %.2f", m_20185_(), m_20186_(), m_20189_()); }
}
