package com.beltatix.zenkai.client.aura.flame;

/** Session override for which aura stack may render. */
public enum AuraSystemMode {
    /** Follow {@code ClientConfig.auraEngine()}. */
    AUTO,
    /** Composed/flame path off. */
    FORCE_LEGACY,
    /** Composed/flame path on when its shaders are available. */
    COMPOSED,
}
