// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

public enum MobSpawnType {
    STRUCTURE, COMMAND
}
