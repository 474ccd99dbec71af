package com.beltatix.zenkai.client.overlay;

/**
 * Where the target-reading panel goes: against the right edge, centred vertically,
 * kept inside the screen whatever its height.
 */
public record ReadingHudLayout(int x, int y) {

    private static final int MARGIN = 8;
    /** Ancho del panel de lectura. */
    private static final int PANEL_W = 128;

    public static ReadingHudLayout current(int guiWidth, int guiHeight, int panelHeight) {
        int x = guiWidth - PANEL_W - MARGIN;
        int y = Math.max(MARGIN, Math.min(guiHeight - panelHeight - MARGIN, (guiHeight - panelHeight) / 2));
        return new ReadingHudLayout(Math.max(0, x), y);
    }
}
