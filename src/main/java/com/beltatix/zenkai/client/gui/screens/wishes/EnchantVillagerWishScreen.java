package com.beltatix.zenkai.client.gui.screens.wishes;

import com.beltatix.zenkai.client.gui.screens.ShenronPanelScreen;
import com.beltatix.zenkai.client.gui.screens.WishIcons;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Enchant-villager wish on the {@link ShenronPanelScreen} panel: it only describes the wish (no payload asks for it). */
public class EnchantVillagerWishScreen extends ShenronPanelScreen {

    public EnchantVillagerWishScreen(Screen parent) {
        super(Component.translatable("screen.zenkai.wish.enchant_villager"), parent);
    }

    @Override protected ItemStack wishIcon() { return WishIcons.enchantVillager(); }
    @Override protected boolean hasConfirm() { return false; }
    @Override protected void initContent() { /* no inputs */ }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int y = drawWishHeader(g, panelTop + 16 - 2);
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.enchant_villager.desc"), y, 0xFFE6F2E8);
    }
}
