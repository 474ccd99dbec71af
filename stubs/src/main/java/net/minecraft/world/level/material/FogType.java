// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.material;

/** What the camera is inside of, for the fog. */
public enum FogType { LAVA, WATER, POWDER_SNOW, NONE }
