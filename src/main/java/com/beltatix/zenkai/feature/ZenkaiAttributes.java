package com.beltatix.zenkai.feature;

/** The six player stats. */
public enum ZenkaiAttributes {
    STRENGTH,
    CONSTITUTION,
    DEXTERITY,
    WILLPOWER,
    SPIRIT,
    MIND;

    /** Parses a stat by name, case-insensitively (e.g. {@code "willpower"} → {@link #WILLPOWER}). Throws on an unknown name. */
    public static ZenkaiAttributes fromString(String s) {
        // An unknown name throws IllegalArgumentException, and a null name throws
        // NullPointerException.
        return valueOf(s.toUpperCase());
    }
}
