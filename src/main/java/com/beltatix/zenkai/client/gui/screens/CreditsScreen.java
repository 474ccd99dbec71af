/*
 * Text-only panel that shows the wrapped credits body with no confirm button. It is built with no
 * parent, so closing is overridden to reopen the config tab.
 */
package com.beltatix.zenkai.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Créditos del mod, abiertos desde la pestaña de opciones; volver regresa a ella. */
public class CreditsScreen extends ZenkaiPanelScreen {

    public CreditsScreen() {
        super(Component.translatable("screen.zenkai.credits"), null);
    }

    @Override protected boolean hasConfirm() { return false; }

    @Override protected void initContent() { /* solo texto */ }

    /**
     * Closing always rebuilds the config tab, so escape goes back there instead of to a parent
     * screen.
     */
    @Override
    public void onClose() { minecraft.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.CONFIG)); }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.credits.body"), panelTop + PAD, 0xFF3A2A1A);
    }
}
