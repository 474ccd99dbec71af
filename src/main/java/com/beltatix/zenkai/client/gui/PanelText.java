package com.beltatix.zenkai.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Texto sobre los paneles del mod: sobre fondo claro (pergamino) sin sombra, sobre placas
 * oscuras con sombra. {@code x} es el borde izquierdo, el centro o el borde derecho según el método.
 */
public final class PanelText {

    private PanelText() {}

    private static final String ELLIPSIS = "…";

    public static void onDark(GuiGraphics g, Font font, Component text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, true);
    }

    public static void rightOnDark(GuiGraphics g, Font font, Component text, int right, int y, int color) {
        onDark(g, font, text, right - font.width(text), y, color);
    }

    public static void centeredOnDark(GuiGraphics g, Font font, Component text, int cx, int y, int color) {
        onDark(g, font, text, cx - font.width(text) / 2, y, color);
    }

    public static void centeredOnPanel(GuiGraphics g, Font font, Component text, int cx, int y, int color) {
        g.drawString(font, text, cx - font.width(text) / 2, y, color, false);
    }

    /** El texto tal cual si cabe en {@code maxWidth} px; si no, recortado con "…" al final. */
    public static Component fit(Font font, Component text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        String s = text.getString();
        int end = s.length();
        while (end > 0 && font.width(s.substring(0, end) + ELLIPSIS) > maxWidth) end--;
        return Component.literal(s.substring(0, end) + ELLIPSIS).setStyle(text.getStyle());
    }
}
