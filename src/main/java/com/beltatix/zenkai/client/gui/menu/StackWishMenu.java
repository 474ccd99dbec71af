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
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Deseo de stack: el jugador pone un item en la ranura y el dragón completa la pila hasta su
 * máximo. El servidor valida la sesión al pulsar el botón; al cerrar, el item vuelve al jugador.
 */
public class StackWishMenu extends OneSlotMenu {

    /** Id del botón que pide el deseo (clickMenuButton). */
    public static final int BTN_WISH = 0;
    private final SimpleContainer input;

    public StackWishMenu(int id, Inventory inv) {
        this(id, inv, new SimpleContainer(1));
    }

    private StackWishMenu(int id, Inventory inv, SimpleContainer input) {
        super(ModMenuTypes.STACK_WISH.get(), id, inv, new Slot(input, 0, 80, 35));
        this.input = input;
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
    public boolean stillValid(Player player) { return true; }

    /** Lo que quedó en la ranura vuelve al inventario (o al suelo si no cabe, o si el jugador murió o se fue). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, input);
    }
}
