// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int v) { super(Tag.TAG_INT, v); }

    public static IntTag valueOf(int v) { return new IntTag(v); }
}
