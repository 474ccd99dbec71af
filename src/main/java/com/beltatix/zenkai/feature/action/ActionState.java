package com.beltatix.zenkai.feature.action;

/**
 * Lo que un jugador está haciendo ahora: el tipo de acción, su fase, un dato propio del tipo
 * ({@code payload}: p. ej. el ordinal de la técnica física), el slot que carga (negativo si
 * ninguno) y si hay un golpe físico en curso o un choque.
 */
public record ActionState(ActionType type, ActionPhase phase, int payload, int chargingSlot,
                          boolean physBusy, boolean inClash) {
    public static final ActionState NONE =
            new ActionState(ActionType.NONE, ActionPhase.NONE, 0, -1, false, false);

    public boolean isNone() { return type == ActionType.NONE && !physBusy && !inClash; }
}
