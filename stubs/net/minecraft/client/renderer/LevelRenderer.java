// Stand-in for the Minecraft class net.minecraft.client.renderer.LevelRenderer.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    /**
     * Always full light; Minecraft reads the level's light here.
     */
    public static int m_109541_(Level level, BlockPos pos) { return LightTexture.m_109885_(15, 15); }
}
