package com.beltatix.zenkai.feature.aura;

/** Niveles de detalle del aura, de más a menos detalle. */
public enum AuraLod {
    MID, FAR, SIGNATURE
}
