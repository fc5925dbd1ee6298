// Stand-in for the Minecraft class net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Each block has one state here, whose id is the block's index in Block.ALL, whereas Minecraft
 * gives each combination of property values its own state.
 */
public class BlockState {
    private final Block block;
    public final int id;

    public BlockState(Block block, int id) { this.block = block; this.id = id; }

    public Block m_60734_() { return block; }
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    public float m_60800_(Level level, BlockPos pos) { return block.hardness; }
    public VoxelShape m_60812_(Level level, BlockPos pos) { return block.solid ? VoxelShape.BLOCK : VoxelShape.EMPTY; }
    public FluidState m_60819_() { return block.fluid ? FluidState.FLUID : FluidState.EMPTY; }
    public RenderShape m_60799_() {
        return m_60795_() ? RenderShape.INVISIBLE : block.blockEntity ? RenderShape.ENTITYBLOCK_ANIMATED
                : block.fluid ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override public String toString() { return block.name; }
}
