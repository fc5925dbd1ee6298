// Stand-in for the Forge class net.minecraftforge.entity.PartEntity: one hit box of a multipart entity.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    protected PartEntity(EntityType<?> type, T parent) {
        super(type, parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() { return parent; }
}
