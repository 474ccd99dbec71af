/*
 * Confirmation panel for the revive-pet wish, with no inputs. It draws the header and the
 * description, then on confirm sends an empty payload and closes back to the parent.
 */
package com.beltatix.zenkai.client.gui.screens.wishes;

import com.beltatix.zenkai.client.gui.screens.ShenronPanelScreen;
import com.beltatix.zenkai.client.gui.screens.WishIcons;
import com.beltatix.zenkai.feature.wishes.WishRevivePetPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Revive-pet wish on the {@link ShenronPanelScreen} panel: confirming asks the server to bring back the pets that died while the player was away. */
public class RevivePetWishScreen extends ShenronPanelScreen {

    public RevivePetWishScreen(Screen parent) {
        super(Component.translatable("screen.zenkai.wish.revive_pet"), parent);
    }

    @Override protected ItemStack wishIcon() { return WishIcons.revivePet(); }
    @Override protected void initContent() { /* no inputs */ }

    @Override protected void onConfirm() {
        // The payload carries no data; which pets come back is up to the server.
        PacketDistributor.sendToServer(new WishRevivePetPayload());
        onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The header starts 14 px under the panel top, and the description follows at the Y it
        // returns.
        int y = drawWishHeader(g, panelTop + 16 - 2);
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.revive_pet.desc"), y, 0xFFE6F2E8);
    }
}
