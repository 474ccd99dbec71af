package com.beltatix.zenkai.client.aura.compose;

/** Tiers de intensidad de las transformaciones de larga duración. */
public enum LongTransformMode {
    /**
     * Declared from most to least intense, and ordinal() follows that order.
     */
    FULL,
    REDUCED,
    OFF
}
