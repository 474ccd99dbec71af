/*
 * Confirmation panel for the training-points wish. It draws the header and a description that
 * includes the granted amount. Confirm sends an empty payload and closes back to the parent.
 */
package com.beltatix.zenkai.client.gui.screens.wishes;

import com.beltatix.zenkai.client.gui.screens.ShenronPanelScreen;
import com.beltatix.zenkai.client.gui.screens.WishIcons;
import com.beltatix.zenkai.feature.wishes.WishTrainingPointsPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Confirmation for the training-points wish: shows how many TP the dragon grants. */
public class TrainingPointsWishScreen extends ShenronPanelScreen {

    public TrainingPointsWishScreen(Screen parent) {
        super(Component.translatable("screen.zenkai.wish.training_points"), parent);
    }

    @Override protected ItemStack wishIcon() { return WishIcons.trainingPoints(); }
    @Override protected void initContent() { /* no inputs */ }

    @Override protected void onConfirm() {
        // The payload holds no amount; the figure shown below comes from the client's copy of the
        // constant.
        PacketDistributor.sendToServer(new WishTrainingPointsPayload());
        onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int y = drawWishHeader(g, panelTop + 16 - 2);
        // AMOUNT fills the translation's argument, so the text shows that constant's value.
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.wish.training_points.desc",
                WishTrainingPointsPayload.AMOUNT), y, 0xFFE6F2E8);
    }
}
