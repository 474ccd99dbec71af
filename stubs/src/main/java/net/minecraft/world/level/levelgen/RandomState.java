// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen;

/** The seeded noise of a level's generator; the stand-in's flat generator needs none but the seed. */
public record RandomState(long seed) {}
