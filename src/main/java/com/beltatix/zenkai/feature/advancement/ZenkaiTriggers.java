package com.beltatix.zenkai.feature.advancement;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * Gatillos de logros del mod. Los logros los lleva el anfitrión: aquí solo se nombran los
 * gatillos y el momento en que se disparan.
 */
public final class ZenkaiTriggers {

    private ZenkaiTriggers() {}

    /** Un gatillo con una clave de texto (el hito o el deseo). */
    public static final class KeyedTrigger {
        public void trigger(ServerPlayer sp, String key) {}
    }

    /** Hitos del jugador ("dash_used", "clash_won"...). */
    public static final Supplier<KeyedTrigger> MILESTONE = KeyedTrigger::new;
    /** Un deseo concedido, por id. */
    public static final Supplier<KeyedTrigger> WISH_GRANTED = KeyedTrigger::new;
}
