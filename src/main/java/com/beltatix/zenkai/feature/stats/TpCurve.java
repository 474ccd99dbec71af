package com.beltatix.zenkai.feature.stats;

import com.beltatix.zenkai.config.ServerConfig;

/**
 * Curva de coste en TP para subir atributos.
 *
 * Cada punto cuesta {@code base + coeff * inv}, donde {@code inv} es el invertido actual y
 * {@code base/coeff} vienen de {@link ServerConfig}. La suma sobre {@code k} puntos:
 *
 *   n = k * (base + coeff * (inv + (k-1)/2))
 */
public final class TpCurve {

    private TpCurve() {}

    /** Coste base (de {@link ServerConfig}). */
    public static double base() {
        return ServerConfig.attributeBaseCost();
    }

    /** Coeficiente de subida (de {@link ServerConfig}). */
    public static double coeff() {
        return ServerConfig.tpCoefficient();
    }

    /**
     * Coste en TP de subir {@code add} niveles partiendo de {@code inv} ya invertidos.
     *
     * @param inv invertido actual
     * @param add niveles a subir; 0 o menos cuesta 0
     */
    public static int cost(int inv, int add) {
        if (add <= 0) return 0;
        // Dividing by 2.0 keeps the half step. Example: base 10, coeff 2, inv 5, add 3 gives
        // 3*(10+2*6)=66, which equals 20+22+24.
        double total = add * (base() + coeff() * (inv + (add - 1) / 2.0));
        // Saturar evita overflow a negativo con valores absurdos de config.
        return (int) Math.min((double) Integer.MAX_VALUE, Math.ceil(total));
    }

    /** Inversión teórica total para llegar a {@code n} niveles desde cero. */
    public static double theoretical(int n) {
        if (n <= 0) return 0.0;
        // Equal to cost(0, n) before rounding up.
        return n * (base() + coeff() * (n - 1) / 2.0);
    }
}
