package com.beltatix.zenkai.feature.race;

import org.jetbrains.annotations.Nullable;

/** Forma de los ids de peinado guardados: {@code custom:<id>} es un pelo propio de la biblioteca. */
public final class HairCode {
    private HairCode() {}

    public static final String CUSTOM_PREFIX = "custom:";

    /** ¿Apunta a un pelo importado (y no a un peinado del catálogo)? */
    public static boolean isCustom(@Nullable String hairStyleId) {
        return hairStyleId != null && hairStyleId.startsWith(CUSTOM_PREFIX);
    }
}
