package com.beltatix.zenkai.feature.combat;

/**
 * Which combat-mode input activates the built-in PARRY.
 *
 * <p>{@link #BLOCK} — a block input opens the window; the dedicated parry key does NOT.
 * {@link #KEY} — block does NOT parry; only the key does. {@link #BOTH} — either
 * activates it.
 */
public enum ParryTrigger {
    /**
     * BOTH passes both checks because each method only excludes the other single-input mode.
     */
    BLOCK, KEY, BOTH;

    /** True when a block input may open the parry window. */
    public boolean allowsBlock() { return this != KEY; }

    /** True when the dedicated parry key may open the parry window. */
    public boolean allowsKey() { return this != BLOCK; }
}
