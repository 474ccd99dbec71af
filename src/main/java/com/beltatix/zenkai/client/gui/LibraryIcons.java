package com.beltatix.zenkai.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Iconos en {@code icons.png} (256x256): la estrella de favorito, la
 * carpeta y el +.
 */
public enum LibraryIcons {

    STAR (60, 100),
    FOLDER(80, 100),
    PLUS (100, 100),
    ;

    private static final ResourceLocation ATLAS =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/icons.png");

    private static final int CELL = 20;

    private final int u, v;

    LibraryIcons(int u, int v) {
        this.u = u;
        this.v = v;
    }

    public void draw(GuiGraphics g, int x, int y, int size) {
        // Stretches the 20x20 cell at (u, v) of the 256x256 atlas to a square of the requested
        // size.
        g.blit(ATLAS, x, y, size, size, u, v, CELL, CELL, 256, 256);
    }

    /** Estrella pequeña en la esquina superior-derecha de una baldosa,
     *  dibujada por encima de su contenido. */
    public static void favoriteBadge(GuiGraphics g, int tileX, int tileY, int tileSize) {
        // The badge is 10 px and sits flush with the tile's top-right corner: x = tileX + tileSize
        // - 10.
        int s = 10;
        g.pose().pushPose();
        g.pose().translate(0f, 0f, 200f); // por encima de la baldosa
        STAR.draw(g, tileX + tileSize - s, tileY, s);
        // Popping restores the pose, so the z offset affects only the star.
        g.pose().popPose();
    }
}
