// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level;

/** An explosion in a level; the stand-in only names it. */
public class Explosion {
}
