// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.npc;

/** A villager's trade level (1 novice .. 5 master). */
public class VillagerData {
    public static final int MAX_VILLAGER_LEVEL = 5;

    private final int level;

    VillagerData(int level) { this.level = level; }

    public int getLevel() { return level; }
    public VillagerData setLevel(int level) { return new VillagerData(level); }
}
