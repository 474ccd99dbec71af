// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** The game's attributes, with Minecraft's defaults and ranges. */
public class Attributes {
    private Attributes() {}

    /**
     * Direct holders, where the game's are registry references; the stub's attribute maps key by
     * the attribute itself, so both kinds match.
     */
    public static final Holder<Attribute> MAX_HEALTH =
            Holder.direct(new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0));
    public static final Holder<Attribute> MOVEMENT_SPEED =
            Holder.direct(new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0));
    public static final Holder<Attribute> SCALE =
            Holder.direct(new RangedAttribute("attribute.name.generic.scale", 1.0, 0.0625, 16.0));
    public static final Holder<Attribute> FOLLOW_RANGE =
            Holder.direct(new RangedAttribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE =
            Holder.direct(new RangedAttribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0));
    public static final Holder<Attribute> ATTACK_DAMAGE =
            Holder.direct(new RangedAttribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0));
    public static final Holder<Attribute> ATTACK_SPEED =
            Holder.direct(new RangedAttribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0));
    public static final Holder<Attribute> ATTACK_KNOCKBACK =
            Holder.direct(new RangedAttribute("attribute.name.generic.attack_knockback", 0.0, 0.0, 5.0));
    public static final Holder<Attribute> FLYING_SPEED =
            Holder.direct(new RangedAttribute("attribute.name.generic.flying_speed", 0.4, 0.0, 1024.0));
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE =
            Holder.direct(new RangedAttribute("attribute.name.player.entity_interaction_range", 3.0, 0.0, 64.0));
    public static final Holder<Attribute> ARMOR_TOUGHNESS =
            Holder.direct(new RangedAttribute("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0));
    public static final Holder<Attribute> ARMOR =
            Holder.direct(new RangedAttribute("attribute.name.generic.armor", 0.0, 0.0, 30.0));

    /** All of the above, for the attribute registry. */
    public static final java.util.List<Holder<Attribute>> ALL = java.util.List.of(
            MAX_HEALTH, MOVEMENT_SPEED, SCALE, FOLLOW_RANGE, KNOCKBACK_RESISTANCE, ATTACK_DAMAGE, ATTACK_SPEED, ATTACK_KNOCKBACK, FLYING_SPEED, ENTITY_INTERACTION_RANGE, ARMOR_TOUGHNESS, ARMOR);
}
