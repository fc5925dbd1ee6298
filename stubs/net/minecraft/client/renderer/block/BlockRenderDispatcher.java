// Stand-in for the Minecraft class net.minecraft.client.renderer.block.BlockRenderDispatcher.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public final List<String> drawn = new ArrayList<>();

    /**
     * Logs the block centre's world position instead of drawing; buffers, light and overlay are
     * ignored.
     */
    public void m_110912_(BlockState state, PoseStack ps, MultiBufferSource buffers, int light, int overlay) {
        double[] c = Minecraft.m_91087_().m_91269_().m_110104_().world(ps, 0.5f, 0.5f, 0.5f);
        drawn.add(state + " centre " + String.format("(%.2f, %.2f, %.2f)", c[0], c[1], c[2]));
    }
}
