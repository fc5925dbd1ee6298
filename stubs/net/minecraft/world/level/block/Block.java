// Stand-in for the Minecraft class net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final List<Block> ALL = new ArrayList<>();

    public final String name;
    public final float hardness;
    public final boolean solid, fluid, blockEntity;
    private final BlockState state;
    private Item item;

    public Block(String name, float hardness, boolean solid, boolean fluid, boolean blockEntity) {
        this.name = name;
        this.hardness = hardness;
        this.solid = solid;
        this.fluid = fluid;
        this.blockEntity = blockEntity;
        this.state = new BlockState(this, ALL.size());
        ALL.add(this);
    }

    public BlockState m_49966_() { return state; }

    public Item m_5456_() {
        if (item == null) item = new Item(new Item.Properties()).named(name);
        return item;
    }

    public static int m_49956_(BlockState s) { return s.id; }
    public static BlockState m_49803_(int id) { return id >= 0 && id < ALL.size() ? ALL.get(id).state : Blocks.f_50016_.state; }

    public static Block byName(String name) {
        Blocks.f_50016_.m_49966_(); // loads the vanilla blocks into ALL
        for (Block b : ALL) if (b.name.equals(name) || b.name.equals("minecraft:" + name)) return b;
        return null;
    }

    /**
     * Drops at a fixed point, the block's x/z centre and 0.25 above its base, and checks no game
     * rule, whereas Minecraft's popResource adds a random offset and honours doTileDrops.
     */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_()) return;
        ItemEntity e = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, stack);
        level.addFreshEntity(e);
    }

    @Override public String toString() { return name; }
}
