// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** The attributes a kind of entity has, with their base values. */
public class AttributeSupplier {
    /** Keyed by the attribute itself, so any holder of it matches. */
    private final Map<Attribute, Double> baseValues;

    AttributeSupplier(Map<Attribute, Double> baseValues) { this.baseValues = Map.copyOf(baseValues); }

    public static Builder builder() { return new Builder(); }

    AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double base = baseValues.get(attribute.value());
        if (base == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.setBaseValue(base);
        return instance;
    }

    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            baseValues.put(attribute.value(), baseValue);
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(baseValues); }
    }
}
