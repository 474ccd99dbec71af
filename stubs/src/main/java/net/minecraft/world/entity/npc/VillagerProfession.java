// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.npc;

/** A villager's job; the jobless and the nitwit have no trades. */
public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession NITWIT = new VillagerProfession("nitwit");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");
}
