// Stand-in for the Minecraft class net.minecraft.server.level.ServerPlayerGameMode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    public GameType type = GameType.SURVIVAL;

    public GameType m_9290_() { return type; }
}
