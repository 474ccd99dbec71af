// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world;

/** The local difficulty at a position (the stand-in keeps none: no difficulty scaling). */
public class DifficultyInstance {}
