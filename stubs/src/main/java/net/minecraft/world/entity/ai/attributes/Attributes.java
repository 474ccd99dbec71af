// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** The game's attributes, with Minecraft's defaults and ranges. */
public class Attributes {
    private Attributes() {}

    public static final Holder<Attribute> MAX_HEALTH =
            Holder.direct(new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0));
    public static final Holder<Attribute> MOVEMENT_SPEED =
            Holder.direct(new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0));
    public static final Holder<Attribute> SCALE =
            Holder.direct(new RangedAttribute("attribute.name.generic.scale", 1.0, 0.0625, 16.0));
}
