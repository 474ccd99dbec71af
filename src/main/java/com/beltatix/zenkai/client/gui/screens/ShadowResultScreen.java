/*
 * Shows the outcome of a shadow training session on the panel. The TP earned and the record arrive
 * through the constructor and are passed to TrainingWidgets.result together with a won or lost
 * message. The screen adds no widgets, has no confirm button and gets no parent screen.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.widgets.TrainingWidgets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Fin de una sesión contra la sombra: TP ganado y récord (nuevo récord si coinciden). */
public class ShadowResultScreen extends ZenkaiPanelScreen {

    private final int earned, record;

    public ShadowResultScreen(int earned, int record) {
        super(Component.translatable("screen.zenkai.training.shadow_result"), null);
        this.earned = earned;
        this.record = record;
    }

    @Override
    protected void initContent() {}

    @Override
    protected boolean hasConfirm() { return false; }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Any positive TP counts as a win; zero TP shows the lost message.
        TrainingWidgets.result(g, font, panelLeft, panelTop, BG_W, BG_H - footerH() + 20, earned, record,
                Component.translatable(earned > 0 ? "screen.zenkai.training.shadow_won" : "screen.zenkai.training.shadow_lost"));
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
