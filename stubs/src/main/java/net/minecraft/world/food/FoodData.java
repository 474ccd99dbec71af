// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.food;

/** A player's hunger. */
public class FoodData {
    private int foodLevel = 20;

    public void setFoodLevel(int level) { foodLevel = level; }
}
