// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void shrink(int n) { count -= n; }
    public void grow(int n) { count += n; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
