package com.beltatix.zenkai.feature;

/**
 * Pure synergy formulas — the place the stat→output math lives.
 *
 * Each output is driven by its primary attribute, with a secondary attribute adding a small
 * additive bonus:
 * <ul>
 *   <li>STR → melee; +WIL makes strikes land harder.</li>
 *   <li>DEX → defense; +CON adds a little more.</li>
 *   <li>WIL → ki damage; +SPI makes blasts hit harder.</li>
 *   <li>SPI → ki pool.</li>
 * </ul>
 *
 * Everything here is a pure function of ints/doubles — no Minecraft types.
 */
public final class StatSynergy {

    /** STR→melee: each point of WIL adds {@code 0.15 Strength-equivalents}. */
    public static final double MELEE_FROM_WIL   = 0.15;
    /** DEX→defense: each point of CON adds {@code 0.10 DEX-equivalents}. */
    public static final double DEFENSE_FROM_CON = 0.10;
    /** WIL→ki damage: each point of SPI adds {@code 0.08 WIL-equivalents}. */
    public static final double KIPOWER_FROM_SPI = 0.08;

    private StatSynergy() {}

    /** STR + WIL → melee base: {@code (STR + MELEE_FROM_WIL·WIL) × meleeCoef}. */
    public static double melee(int strength, int willpower, double meleeCoef) {
        // Worked example: STR 10, WIL 20 and coefficient 1.0 give (10 + 0.15·20) × 1.0 = 13.
        return (strength + MELEE_FROM_WIL * willpower) * meleeCoef;
    }

    /** DEX + CON → defense base: {@code (DEX + DEFENSE_FROM_CON·CON) × defenseCoef}. */
    public static double defense(int dexterity, int constitution, double defenseCoef) {
        // Worked example: DEX 10 and CON 20 give (10 + 2) × defenseCoef, so 12 at a coefficient of
        // 1.0.
        return (dexterity + DEFENSE_FROM_CON * constitution) * defenseCoef;
    }

    /** WIL + SPI → ki-attack power: {@code (WIL + KIPOWER_FROM_SPI·SPI) × kiDamageCoef}. */
    public static double kiPower(int willpower, int spi, double kiDamageCoef) {
        return (willpower + KIPOWER_FROM_SPI * spi) * kiDamageCoef;
    }

    /** SPI → base ki pool (SPI-only). */
    public static double kiPool(int spi, double kiReservesCoef) {
        // This output has no secondary attribute.
        return spi * kiReservesCoef;
    }
}
