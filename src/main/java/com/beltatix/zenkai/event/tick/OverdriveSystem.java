package com.beltatix.zenkai.event.tick;

import com.beltatix.zenkai.feature.forms.FormDef;

import org.jetbrains.annotations.Nullable;

/** Overdrive: poder por encima del 100 % que permiten algunas formas ({@code overdrive} de su ficha). */
public final class OverdriveSystem {
    private OverdriveSystem() {}

    /** Techo de poder % de la forma; 0 sin forma o sin overdrive. */
    public static double ceilingFor(@Nullable FormDef def) {
        return def == null ? 0 : def.overdrive();
    }
}
