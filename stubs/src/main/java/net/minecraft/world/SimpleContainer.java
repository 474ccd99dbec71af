// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A plain list of slots that tells its listeners when it changes. */
public class SimpleContainer implements Container {
    private final ItemStack[] items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public void addListener(ContainerListener l) { listeners.add(l); }

    @Override public int getContainerSize() { return items.length; }
    @Override public boolean isEmpty() {
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack out = s.copy();
        int n = Math.min(amount, s.getCount());
        out.setCount(n);
        s.shrink(n);
        if (s.isEmpty()) items[slot] = ItemStack.EMPTY;
        setChanged();
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        if (slot >= 0 && slot < items.length) items[slot] = ItemStack.EMPTY;
        return s;
    }
    /**
     * Stores the stack as given; Minecraft's SimpleContainer also trims it to the container's
     * stack size limit.
     */
    @Override public void setItem(int slot, ItemStack stack) {
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
        setChanged();
    }
    /** Fills the slots in order from a list of saved stacks. */
    public void fromTag(net.minecraft.nbt.ListTag list, net.minecraft.core.HolderLookup.Provider registries) {
        // Clears without setChanged and puts each stack in the first empty slot; Minecraft clears
        // through clearContent and adds stacks with addItem, which merges them.
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        for (int i = 0; i < list.size() && i < items.length; i++) {
            ItemStack.parse(registries, list.get(i)).ifPresent(s -> items[indexOf(s)] = s);
        }
    }
    private int indexOf(ItemStack s) { for (int i = 0; i < items.length; i++) if (items[i].isEmpty()) return i; return items.length - 1; }
    @Override public void setChanged() { for (ContainerListener l : List.copyOf(listeners)) l.containerChanged(this); }
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { java.util.Arrays.fill(items, ItemStack.EMPTY); setChanged(); }
}
