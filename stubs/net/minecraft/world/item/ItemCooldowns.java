// Stand-in for the Minecraft class net.minecraft.world.item.ItemCooldowns: ticks left per item.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    public final Map<Item, Integer> left = new HashMap<>();

    public boolean m_41519_(Item item) { return left.getOrDefault(item, 0) > 0; }
    public boolean isOnCooldown(Item item) { return m_41519_(item); }
    public void m_41524_(Item item, int ticks) { left.put(item, ticks); }

    public void tick() {
        left.replaceAll((k, v) -> v - 1);
        left.values().removeIf(v -> v <= 0);
    }
}
