package com.beltatix.zenkai.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Marco de 9 piezas sobre el atlas de placas (256×128): esquinas fijas, bordes y centro
 * estirados, para placas oscuras de cualquier tamaño.
 */
public final class NineSlice {

    private NineSlice() {}

    public static final ResourceLocation PLATE_TEX =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/plate.png");

    private static final int TEX_W = 256, TEX_H = 128;
    /** Celda del marco de placa en el atlas y el lado de sus esquinas. */
    private static final int U = 0, V = 0, CELL = 32, C = 4;

    public static void plateFrame(GuiGraphics g, int x, int y, int w, int h) {
        int c = Math.min(C, Math.min(w, h) / 2);
        int mw = w - 2 * c, mh = h - 2 * c, mid = CELL - 2 * C;
        int[] xs = {x, x + c, x + w - c}, ws = {c, mw, c}, us = {U, U + C, U + CELL - C}, uws = {c, mid, c};
        int[] ys = {y, y + c, y + h - c}, hs = {c, mh, c}, vs = {V, V + C, V + CELL - C}, vhs = {c, mid, c};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (ws[i] <= 0 || hs[j] <= 0) continue;
                g.blit(PLATE_TEX, xs[i], ys[j], ws[i], hs[j], us[i], vs[j], uws[i], vhs[j], TEX_W, TEX_H);
            }
        }
    }
}
