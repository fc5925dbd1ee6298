// Stand-in for the Minecraft class net.minecraft.world.entity.item.ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = new EntityType<>(null, 0.25f, 0.25f, 0.2f);
    public final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        this.stack = stack;
        // No random starting motion is set here, unlike Minecraft's constructor.
        moveTo(x, y, z);
        Level.say("[drop] " + stack + " at " + String.format("%.1f %.1f %.1f", x, y, z));
    }
}
