package com.beltatix.zenkai.content.entity.misc;

import java.util.Locale;

/** Behavior modes for the debug shadow. */
public enum ShadowDebugMode {
    IDLE, SPAM_KI, BLOCK, MELEE, PHYSICAL, FOLLOW, FLEE;

    public String id() {
        // Locale.ROOT keeps SPAM_KI as "spam_ki" in every default locale.
        return this.name().toLowerCase(Locale.ROOT);
    }

    public static ShadowDebugMode byId(String id) {
        for (ShadowDebugMode m : values()) {
            if (m.id().equals(id)) {
                return m;
            }
        }
        // Unknown ids give null, so callers must check.
        return null;
    }

    /** Whether this mode runs a scripted behavior; MELEE and PHYSICAL do not. */
    public boolean scripted() {
        return this == IDLE || this == SPAM_KI || this == BLOCK || this == FOLLOW || this == FLEE;
    }
}
