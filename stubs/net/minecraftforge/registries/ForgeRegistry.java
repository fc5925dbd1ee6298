// Stand-in for the Forge class net.minecraftforge.registries.ForgeRegistry.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public ForgeRegistry(String name) { this.name = name; }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key) || keys.containsKey(value))
            throw new IllegalStateException("Duplicate registration in " + name + ": " + key);
        byKey.put(key, value);
        keys.put(value, key);
    }

    @Override public synchronized ResourceLocation getKey(V value) { return keys.get(value); }
    @Override public synchronized V getValue(ResourceLocation key) { return byKey.get(key); }
    @Override public synchronized Set<Map.Entry<ResourceLocation, V>> getEntries() { return Collections.unmodifiableSet(new LinkedHashMap<>(byKey).entrySet()); }
    @Override public String toString() { return name; }
}
