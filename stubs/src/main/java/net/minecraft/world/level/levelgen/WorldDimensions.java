// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen;

/** The dimensions a world preset makes; the stand-in's levels come from the host, so it holds no more. */
public record WorldDimensions() {}
