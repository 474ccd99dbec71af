package com.beltatix.zenkai.feature.kiweapon;

import java.util.Map;

/**
 * Stats of each ki weapon variant. A variant missing from the table is banned: it can never be
 * brought out, and {@link #get} gives the {@link KiWeaponDef#FALLBACK} stats.
 */
public final class KiWeaponRegistry {

    private KiWeaponRegistry() {}

    //                                              dmg  ki   reach speed dmg  2h     kb   gbrk blk  blkKi
    private static final Map<String, KiWeaponDef> DEFS = Map.of(
            "ki_sword",   new KiWeaponDef(1.2, 1.0, 0.5, -2.2, 5.0, false, 0.4, 0.2, 0.0, 0.0),
            "ki_axe",     new KiWeaponDef(1.5, 1.3, 0.5, -3.0, 8.0, false, 0.6, 0.6, 0.0, 0.0),
            "ki_mace",    new KiWeaponDef(1.4, 1.2, 0.3, -2.8, 7.0, false, 0.9, 0.8, 0.0, 0.0),
            "ki_hammer",  new KiWeaponDef(1.8, 1.6, 0.8, -3.2, 10.0, true, 1.4, 1.0, 0.0, 0.0),
            "ki_scythe",  new KiWeaponDef(1.6, 1.4, 1.5, -2.9, 8.0, true, 0.5, 0.4, 0.0, 0.0),
            "ki_shield",  new KiWeaponDef(1.0, 1.0, 0.0, 0.0, 0.0, false, 0.8, 0.0, 0.35, 2.0));

    /** The variant's stats, or {@link KiWeaponDef#FALLBACK} for an unknown one. */
    public static KiWeaponDef get(String variant) {
        return DEFS.getOrDefault(variant, KiWeaponDef.FALLBACK);
    }

    public static boolean isBanned(String variant) {
        return variant == null || !DEFS.containsKey(variant);
    }
}
