package com.beltatix.zenkai.feature.technique;

import java.util.Locale;

/**
 * Whether an attack needs a particular weapon.
 */
public enum WeaponRequirement {
    NONE,
    EMPTY_HANDS,
    SWORD;

    /** Parse by id name, defaulting to {@code EMPTY_HANDS} for null, blank or unknown ids. */
    public static WeaponRequirement byId(String id) {
        if (id == null || id.isBlank()) return EMPTY_HANDS;
        try { return valueOf(id.trim().toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return EMPTY_HANDS; }
    }
}
