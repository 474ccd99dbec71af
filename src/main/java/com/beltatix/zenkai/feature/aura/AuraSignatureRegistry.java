/*
 * Maps an aura type name to its AuraModifier. Only "default" is registered, so null, "default" and
 * any unknown type all resolve to AuraModifier.NONE.
 */
package com.beltatix.zenkai.feature.aura;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Ajuste de aura por tipo de aura de la forma ("default" = ninguno). */
public final class AuraSignatureRegistry {

    private AuraSignatureRegistry() {}

    private static final Map<String, AuraModifier> BY_TYPE = new LinkedHashMap<>();

    static {
        BY_TYPE.put("default", AuraModifier.NONE);
    }

    public static AuraModifier of(String auraType) {
        return auraType == null ? AuraModifier.NONE : BY_TYPE.getOrDefault(auraType, AuraModifier.NONE);
    }

    /**
     * A read-only view of the table, in insertion order.
     */
    public static Map<String, AuraModifier> all() {
        return Collections.unmodifiableMap(BY_TYPE);
    }
}
