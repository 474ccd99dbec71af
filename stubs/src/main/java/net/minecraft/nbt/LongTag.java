// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long v) { super(Tag.TAG_LONG, v); }

    public static LongTag valueOf(long v) { return new LongTag(v); }
}
