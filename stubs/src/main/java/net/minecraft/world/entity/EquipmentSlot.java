// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

/**
 * Equipment slots, each with its kind and its index within that kind; unlike the game's enum, this
 * stub has no getter for the index.
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0), OFFHAND(Type.HAND, 1), FEET(Type.HUMANOID_ARMOR, 0), LEGS(Type.HUMANOID_ARMOR, 1),
    CHEST(Type.HUMANOID_ARMOR, 2), HEAD(Type.HUMANOID_ARMOR, 3), BODY(Type.ANIMAL_ARMOR, 0);

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index) { this.type = type; this.index = index; }

    public Type getType() { return type; }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public enum Type { HAND, HUMANOID_ARMOR, ANIMAL_ARMOR }
}
