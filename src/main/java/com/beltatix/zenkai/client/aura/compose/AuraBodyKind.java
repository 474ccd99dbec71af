package com.beltatix.zenkai.client.aura.compose;

/** The inner aura body's archetype. */
public enum AuraBodyKind {
    FLAME,
    SOFT,
    DENSE,
    FLOW
}
