// Stand-in for the Forge class net.minecraftforge.event.entity.EntityTravelToDimensionEvent: posted before an
// entity goes to another dimension, while it still stands in the old one. The stand-in's world has one
// dimension, so nothing posts it.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge, holds no target dimension.
 */
public class EntityTravelToDimensionEvent extends Event {
    private final Entity entity;

    public EntityTravelToDimensionEvent(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }
}
