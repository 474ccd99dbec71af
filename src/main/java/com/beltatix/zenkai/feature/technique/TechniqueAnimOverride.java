package com.beltatix.zenkai.feature.technique;

public enum TechniqueAnimOverride {
    BARRIER,
    EXPLOSION,
    SPIRIT_BOMB;

    // Overrides are encoded as negative values so they never collide with regular visual ids.
    public int encode() {
        return -(ordinal() + 1);
    }

    /**
     * E.g. -1 decodes to BARRIER and -3 to SPIRIT_BOMB. Zero, positive values and -4 decode to
     * null.
     */
    public static TechniqueAnimOverride decode(int visual) {
        if (visual > 0) return null;
        int i = -visual - 1;
        TechniqueAnimOverride[] all = values();
        return i >= 0 && i < all.length ? all[i] : null;
    }
}
