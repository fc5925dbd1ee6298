// Stand-in for the Forge class net.minecraftforge.registries.IForgeRegistry.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/**
 * Declares a small subset of Forge's registry methods.
 */
public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);
    ResourceLocation getKey(V value);
    V getValue(ResourceLocation key);
    Set<Map.Entry<ResourceLocation, V>> getEntries();
}
