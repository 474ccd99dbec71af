package com.beltatix.zenkai.feature.forms;

/** Potential Unlock (Místico): sin gasto de ki; con maestría completa da el 85 % de su techo. */
public final class PotentialUnlock {

    private PotentialUnlock() {}

    /** Fracción del techo que alcanza con maestría 100. */
    public static final double MASTERED_FACTOR = 0.85;

    /** Bonus de stats con esta maestría: la curva de las legendarias sobre el 85 % del techo. */
    public static double statPercent(double ceiling, float mastery0to100) {
        return LegendaryForms.statPercent(ceiling * MASTERED_FACTOR, mastery0to100);
    }
}
