// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/** A change to an attribute's value, known by its id. */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** The (added-to) base times the amount, added to the total. */
        ADD_MULTIPLIED_BASE,
        /** The total times (1 + amount). */
        ADD_MULTIPLIED_TOTAL
    }
}
