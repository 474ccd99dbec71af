// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float v) { super(Tag.TAG_FLOAT, v); }

    public static FloatTag valueOf(float v) { return new FloatTag(v); }
}
