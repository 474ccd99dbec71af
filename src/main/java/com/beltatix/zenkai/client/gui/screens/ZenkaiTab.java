package com.beltatix.zenkai.client.gui.screens;

import java.util.Locale;

/**
 * Pestañas del menú del mod, en el orden de la barra. {@code u},{@code v} es la celda de su icono
 * en el atlas {@code zenkai:textures/gui/icons.png}.
 */
public enum ZenkaiTab {
    STATS(0, 0),
    SKILLS(20, 0),
    TRANSFORMATIONS(40, 0),
    TECHNIQUES(60, 0),
    TRAINING(80, 0),
    PARTY(100, 0),
    STORY(120, 0),
    CONFIG(140, 0);

    public final int u, v;

    ZenkaiTab(int u, int v) {
        this.u = u;
        this.v = v;
    }

    public String titleKey() { return "screen.zenkai.tab." + name().toLowerCase(Locale.ROOT); }
}
