package com.beltatix.zenkai.compat;

/** Ranuras de Curios (mod opcional, ausente aquí). Sus miembros llegan con sus llamadores. */
public final class CuriosCompat {
    private CuriosCompat() {}
}
