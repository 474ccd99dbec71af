package com.beltatix.zenkai.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Marco de pantalla <b>común</b> de los menús del mod: el arte de
 * {@code common_screen.png} estirado al tamaño pedido.
 *
 * <p>Las constantes están medidas sobre un lienzo de {@link #IDEAL} px.
 */
public final class CommonPanel {

    private CommonPanel() {}

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/screens/common_screen.png");

    /** Lado (px) del lienzo en el que están medidas las constantes. */
    public static final int IDEAL = 256;

    /** Interior del marco (px del lienzo), sin las piezas de borde. */
    public static final int IN_X1 = 12, IN_X2 = 243;
    public static final int IN_Y1 = 13, IN_Y2 = 242;

    // ── Iconos: se colocan alineados a las esquinas interiores del marco. ──
    /** Lado de cada icono en px. */
    public static final int ICON = 20;
    /** Margen interior entre el icono y la esquina del marco. */
    public static final int ICON_INSET = 4;
    /** Ancho de los botones de pie. */
    public static final int FOOTER_BTN_W = 60;
    /** Respiro entre botones de pie y entre bordes del marco. */
    public static final int MARGIN = 8;
    /** Altura reservada para el título. */
    public static final int TITLE_RESERVE = 19;

    /** X del icono izquierdo, con el marco a {@code panelLeft} px. */
    public static int iconLeft(int panelLeft) {
        return panelLeft + IN_X1 + ICON_INSET;
    }

    /** X del icono derecho. */
    public static int iconRight(int panelLeft) {
        // IN_X2 is the last inner pixel, so +1 gives the exclusive right edge. With panelLeft 0: 0
        // + 243 + 1 - 4 - 20 = 220, so the icon covers 220..239.
        return panelLeft + IN_X2 + 1 - ICON_INSET - ICON;
    }

    /** Y de los iconos superiores, con el marco a {@code panelTop} px. */
    public static int iconTop(int panelTop) {
        return panelTop + IN_Y1 + ICON_INSET;
    }

    /** Y de los iconos inferiores, con el marco a {@code panelTop} px y
     *  {@code panelH} px de alto. */
    public static int iconBottom(int panelTop, int panelH) {
        // IN_Y2 is likewise inclusive. (IDEAL - panelH) lifts the icon by however much the panel is
        // shorter than the 256 canvas. With panelTop 0 and panelH 256 the result is 219; with
        // panelH 200 it is 163.
        return panelTop + IN_Y2 + 1 - ICON_INSET - ICON - (IDEAL - panelH);
    }

    /** Dimensión del marco (tamaño y posición) sobre un eje: delega en
     *  {@link PanelSizing#fitAxis}. */
    public static PanelSizing.Axis fitAxis(int total, int startReserve, int endReserve) {
        return PanelSizing.fitAxis(IDEAL, total, startReserve, endReserve);
    }

    /** Fondo del marco en ({@code x},{@code y}) de {@code w} x {@code h} px. */
    public static void blit(GuiGraphics g, int x, int y, int w, int h) {
        // The whole 256x256 texture is stretched to w x h, so the frame scales and is never tiled.
        g.blit(TEX, x, y, w, h, 0f, 0f, IDEAL, IDEAL, IDEAL, IDEAL);
    }
}
