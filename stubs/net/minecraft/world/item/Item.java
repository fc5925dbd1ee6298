// Stand-in for the Minecraft class net.minecraft.world.item.Item.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;
    private String name;

    public Item(Properties p) { maxStackSize = p.stacksTo; }

    public Item named(String n) { name = n; return this; }
    public int getMaxStackSize() { return maxStackSize; }

    public boolean m_8096_(BlockState state) { return false; }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return m_8096_(state); }
    public float m_8102_(ItemStack stack, BlockState state) { return 1f; }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) { }

    @Override public String toString() {
        Object key = ForgeRegistries.ITEMS.getKey(this);
        return key != null ? key.toString() : name != null ? name : "item";
    }

    public static class Properties {
        int stacksTo = 64;

        public Properties m_41487_(int n) { stacksTo = n; return this; }
    }
}
