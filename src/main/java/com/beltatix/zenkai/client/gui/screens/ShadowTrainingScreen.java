/*
 * Lets the player pick the shadow's strength and see what it would yield before starting. Each
 * change of strength clears the shown potential and sends an INFO TrainingPacket carrying the
 * percent. The reply arrives through onTrainingInfoReceived and fills in the record and potential
 * that the footer draws. Confirm sends a START packet with the same percent and closes every
 * screen. The parent screen is a new TrainingHubScreen.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.widgets.TrainingWidgets;
import com.beltatix.zenkai.feature.training.TrainingPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Entrenamiento contra la sombra: se elige su fuerza (10–100 % de la propia), se ve el TP que da
 * y el récord, y al confirmar la sombra sale a pelear.
 */
public class ShadowTrainingScreen extends ZenkaiPanelScreen implements TrainingMinigameScreen {

    private int percent = 50;
    private Integer potential, record;

    public ShadowTrainingScreen() {
        super(Component.translatable("screen.zenkai.training.shadow"), new TrainingHubScreen());
    }

    @Override
    protected void initContent() {
        addRenderableWidget(Button.builder(strengthLabel(), b -> {
            // The strength steps by 10 and wraps after 100: 50 becomes 60, and 100 becomes 100 %
            // 100 + 10 = 10, so it stays within 10–100.
            percent = percent % 100 + 10;
            b.setMessage(strengthLabel());
            query();
        }).bounds(panelLeft + TrainingWidgets.CHIP_X, panelTop + 40, TrainingWidgets.CHIP_W, 20).build());
        // This runs on every init, so an info request goes out as soon as the screen opens.
        query();
    }

    private Component strengthLabel() {
        return Component.translatable("screen.zenkai.training.shadow_strength").append(": " + percent + "%");
    }

    private void query() {
        // Clearing the potential stops the footer from showing the old percent's value while the
        // reply is pending; the record is kept.
        potential = null;
        PacketDistributor.sendToServer(new TrainingPacket(TrainingPacket.SHADOW, TrainingPacket.Action.INFO, percent));
    }

    @Override
    public void onTrainingInfoReceived(int record, int potentialTp) {
        this.record = record;
        this.potential = potentialTp;
    }

    @Override
    protected void onConfirm() {
        PacketDistributor.sendToServer(new TrainingPacket(TrainingPacket.SHADOW, TrainingPacket.Action.START, percent));
        minecraft.setScreen(null);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.training.shadow_help"), panelTop + 70, 0xFF4A3726);
        TrainingWidgets.footer(g, font, panelLeft, panelTop, BG_H - footerH() + 20, potential, record);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
