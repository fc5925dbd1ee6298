// Stand-in for the Minecraft class net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

/**
 * Only these eight blocks exist; other vanilla blocks are absent.
 */
public class Blocks {
    public static final Block f_50016_ = new Block("minecraft:air", 0f, false, false, false);
    public static final Block BEDROCK = new Block("minecraft:bedrock", -1f, true, false, false);
    public static final Block STONE = new Block("minecraft:stone", 1.5f, true, false, false);
    public static final Block DIRT = new Block("minecraft:dirt", 0.5f, true, false, false);
    public static final Block GRASS_BLOCK = new Block("minecraft:grass_block", 0.6f, true, false, false);
    public static final Block OBSIDIAN = new Block("minecraft:obsidian", 50f, true, false, false);
    public static final Block WATER = new Block("minecraft:water", 100f, false, true, false);
    public static final Block CHEST = new Block("minecraft:chest", 2.5f, true, false, true);
}
