// Stand-in for the Minecraft class net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    /**
     * Stores a Boolean object; the real tag stores a byte.
     */
    public void m_128379_(String key, boolean v) { tags.put(key, v); }
    public boolean m_128471_(String key) { return tags.get(key) instanceof Boolean b && b; }
    public void m_128473_(String key) { tags.remove(key); }
    @Override public String toString() { return tags.toString(); }
}
