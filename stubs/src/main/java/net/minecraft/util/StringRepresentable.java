// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
