// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.util.StringRepresentable;

/**
 * Dye colours with names only; Minecraft's also carry colour values.
 */
public enum DyeColor implements StringRepresentable {
    WHITE("white"), ORANGE("orange"), MAGENTA("magenta"), LIGHT_BLUE("light_blue"), YELLOW("yellow"), LIME("lime"),
    PINK("pink"), GRAY("gray"), LIGHT_GRAY("light_gray"), CYAN("cyan"), PURPLE("purple"), BLUE("blue"),
    BROWN("brown"), GREEN("green"), RED("red"), BLACK("black");

    private final String name;

    DyeColor(String name) { this.name = name; }

    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
}
