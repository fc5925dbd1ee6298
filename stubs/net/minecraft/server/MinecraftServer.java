// Stand-in for the Minecraft class net.minecraft.server.MinecraftServer: the integrated server's clock and players.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList players = new PlayerList();
    public int tickCount;

    public int m_129921_() { return tickCount; }
    public PlayerList m_6846_() { return players; }
}
