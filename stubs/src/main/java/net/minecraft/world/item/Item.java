// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

public class Item {
    private final String name;

    public Item(String name) { this.name = name; }

    public String getDescriptionId() { return "item.minecraft." + name; }
    @Override public String toString() { return name; }
}
