package com.beltatix.zenkai.feature.technique;

import java.util.Locale;

/**
 * Familias de técnica de ki: coste, daño, velocidad de vuelo, carga y enfriamiento por tamaño.
 * Las defensivas no viajan ni chocan.
 */
public enum KiTechniqueType {
    //          cost  dmg   speed charge cd  travels defensive rgb
    BLAST      (8,   1.0,  1.2,  6,  10, true,  false, 0x6FC8FF),
    BEAM       (14,  1.5,  1.6,  16, 30, true,  false, 0x9AE8FF),
    DISK       (12,  1.3,  1.0,  10, 25, true,  false, 0xFFD84A),
    EXPLOSION  (18,  1.8,  0.0,  14, 40, false, false, 0xFFA040),
    BARRIER    (10,  0.0,  0.0,  4,  40, false, true,  0x8FE3FF),
    SPIRIT_BOMB(40,  3.0,  0.5,  60, 200, true, false, 0x9FE9FF);

    private final int baseCost;
    private final double damageMult;
    private final double speed;
    private final int chargeTicks;
    private final int cooldownTicks;
    private final boolean travels;
    private final boolean defensive;
    private final int defaultRgb;

    KiTechniqueType(int baseCost, double damageMult, double speed, int chargeTicks, int cooldownTicks,
                    boolean travels, boolean defensive, int defaultRgb) {
        this.baseCost = baseCost;
        this.damageMult = damageMult;
        this.speed = speed;
        this.chargeTicks = chargeTicks;
        this.cooldownTicks = cooldownTicks;
        this.travels = travels;
        this.defensive = defensive;
        this.defaultRgb = defaultRgb;
    }

    public int baseCost() { return baseCost; }
    public double damageMult() { return damageMult; }
    /** Bloques por tick al salir. */
    public double speed() { return speed; }
    public int baseChargeTicks() { return chargeTicks; }
    public int baseCooldownTicks() { return cooldownTicks; }
    public boolean travels() { return travels; }
    public boolean defensive() { return defensive; }
    public int defaultRgb() { return defaultRgb; }
    /** Ninguna familia está apagada por defecto. */
    public boolean enabled() { return true; }

    /** Diámetro visual en bloques para un tamaño (1..5); la bomba espiritual es mucho mayor. */
    public double visualDiameter(int size) {
        double d = 0.5 + 0.35 * Math.max(1, size);
        return this == SPIRIT_BOMB ? d * 3.0 : d;
    }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    /** Por nombre sin importar mayúsculas; null si no existe. */
    public static KiTechniqueType byName(String name) {
        if (name == null) return null;
        for (KiTechniqueType t : values()) if (t.name().equalsIgnoreCase(name)) return t;
        return null;
    }
}
