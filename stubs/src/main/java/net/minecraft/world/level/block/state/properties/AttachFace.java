// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum AttachFace implements StringRepresentable {
    FLOOR, WALL, CEILING;

    @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
