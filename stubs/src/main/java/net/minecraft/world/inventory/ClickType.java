// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.inventory;

/** How a menu's slot is clicked: a plain click picks up or puts down, a shift-click moves the stack across. */
public enum ClickType {
    PICKUP, QUICK_MOVE
}
