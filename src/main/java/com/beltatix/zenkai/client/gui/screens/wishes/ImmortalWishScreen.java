/*
 * Confirmation panel for the immortality wish. It shows the header, the description and then a
 * warning below a divider. Confirm sends an empty payload and closes back to the parent.
 */
package com.beltatix.zenkai.client.gui.screens.wishes;

import com.beltatix.zenkai.client.gui.screens.ShenronPanelScreen;
import com.beltatix.zenkai.client.gui.screens.WishIcons;
import com.beltatix.zenkai.feature.wishes.WishImmortalPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Confirmation for the immortality wish on the {@link ShenronPanelScreen} panel. */
public class ImmortalWishScreen extends ShenronPanelScreen {

    public ImmortalWishScreen(Screen parent) {
        super(Component.translatable("screen.zenkai.wish.immortal"), parent);
    }

    @Override protected ItemStack wishIcon() { return WishIcons.immortal(); }
    @Override protected void initContent() { /* no inputs */ }

    @Override protected void onConfirm() {
        // The request goes out before the screen is replaced by its parent.
        PacketDistributor.sendToServer(new WishImmortalPayload());
        onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int y = drawWishHeader(g, panelTop + 16 - 2);
        // Each wrapped block returns the Y under its last line, so the divider and the warning
        // follow the description however many lines it wraps to.
        y = drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.immortal.desc"), y, 0xFFE6F2E8);
        // 5 px below the text comes the divider, and the warning starts 6 px below the divider.
        y += 5;
        drawDivider(g, y);
        // The warning uses a reddish colour to set it apart from the description.
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.immortal.warning"), y + 6, 0xFFFF8A7A);
    }
}
