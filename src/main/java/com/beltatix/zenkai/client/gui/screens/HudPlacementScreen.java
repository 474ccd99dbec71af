/*
 * Lets the player resize the HUD bars with a minus and a plus button, then keep or undo the
 * result. Each press writes straight into the config value, so the bars change while the screen is
 * open. Confirm sets saved and writes the value to disk. onClose puts back the value captured at
 * construction unless saved is set, so closing any other way drops every step taken here.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.config.ClientConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Tamaño de las barras del HUD: menos / más en pasos de {@link #STEP} %, dentro del rango de
 * {@link ClientConfig#HUD_BARS_SCALE}. Confirmar lo guarda; cancelar deja el valor de antes.
 */
public class HudPlacementScreen extends ZenkaiPanelScreen {

    /**
     * STEP is the percentage added or taken per press; BTN is the side of both square buttons.
     */
    private static final int STEP = 10, BTN = 20;

    /**
     * Read when the screen is built, before any press, so it is the value to restore.
     */
    private final int before = ClientConfig.HUD_BARS_SCALE.get();
    /**
     * Set only by onConfirm, and before onClose runs, so the rollback there is skipped.
     */
    private boolean saved;

    public HudPlacementScreen(@Nullable Screen parent) {
        super(Component.translatable("screen.zenkai.hud_placement"), parent);
    }

    @Override
    protected void initContent() {
        int y = panelTop + BG_H / 2 - BTN / 2;
        addRenderableWidget(new PanelButton(centerX() - 50 - BTN, y, BTN, BTN, Component.literal("-"),
                PanelButton.Kind.CANCEL, () -> step(-STEP)));
        addRenderableWidget(new PanelButton(centerX() + 50, y, BTN, BTN, Component.literal("+"),
                PanelButton.Kind.CONFIRM, () -> step(STEP)));
    }

    /**
     * Clamped to 10..100: at 95, plus gives 105 and stays 100; at 15, minus gives 5 and stays 10.
     */
    private void step(int delta) {
        // Rango de la opción: 10..100.
        ClientConfig.HUD_BARS_SCALE.set(Math.max(10, Math.min(100, ClientConfig.HUD_BARS_SCALE.get() + delta)));
    }

    @Override
    protected void onConfirm() {
        // Must come before onClose, or onClose would restore before and undo the save.
        saved = true;
        ClientConfig.HUD_BARS_SCALE.save();
        onClose();
    }

    @Override
    public void onClose() {
        if (!saved) ClientConfig.HUD_BARS_SCALE.set(before);
        super.onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.hud_placement.desc"), panelTop + PAD, 0xFF3A2A1A);
        // Reads the live config value every frame, so the number follows each press.
        drawCentered(g, Component.translatable("screen.zenkai.hud_placement.scale", ClientConfig.HUD_BARS_SCALE.get()),
                panelTop + BG_H / 2 - 4, 0xFF3A2A1A);
    }
}
