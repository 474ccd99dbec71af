/*
 * Base for menus with one custom slot over the player's inventory. It places every slot at the
 * usual container positions and moves stacks between the two on shift-click. The custom slot must
 * be index 0, because quickMoveStack relies on that index.
 */
package com.beltatix.zenkai.client.gui.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Menú de una sola ranura propia (la 0) sobre el inventario del jugador (1..36), con el shift-click entre ambos. */
public abstract class OneSlotMenu extends AbstractContainerMenu {

    /** Slots: 0 la ranura propia, 1..36 el inventario del jugador. */
    private static final int INV_START = 1, INV_END = 37;

    /**
     * Slot order: own slot at 0, the 27 main-inventory slots (inventory 9..35) at 1..27, and the
     * hotbar (inventory 0..8) at 28..36.
     */
    protected OneSlotMenu(MenuType<?> type, int id, Inventory inv, Slot own) {
        super(type, id);
        addSlot(own);
        // For example, row 1, column 2 maps to inventory index 20 and is drawn at x 44, y 102.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col, 8 + col * 18, 142));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot s = slots.get(index);
        if (!s.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = s.getItem();
        ItemStack before = stack.copy();
        // A stack from the own slot fills the player inventory from the end, so the hotbar is
        // tried first. Any other stack can only go into slot 0.
        boolean moved = index == 0 ? moveItemStackTo(stack, INV_START, INV_END, true)
                : moveItemStackTo(stack, 0, 1, false);
        // Returning EMPTY tells the caller that nothing moved, which ends its repeat loop.
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) s.set(ItemStack.EMPTY);
        else s.setChanged();
        // Returning a copy of the stack as it was before the move tells the caller that something
        // moved.
        return before;
    }
}
