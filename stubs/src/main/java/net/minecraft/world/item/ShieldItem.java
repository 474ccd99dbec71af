// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

/** A shield: blocks from the hand. */
public class ShieldItem extends Item {
    public ShieldItem(Properties properties) { super(properties); }
}
