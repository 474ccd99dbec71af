/*
 * Draws a flat rectangular text button whose fill colour comes from its Kind. It uses the lighter
 * variant only when active and hovered or focused, and draws a centred label that turns grey when
 * inactive. Subclasses replace drawBackground alone, so text drawing, press handling and narration
 * stay shared.
 */
package com.beltatix.zenkai.client.gui.buttons;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/** Botón de pie de panel con texto: su {@link Kind} decide el color (confirmar o cancelar). */
public class PanelButton extends AbstractButton {

    public enum Kind {
        /**
         * The first value is the resting fill and the second is the hover fill, both ARGB with
         * full alpha.
         */
        CONFIRM(0xFF2E6B26, 0xFF3F8F35),
        CANCEL(0xFF6B3A26, 0xFF8F5035);

        /**
         * Package-private; read through the protected kind field when the background is drawn.
         */
        final int fill, hover;

        Kind(int fill, int hover) {
            this.fill = fill;
            this.hover = hover;
        }
    }

    protected final Kind kind;
    private final Runnable action;

    public PanelButton(int x, int y, int w, int h, Component label, Kind kind, Runnable action) {
        super(x, y, w, h, label);
        this.kind = kind;
        this.action = Objects.requireNonNull(action);
    }

    @Override
    public void onPress() { action.run(); }

    /** Fondo del botón; las variantes con arte propio lo sustituyen. */
    protected void drawBackground(GuiGraphics g) {
        // The hover colour needs both active and hover or focus, so a disabled button always shows
        // the plain fill.
        g.fill(getX(), getY(), getX() + width, getY() + height, active && isHoveredOrFocused() ? kind.hover : kind.fill);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawBackground(g);
        // Widgets hold no font of their own, so it is taken from the client instance on each
        // render.
        var font = Minecraft.getInstance().font;
        int color = active ? 0xFFFFFFFF : 0xFF8A8A8A;
        // (height - 8) / 2 treats the text as 8 pixels tall. With height 16 the label sits 4
        // pixels down, and a 50-pixel label in an 80-wide button starts 15 pixels in.
        g.drawString(font, getMessage(), getX() + (width - font.width(getMessage())) / 2, getY() + (height - 8) / 2, color);
    }

    /**
     * Default button narration reads out the message, unlike the icon-only buttons.
     */
    @Override
    protected void updateWidgetNarration(@NotNull NarrationElementOutput out) { defaultButtonNarrationText(out); }
}
