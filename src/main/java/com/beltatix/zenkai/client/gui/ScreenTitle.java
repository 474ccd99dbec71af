package com.beltatix.zenkai.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Título de pantalla centrado sobre el borde superior del panel, en blanco con sombra. */
public final class ScreenTitle {

    private ScreenTitle() {}

    /** Separación entre la línea base del título y el borde del panel. */
    private static final int GAP = 4;

    public static void drawAbovePanel(GuiGraphics g, Font font, Component title, int cx, int panelTop) {
        g.drawString(font, title, cx - font.width(title) / 2, panelTop - font.lineHeight - GAP, 0xFFFFFFFF, true);
    }
}
