package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.CommonPanel;
import com.beltatix.zenkai.client.gui.PanelText;
import com.beltatix.zenkai.client.gui.buttons.PanelButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * Panel de diálogo del mod: marco de tamaño fijo centrado, título encima, contenido de la subclase
 * y un pie con confirmar / cancelar. Cerrar vuelve a la pantalla padre.
 */
public abstract class ZenkaiPanelScreen extends Screen {

    protected static final int BG_W = 256, BG_H = 232;
    /** Margen lateral del texto dentro del panel. */
    protected static final int PAD = 16;
    private static final int BTN_H = 16;

    @Nullable protected final Screen parent;
    protected int panelLeft, panelTop;
    private boolean backgroundDrawn;

    protected ZenkaiPanelScreen(Component title, @Nullable Screen parent) {
        super(title);
        this.parent = parent;
    }

    /** Añade los controles propios; {@link #panelLeft}/{@link #panelTop} ya están puestos. */
    protected abstract void initContent();

    protected abstract void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** Botón de confirmar del pie. */
    protected void onConfirm() { onClose(); }

    /** Rótulo del botón de confirmar del pie. */
    protected Component confirmLabel() { return Component.translatable("screen.zenkai.confirm"); }

    /** Sin confirmar, el pie solo lleva el botón de volver. */
    protected boolean hasConfirm() { return true; }

    // ─── Estilo (las variantes lo cambian) ──────────────────────────────────────

    protected int titleColor() { return 0xFFFFFFFF; }

    /** Panel oscuro: el texto va con sombra. */
    protected boolean darkPanel() { return false; }

    /** Alto del pie, desde el borde inferior del panel. */
    protected int footerH() { return 32; }

    protected int dividerColor() { return 0x40000000; }

    protected int footerButtonY() { return panelTop + BG_H - footerH() + (footerH() - BTN_H) / 2; }

    protected int footerButtonW() { return CommonPanel.FOOTER_BTN_W; }

    protected int footerGap() { return CommonPanel.MARGIN; }

    protected PanelButton createFooterButton(int x, int y, Component label, PanelButton.Kind kind, Runnable action) {
        return new PanelButton(x, y, footerButtonW(), BTN_H, label, kind, action);
    }

    protected void drawPanel(GuiGraphics g) {
        CommonPanel.blit(g, panelLeft, panelTop, BG_W, BG_H);
    }

    protected int centerX() { return panelLeft + BG_W / 2; }

    // ─── Ciclo de vida ──────────────────────────────────────────────────────────

    @Override
    protected void init() {
        panelLeft = (width - BG_W) / 2;
        panelTop = Math.max(CommonPanel.TITLE_RESERVE, (height - BG_H) / 2);
        initContent();
        int y = footerButtonY(), w = footerButtonW();
        if (hasConfirm()) {
            int x = centerX() - w - footerGap() / 2;
            addRenderableWidget(createFooterButton(x, y, confirmLabel(),
                    PanelButton.Kind.CONFIRM, this::onConfirm));
            addRenderableWidget(createFooterButton(x + w + footerGap(), y, Component.translatable("screen.zenkai.cancel"),
                    PanelButton.Kind.CANCEL, this::onClose));
        } else {
            addRenderableWidget(createFooterButton(centerX() - w / 2, y, Component.translatable("screen.zenkai.back"),
                    PanelButton.Kind.CANCEL, this::onClose));
        }
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        drawPanel(g);
        g.drawString(font, title, centerX() - font.width(title) / 2, panelTop - font.lineHeight - 4, titleColor(), true);
        drawDivider(g, panelTop + BG_H - footerH());
        renderContent(g, mouseX, mouseY, partialTick);
        backgroundDrawn = true;
        try {
            super.render(g, mouseX, mouseY, partialTick);
        } finally {
            backgroundDrawn = false;
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (backgroundDrawn) return;
        g.fill(0, 0, width, height, 0x90000000);
    }

    // ─── Ayudas de dibujo ───────────────────────────────────────────────────────

    /** Texto centrado y partido al ancho útil del panel; devuelve la Y bajo la última línea. */
    protected int drawWrappedOnPanel(GuiGraphics g, Component text, int y, int color) {
        for (FormattedCharSequence line : font.split(text, BG_W - 2 * PAD)) {
            int x = centerX() - font.width(line) / 2;
            g.drawString(font, line, x, y, color, darkPanel());
            y += font.lineHeight + 1;
        }
        return y;
    }

    /** Línea de lado a lado del área de texto. */
    protected void drawDivider(GuiGraphics g, int y) {
        g.fill(panelLeft + PAD, y, panelLeft + BG_W - PAD, y + 1, dividerColor());
    }

    /** Una línea centrada con el estilo del panel. */
    protected void drawCentered(GuiGraphics g, Component text, int y, int color) {
        if (darkPanel()) PanelText.centeredOnDark(g, font, text, centerX(), y, color);
        else PanelText.centeredOnPanel(g, font, text, centerX(), y, color);
    }
}
