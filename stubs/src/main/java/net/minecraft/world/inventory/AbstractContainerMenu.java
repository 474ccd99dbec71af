// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu: slots over containers, the stack the mouse carries, plus synced ints, for one open container screen. */
public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    /** The synced ints' values as last sent. */
    private final List<Integer> sentData = new ArrayList<>();
    /** The slots' stacks and the carried stack as last sent. */
    private final List<ItemStack> sentSlots = new ArrayList<>();
    private ItemStack sentCarried = ItemStack.EMPTY;
    private ItemStack carried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        sentData.add(null);
        return slot;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        broadcastChanges();
    }

    public Slot getSlot(int index) { return slots.get(index); }

    /** The stack on the mouse, picked up from a slot. */
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    /** The client's side of a slot the server sent. */
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.size()) slots.get(slot).set(stack);
    }

    /**
     * A click on a slot (the click-slot packet): a shift-click moves the slot's stack across with
     * {@link #quickMoveStack} for as long as it moves; a plain click picks the slot's stack up, puts the carried stack
     * down, adds it to a stack of the same item or swaps the two.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            for (ItemStack moved = quickMoveStack(player, slotId); !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); )
                moved = quickMoveStack(player, slotId);
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) slot.setByPlayer(carried.split(Math.min(carried.getCount(), slot.getMaxStackSize(carried))));
        } else if (carried.isEmpty()) {
            carried = inSlot.copy();
            slot.set(ItemStack.EMPTY);
        } else if (slot.mayPlace(carried)) {
            if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int n = Math.min(carried.getCount(), slot.getMaxStackSize(carried) - inSlot.getCount());
                if (n > 0) {
                    inSlot.grow(n);
                    carried.shrink(n);
                    slot.setChanged();
                }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.setByPlayer(carried);
                carried = inSlot;
            }
        }
    }

    /** The client's side of a synced int the server sent. */
    public void setData(int id, int value) {
        if (id >= 0 && id < dataSlots.size()) dataSlots.get(id).set(value);
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) { return false; }

    /** Sends the slots, carried stack and synced ints that changed since the last call to the client's copy. */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (i < sentSlots.size() && ItemStack.matches(sentSlots.get(i), stack)) continue;
            if (i < sentSlots.size()) sentSlots.set(i, stack.copy());
            else sentSlots.add(stack.copy());
            synchronizer.sendSlotChange(this, i, stack.copy());
        }
        if (!ItemStack.matches(sentCarried, carried)) {
            sentCarried = carried.copy();
            synchronizer.sendCarriedChange(this, carried.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int value = dataSlots.get(i).get();
            if (sentData.get(i) != null && sentData.get(i) == value) continue;
            sentData.set(i, value);
            synchronizer.sendDataChange(this, i, value);
        }
    }

    /** Closed: a stack still carried goes back to the player's inventory, or drops when it does not fit. */
    public void removed(Player player) {
        if (player.level().isClientSide() || carried.isEmpty()) return;
        if (!player.getInventory().add(carried) || !carried.isEmpty()) player.drop(carried, false, false);
        carried = ItemStack.EMPTY;
    }

    /**
     * Gives a closed menu's own container back to the player, on the server: dropped where the player is when dead or
     * gone (removed), else into the inventory (what does not fit drops).
     */
    protected void clearContainer(Player player, net.minecraft.world.Container container) {
        if (player.level().isClientSide()) return;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!player.isAlive() || !player.getInventory().add(stack) || !stack.isEmpty()) player.drop(stack, false, false);
        }
    }

    /** Moves {@code stack} into slots [start, end): onto matching stacks first, then empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack cur = slot.getItem();
                if (pass == 0 && !cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(cur) - cur.getCount());
                    if (n > 0) { cur.grow(n); stack.shrink(n); slot.setChanged(); moved = true; }
                } else if (pass == 1 && cur.isEmpty() && slot.mayPlace(stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
                    slot.setByPlayer(stack.split(n));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
