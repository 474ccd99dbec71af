// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.npc;

/** A villager's job and trade level (1 novice .. 5 master). */
public class VillagerData {
    public static final int MAX_VILLAGER_LEVEL = 5;

    private final VillagerProfession profession;
    private final int level;

    VillagerData(VillagerProfession profession, int level) { this.profession = profession; this.level = level; }

    public VillagerProfession getProfession() { return profession; }
    public VillagerData setProfession(VillagerProfession profession) { return new VillagerData(profession, level); }
    public int getLevel() { return level; }
    public VillagerData setLevel(int level) { return new VillagerData(profession, level); }
}
