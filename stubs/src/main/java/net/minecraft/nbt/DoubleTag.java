// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(Tag.TAG_DOUBLE, v); }

    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }
}
