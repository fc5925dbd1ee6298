// Stand-in for the Minecraft class net.minecraft.world.entity.ai.attributes.AttributeInstance.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) { this.base = base; }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    public void m_22118_(AttributeModifier m) {
        if (modifiers.containsKey(m.id)) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(m.id, m);
    }
    public void m_22120_(UUID id) { modifiers.remove(id); }
    /** What the attributes packet carries to the client: the modifiers (the base is the same). */
    public void copyFrom(AttributeInstance o) { modifiers.clear(); modifiers.putAll(o.modifiers); }

    public double getValue() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) if (m.operation == AttributeModifier.Operation.ADDITION) v += m.amount;
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.operation == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.amount;
        for (AttributeModifier m : modifiers.values()) if (m.operation == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1.0 + m.amount;
        // The result is returned unclamped here, while Minecraft clamps it to the attribute's
        // range.
        return r;
    }
}
