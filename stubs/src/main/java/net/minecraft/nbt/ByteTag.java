// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(Tag.TAG_BYTE, v); }

    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
}
