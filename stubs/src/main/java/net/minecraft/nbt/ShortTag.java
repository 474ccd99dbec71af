// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short v) { super(Tag.TAG_SHORT, v); }

    public static ShortTag valueOf(short v) { return new ShortTag(v); }
}
