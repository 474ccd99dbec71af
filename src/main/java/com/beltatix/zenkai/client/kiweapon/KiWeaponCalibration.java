package com.beltatix.zenkai.client.kiweapon;

import net.minecraft.world.entity.HumanoidArm;

/**
 * Ajuste MANUAL del item del Ki Weapon, por escenario.
 *
 * <p>Cuatro escenarios: primera/tercera persona, cada uno con brazo IZQUIERDO/DERECHO. Cada uno
 * guarda posición (X,Y,Z en px del modelo), rotación (grados) y escala uniforme.
 */
public final class KiWeaponCalibration {

    public float x, y, z; // px del modelo
    public float rx, ry, rz; // grados
    public float s = 1f; // escala uniforme

    private static final KiWeaponCalibration FIRST_RIGHT = new KiWeaponCalibration();
    private static final KiWeaponCalibration FIRST_LEFT = new KiWeaponCalibration();
    private static final KiWeaponCalibration THIRD_RIGHT = new KiWeaponCalibration();
    private static final KiWeaponCalibration THIRD_LEFT = new KiWeaponCalibration();
    static {
        FIRST_RIGHT.resetToFactory(true, HumanoidArm.RIGHT);
        FIRST_LEFT.resetToFactory(true, HumanoidArm.LEFT);
    }

    public static KiWeaponCalibration of(boolean firstPerson, HumanoidArm arm) {
        if (firstPerson) return arm == HumanoidArm.LEFT ? FIRST_LEFT : FIRST_RIGHT;
        return arm == HumanoidArm.LEFT ? THIRD_LEFT : THIRD_RIGHT;
    }

    // --- selección de edición ---
    /** true = primera persona; false = tercera persona. */
    public static boolean editingFirst = false;
    /** Brazo que se edita (por defecto derecho). */
    public static HumanoidArm editingArm = HumanoidArm.RIGHT;

    /** Calibración que afecta hoy la edición (según {@link #editingFirst} + {@link #editingArm}). */
    public static KiWeaponCalibration editing() {
        return of(editingFirst, editingArm);
    }

    public static String editingName() {
        return (editingFirst ? "1ª persona (fp)" : "3ª persona (tp)") + ", brazo "
                + (editingArm == HumanoidArm.LEFT ? "izquierdo" : "derecho");
    }

    /** Vuelve ESTA calibración a sus valores de fábrica sin tocar las otras. */
    public void reset() {
        // Finds this instance's slot by identity. An instance outside the four slots is left
        // unchanged.
        for (boolean first : new boolean[] {true, false})
            for (HumanoidArm arm : HumanoidArm.values())
                if (KiWeaponCalibration.of(first, arm) == this) { resetToFactory(first, arm); return; }
    }

    /**
     * The parameters are not used yet. Every slot resets to zero offset, zero rotation and scale
     * 1.
     */
    private void resetToFactory(boolean first, HumanoidArm arm) {
        z = 0; y = 0; x = 0;
        rz = 0; ry = 0; rx = 0;
        s = 1f;
    }
}
