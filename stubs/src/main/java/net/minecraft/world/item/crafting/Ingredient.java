// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

/** What a recipe or a repair accepts; only the empty one, which accepts nothing, is used here. */
public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient();

    private Ingredient() {}
}
