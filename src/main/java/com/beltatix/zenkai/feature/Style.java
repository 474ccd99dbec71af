package com.beltatix.zenkai.feature;

/** Combat style — the player's chosen identity. */
public enum Style {
    /**
     * The declaration order fixes each constant's ordinal.
     */
    WARRIOR,
    MARTIAL_ARTIST,
    SPIRITUALIST
}
