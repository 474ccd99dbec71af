package com.beltatix.zenkai.api.wish;

/**
 * Dragón que concede los deseos.
 */
public enum DragonKind {
    /**
     * CustomWish.dragons() defaults to every constant, so a new dragon here is added to all wishes
     * that keep the default.
     */
    SHENLONG,
    PORUNGA
}
