// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), 4 armour slots (feet first) and the off hand. */
public class Inventory implements Container {
    public final Player player;
    public final List<ItemStack> items = filled(36);
    public final List<ItemStack> armor = filled(4);
    public final List<ItemStack> offhand = filled(1);
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> filled(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.EMPTY);
        return Arrays.asList(a);
    }

    private List<ItemStack> listOf(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int indexOf(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    public ItemStack getSelected() { return items.get(selected); }

    @Override public int getContainerSize() { return 41; }
    @Override public boolean isEmpty() {
        for (int i = 0; i < 41; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
    @Override public ItemStack getItem(int slot) { return slot < 0 || slot >= 41 ? ItemStack.EMPTY : listOf(slot).get(indexOf(slot)); }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack out = s.copy();
        int n = Math.min(amount, s.getCount());
        out.setCount(n);
        s.shrink(n);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return out;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < 41) listOf(slot).set(indexOf(slot), stack == null ? ItemStack.EMPTY : stack);
    }
    @Override public void setChanged() {}
    /**
     * Always true in this stub; Minecraft's gives false once the player is removed or more than 8
     * blocks away.
     */
    @Override public boolean stillValid(Player p) { return true; }
    @Override public void clearContent() {
        for (int i = 0; i < 41; i++) setItem(i, ItemStack.EMPTY);
    }

    /** Each stack with its slot index (0-40), as the player's save writes it. */
    public ListTag save(ListTag list) {
        for (int slot = 0; slot < 41; slot++) {
            if (getItem(slot).isEmpty()) continue;
            CompoundTag tag = (CompoundTag) getItem(slot).save(player.registryAccess());
            // Armour and off hand are saved as slots 36-40 in this stub, whereas Minecraft writes
            // them as 100-103 and 150.
            tag.putByte("Slot", (byte) slot);
            list.add(tag);
        }
        return list;
    }

    /** The saved stacks back in their slots. */
    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ItemStack.parse(player.registryAccess(), tag).ifPresent(stack -> setItem(tag.getByte("Slot"), stack));
        }
    }

    /** The other inventory's stacks and selected slot, as a respawn that keeps the inventory takes them. */
    public void replaceWith(Inventory other) {
        for (int slot = 0; slot < 41; slot++) setItem(slot, other.getItem(slot));
        selected = other.selected;
    }

    /** Into matching stacks first, then empty main slots; shrinks {@code stack} by what fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Unlike Minecraft, which first tops up the selected slot and then the off hand, this stub
        // scans only main slots 0-35, in order.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack cur = items.get(i);
            if (!cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack)) {
                int n = Math.min(stack.getCount(), cur.getMaxStackSize() - cur.getCount());
                if (n > 0) { cur.grow(n); stack.shrink(n); }
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int n = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(n));
                stack.shrink(n);
            }
        }
        return stack.isEmpty();
    }
}
