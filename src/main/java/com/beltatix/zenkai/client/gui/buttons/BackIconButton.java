package com.beltatix.zenkai.client.gui.buttons;

/** Botón de volver: la flecha izquierda del atlas de iconos, en el mismo hueco de 20×20. */
public class BackIconButton extends AtlasIconButton {

    /** Celda de la flecha de volver en el atlas. */
    private static final int U = 20, V = 200;

    public BackIconButton(int x, int y, Runnable onClick) {
        super(x, y, U, V, onClick);
    }
}
