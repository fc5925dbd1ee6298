// Stand-in for the Minecraft class net.minecraft.client.renderer.RenderType.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Only a name, one instance per name; the real type also carries render state.
 */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private final String name;

    private RenderType(String name) { this.name = name; }

    private static RenderType of(String name) { return TYPES.computeIfAbsent(name, RenderType::new); }

    public static RenderType m_110502_() { return of("lightning"); }
    public static RenderType m_110473_(ResourceLocation tex) { return of("entity_translucent[" + tex + "]"); }
    public static RenderType m_110458_(ResourceLocation tex) { return of("entity_cutout[" + tex + "]"); }

    @Override public String toString() { return name; }
}
