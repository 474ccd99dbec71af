/*
 * Catalogue of physical techniques, each fixed at declaration with a damage multiplier, range,
 * stamina cost, cooldown in ticks, weapon requirement and an innate-race string. The getters
 * expose these values, and byOrdinal turns a number back into a constant.
 */
package com.beltatix.zenkai.feature.technique;

/**
 * Técnicas físicas. El orden importa: viajan por red como ordinal. {@code innateRace} vacío =
 * se aprende; con raza = innata de esa raza (se desbloquea sola).
 */
public enum PhysicalTechnique {
    //               dmg  range cost cd  weapon  innate
    HEAVY_BLOW     (2.0, 3.0,  10, 40, WeaponRequirement.EMPTY_HANDS, ""),
    DASH_PUNCH     (1.4, 6.0,  8,  30, WeaponRequirement.EMPTY_HANDS, ""),
    BARRAGE        (1.6, 3.0,  12, 50, WeaponRequirement.EMPTY_HANDS, ""),
    KIAI           (0.8, 5.0,  10, 60, WeaponRequirement.NONE, ""),
    DIVE           (1.5, 4.0,  8,  40, WeaponRequirement.EMPTY_HANDS, ""),
    /**
     * EVADE has a zero damage multiplier and zero range.
     */
    EVADE          (0.0, 0.0,  6,  30, WeaponRequirement.NONE, ""),
    RISING_SLASH   (1.5, 3.5,  8,  30, WeaponRequirement.SWORD,  ""),
    CROSS_SLASH    (1.6, 3.5,  10, 35, WeaponRequirement.SWORD,  ""),
    SPIN_SLASH     (1.4, 3.0,  10, 40, WeaponRequirement.SWORD,  ""),
    SKY_CLEAVE     (2.2, 4.0,  14, 60, WeaponRequirement.SWORD,  ""),
    PIERCING_THRUST(1.8, 4.5,  10, 40, WeaponRequirement.SWORD,  ""),
    LIGHT_BLADE    (1.5, 12.0, 14, 50, WeaponRequirement.SWORD,  ""),
    /**
     * ABSORB is the only constant with a race set ("majin"). It has no stamina cost and the
     * longest cooldown listed, 100 ticks.
     */
    ABSORB         (0.0, 8.0,  0,  100, WeaponRequirement.NONE, "majin");

    private final double damageMult;
    private final double range;
    private final int staminaCost;
    private final int cooldownTicks;
    private final WeaponRequirement weapon;
    private final String innateRace;

    PhysicalTechnique(double damageMult, double range, int staminaCost, int cooldownTicks,
                      WeaponRequirement weapon, String innateRace) {
        this.damageMult = damageMult;
        this.range = range;
        this.staminaCost = staminaCost;
        this.cooldownTicks = cooldownTicks;
        this.weapon = weapon;
        this.innateRace = innateRace;
    }

    public double damageMult() { return damageMult; }
    public double range() { return range; }
    public int staminaCost() { return staminaCost; }
    public int cooldownTicks() { return cooldownTicks; }
    public WeaponRequirement weapon() { return weapon; }
    public String innateRace() { return innateRace; }
    /**
     * This is true for every constant.
     */
    public boolean enabled() { return true; }

    /** Fuera de rango da null. */
    public static PhysicalTechnique byOrdinal(int i) {
        PhysicalTechnique[] v = values();
        // With 13 constants, 12 maps to ABSORB, while 13 or -1 fail the bounds check.
        return i >= 0 && i < v.length ? v[i] : null;
    }
}
