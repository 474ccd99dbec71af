// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

import org.jetbrains.annotations.Nullable;

/** One entity's attribute instances, made on first use for the attributes its supplier lists. */
public class AttributeMap {
    private final AttributeSupplier supplier;
    /** Keyed by the attribute itself, so a registry holder and a direct one find the same instance. */
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute.value(), a -> supplier.createInstance(attribute));
    }

    public double getValue(Holder<Attribute> attribute) { return require(attribute).getValue(); }

    public double getBaseValue(Holder<Attribute> attribute) { return require(attribute).getBaseValue(); }

    /** Takes the values of every attribute the other map has made, as the client's copy gets them. */
    public void assignAllValues(AttributeMap other) {
        for (AttributeInstance theirs : other.instances.values()) {
            AttributeInstance mine = theirs == null ? null : getInstance(theirs.getAttribute());
            if (mine != null) mine.replaceFrom(theirs);
        }
    }

    private AttributeInstance require(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return instance;
    }
}
