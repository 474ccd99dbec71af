package com.beltatix.zenkai.client.gui.menu;

import com.beltatix.zenkai.client.gui.ModMenuTypes;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.wishes.WishFinalizer;
import com.beltatix.zenkai.feature.wishes.WishSessions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Deseo de stack: el jugador pone un item en la ranura y el dragón completa la pila hasta su
 * máximo. El servidor valida la sesión al pulsar el botón; al cerrar, el item vuelve al jugador.
 */
public class StackWishMenu extends AbstractContainerMenu {

    /** Id del botón que pide el deseo (clickMenuButton). */
    public static final int BTN_WISH = 0;
    /** Slots: 0 la ranura del deseo, 1..36 el inventario del jugador. */
    private static final int INV_START = 1, INV_END = 37;

    private final SimpleContainer input = new SimpleContainer(1);

    public StackWishMenu(int id, Inventory inv) {
        super(ModMenuTypes.STACK_WISH.get(), id);
        addSlot(new Slot(input, 0, 80, 35));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inv, col, 8 + col * 18, 142));
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != BTN_WISH || !(player instanceof ServerPlayer sp)) return false;
        if (!WishSessions.validate(sp)) return false;
        ItemStack stack = input.getItem(0);
        // Un item que no apila (o ya está completo) no tiene nada que pedir: el deseo no se gasta.
        if (stack.isEmpty() || stack.getCount() >= stack.getMaxStackSize()) {
            sp.displayClientMessage(Component.translatable("messages.zenkai.wish.stack_nothing"), false);
            return false;
        }
        stack.setCount(stack.getMaxStackSize());
        input.setChanged();
        WishFinalizer.finalizeWish(sp, Component.translatable("messages.zenkai.wish_desc.stack", stack.getHoverName()));
        ZenkaiTriggers.WISH_GRANTED.get().trigger(sp, "stack");
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index == 0 ? moveItemStackTo(stack, INV_START, INV_END, true)
                : moveItemStackTo(stack, 0, 1, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }

    @Override
    public boolean stillValid(Player player) { return true; }

    /** Lo que quedó en la ranura vuelve al inventario (o al suelo si no cabe). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        ItemStack stack = input.removeItemNoUpdate(0);
        if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false, false);
    }
}
