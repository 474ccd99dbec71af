/*
 * Read-only panel for a weight item that shows its icon, its name and the load given when it was
 * opened. It passes a null parent and has no confirm, so its only footer button is back, which
 * sets the screen to null.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.content.item.WeightArmorItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Las correas lastradas de una mano y su carga (0..1, en %). */
public class WeightScreen extends ZenkaiPanelScreen {

    private final InteractionHand hand;
    private final WeightArmorItem item;
    private final double load;

    /**
     * Private, so screens are made only through open(), which hands the new screen to the client
     * instance.
     */
    private WeightScreen(InteractionHand hand, WeightArmorItem item, double load) {
        super(Component.translatable("screen.zenkai.weight"), null);
        this.hand = hand;
        this.item = item;
        this.load = load;
    }

    public static void open(InteractionHand hand, WeightArmorItem item, double load) {
        Minecraft.getInstance().setScreen(new WeightScreen(hand, item, load));
    }

    @Override protected boolean hasConfirm() { return false; }
    @Override protected void initContent() { /* no inputs */ }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The stack in the chosen hand is preferred so its own hover name is shown. If there is no
        // player, or the hand holds a different item, a fresh stack of the item is shown instead.
        ItemStack held = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getItemInHand(hand);
        ItemStack shown = held.is(item) ? held : new ItemStack(item);
        // -8 centres the 16-px item icon on the panel.
        g.renderFakeItem(shown, centerX() - 8, panelTop + PAD);
        int y = panelTop + PAD + 24;
        drawCentered(g, shown.getHoverName(), y, 0xFFFFFFFF);
        // The load is a 0..1 fraction shown as a whole percent: 0.375 × 100 = 37.5, which rounds
        // to 38%.
        drawCentered(g, Component.translatable("screen.zenkai.weight.load", Math.round(load * 100) + "%"), y + 14, 0xFFFFFFFF);
    }
}
