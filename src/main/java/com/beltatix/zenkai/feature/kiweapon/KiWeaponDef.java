package com.beltatix.zenkai.feature.kiweapon;

/**
 * Stats for one ki weapon variant, resolved by {@link KiWeaponRegistry}.
 *
 * @param damageMult   damage multiplier; also scales the hit particle burst.
 * @param kiCostMult   multiplier on the ki cost.
 * @param reach        added to the entity interaction range while held.
 * @param attackSpeed  added to attack speed while held.
 * @param attackDamage added to attack damage while held.
 * @param twoHanded    whether the weapon is two-handed.
 * @param knockback    knockback strength applied to a struck target.
 * @param guardBreak   guard-break strength.
 * @param blockBonus   block bonus.
 * @param blockKiPct   ki drain while blocking, percent of max ki.
 */
public record KiWeaponDef(double damageMult,
                          double kiCostMult,
                          double reach,
                          double attackSpeed,
                          double attackDamage,
                          boolean twoHanded,
                          double knockback,
                          double guardBreak,
                          double blockBonus,
                          double blockKiPct) {
    /** Default stats: no reach or speed bonus. */
    public static final KiWeaponDef FALLBACK = new KiWeaponDef(1.0, 1.0, 0.0, 0.0, 2.0, false, 0.0, 0.0, 0.0, 0.0);
}
