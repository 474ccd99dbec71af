package com.beltatix.zenkai.client.gui;

import net.minecraft.client.Minecraft;

/**
 * Cálculo COMPARTIDO del tamaño de los paneles de las pantallas: el
 * tamaño ideal se mide a escala de GUI de referencia y se ajusta a los
 * píxeles disponibles.
 */
public final class PanelSizing {

    private PanelSizing() {}

    /** Escala de GUI a la que están medidos los tamaños ideales. */
    private static final double REFERENCE_SCALE = 2d;

    /** Convierte el tamaño ideal a la escala de GUI actual, de modo que
     *  ocupe lo mismo en píxeles reales que a la escala de referencia. */
    private static int lockToReferenceScale(int idealAtReference) {
        double scale = Minecraft.getInstance().getWindow().getGuiScale();
        if (scale <= 0d) return idealAtReference; // ventana no lista aún
        // Keeps the real-pixel size constant. For example, ideal 256 at GUI scale 3 gives
        // round(256 * 2 / 3) = 171, and at scale 1 gives 512. The result is never below 1.
        return Math.max(1, (int) Math.round(idealAtReference * REFERENCE_SCALE / scale));
    }

    /**
     * El ideal, recortado a lo disponible (mínimo 1).
     */
    public static int fit(int ideal, int available) {
        return Math.max(1, Math.min(ideal, available));
    }

    /**
     * Tamaño y posición centrada de un eje con márgenes reservados, con
     * la medida ideal expresada en coordenadas-GUI a la escala de
     * diseño ({@link #REFERENCE_SCALE}).
     */
    public static Axis fitAxis(int idealAtReference, int total,
                               int startReserve, int endReserve) {
        int locked = lockToReferenceScale(idealAtReference);
        // Stays at least 1 even when the reserves exceed total.
        int available = Math.max(1, total - startReserve - endReserve);
        int size = fit(locked, available);
        // Centered inside the free span. For example, total 300, reserves 20/10 and size 171 give
        // available 270 and pos 20 + 99 / 2 = 69; an odd remainder rounds toward the start.
        return new Axis(size, startReserve + (available - size) / 2);
    }

    public record Axis(int size, int pos) {}
}
