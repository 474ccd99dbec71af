/*
 * Confirmation panel for the enchant-villager wish. It has no inputs: render draws the wish header
 * and a description. Confirm sends an empty payload, so the server chooses the villager, and then
 * the screen closes back to its parent.
 */
package com.beltatix.zenkai.client.gui.screens.wishes;

import com.beltatix.zenkai.client.gui.screens.ShenronPanelScreen;
import com.beltatix.zenkai.client.gui.screens.WishIcons;
import com.beltatix.zenkai.feature.wishes.WishEnchantVillagerPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Enchant-villager wish on the {@link ShenronPanelScreen} panel: confirming asks the server to raise the nearest villager to master. */
public class EnchantVillagerWishScreen extends ShenronPanelScreen {

    public EnchantVillagerWishScreen(Screen parent) {
        super(Component.translatable("screen.zenkai.wish.enchant_villager"), parent);
    }

    @Override protected ItemStack wishIcon() { return WishIcons.enchantVillager(); }
    @Override protected void initContent() { /* no inputs */ }

    @Override protected void onConfirm() {
        // The payload is sent before onClose so the request is already queued when the screen
        // switches to the parent.
        PacketDistributor.sendToServer(new WishEnchantVillagerPayload());
        onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The header starts at panelTop + 14, and drawWishHeader returns the Y where the
        // description begins.
        int y = drawWishHeader(g, panelTop + 16 - 2);
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.enchant_villager.desc"), y, 0xFFE6F2E8);
    }
}
