package com.beltatix.zenkai.feature.race.face;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Categoría de rasgo facial: su clave (la carpeta del catálogo), si
 * admite ninguno y su color por defecto.
 *
 * @see FaceLayer.Color
 * @see FacePartDef
 */
public enum FaceCategory {
    /** Ojos; color de ojo. */
    EYES("eyes", false, FaceLayer.Color.EYE),
    /** Cejas; admite ninguna. Color de pelo. */
    EYEBROWS("eyebrows", true, FaceLayer.Color.HAIR),
    /** Nariz; admite ninguna. Color de piel. */
    NOSE("nose", true, FaceLayer.Color.SKIN),
    /** Boca; color de piel. */
    MOUTH("mouth", false, FaceLayer.Color.SKIN);

    private final String key;
    private final boolean allowsNone;
    private final FaceLayer.Color defaultColor;

    FaceCategory(String key, boolean allowsNone, FaceLayer.Color defaultColor) {
        this.key = key;
        this.allowsNone = allowsNone;
        this.defaultColor = defaultColor;
    }

    /** La clave en minúsculas ({@code eyes}, {@code eyebrows}, ...). */
    public String key() {
        return key;
    }

    /** {@code true} si la categoría admite no llevar rasgo. */
    public boolean allowsNone() {
        return allowsNone;
    }

    /** El color que usan los rasgos de esta categoría salvo que ellos digan otro. */
    public FaceLayer.Color defaultColor() {
        return defaultColor;
    }

    /** La categoría de una clave (sin distinguir mayúsculas), o {@code null} si no la hay. */
    @Nullable
    public static FaceCategory byKey(String key) {
        // A null key yields null instead of throwing.
        if (key == null) return null;
        // Root locale keeps lower-casing independent of the default locale, e.g. "EYES" never
        // becomes a dotless-i variant.
        String k = key.toLowerCase(Locale.ROOT);
        for (FaceCategory c : values()) if (c.key.equals(k)) return c;
        return null;
    }
}
