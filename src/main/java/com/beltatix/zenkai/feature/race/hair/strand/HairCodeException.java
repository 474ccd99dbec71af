package com.beltatix.zenkai.feature.race.hair.strand;

import net.minecraft.network.chat.Component;

/**
 * A typed, <em>localized</em> hair-share-code decode failure. The exception
 * message is the stable error key; {@link #component()} is the matching
 * {@code zenkai.hair_code.error.<key>} translatable, carrying any substitution
 * args (e.g. the offending character or version) as lang placeholders.
 */
public class HairCodeException extends Exception {

    /**
     * Because the field is transient, a deserialized instance returns null from component().
     */
    private final transient Component component;

    public HairCodeException(String key, Object... args) {
        super(key);
        this.component = Component.translatable("zenkai.hair_code.error." + key, args);
    }

    public HairCodeException withCause(Throwable cause) {
        // initCause works only once and only when no cause was set; the constructor never sets
        // one. It returns this so the call can go inline in a throw.
        initCause(cause);
        return this;
    }

    /** The localized, user-facing message (a translatable component). */
    public Component component() {
        return component;
    }
}
