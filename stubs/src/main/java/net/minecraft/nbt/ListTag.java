// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), TAG_END); }

    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }

    public byte getId() { return TAG_LIST; }
    public byte getElementType() { return type; }

    public ListTag copy() {
        List<Tag> out = new ArrayList<>(list.size());
        for (Tag t : list) out.add(t.copy());
        return new ListTag(out, type);
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    private boolean accepts(Tag t) {
        if (t.getId() == TAG_END) return false;
        if (type == TAG_END) { type = t.getId(); return true; }
        return type == t.getId();
    }

    @Override public int size() { return list.size(); }
    @Override public Tag get(int i) { return list.get(i); }

    @Override public Tag set(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        return list.set(i, t);
    }

    @Override public void add(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        list.add(i, t);
    }

    @Override public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof ListTag l ? l : new ListTag();
    }

    public String getString(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag s ? s.getAsString() : t.toString();
    }

    private NumericTag num(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n : null; }

    public int getInt(int i) { NumericTag n = num(i); return n != null && n.getId() == TAG_INT ? n.getAsInt() : 0; }
    public float getFloat(int i) { NumericTag n = num(i); return n != null && n.getId() == TAG_FLOAT ? n.getAsFloat() : 0f; }
    public double getDouble(int i) { NumericTag n = num(i); return n != null && n.getId() == TAG_DOUBLE ? n.getAsDouble() : 0d; }

    @Override public boolean equals(Object o) { return this == o || o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
    /**
     * Also turns ", " inside string elements into ",", so the string "a, b" prints as "a,b".
     * Minecraft's printer joins the elements with "," and leaves their text alone.
     */
    @Override public String toString() { return list.toString().replace(", ", ","); }
}
