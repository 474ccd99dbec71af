package com.beltatix.zenkai.feature.rage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Estado cliente de los jugadores con una transformación larga anunciada y pendiente.
 */
public final class LongTransformState {
    /**
     * Wall-clock milliseconds, not ticks: a pending entry lasts 6 seconds.
     */
    static final long TTL_MS = 6000L;
    private LongTransformState() {}

    /**
     * Información de una transformación larga pendiente.
     *
     * @param until instante de expiración en milisegundos
     * @param form forma destino anunciada por el servidor
     * @param trigger nombre del despertar que provocó la transformación, o cadena vacía
     * @param first {@code true} si es la primera vez que el jugador alcanza la forma
     */
    public record Pending(long until, @Nullable ResourceLocation form, String trigger, boolean first) {
        /**
         * Without the flag, the pending entry counts as a first time.
         */
        public Pending(long until, @Nullable ResourceLocation form, String trigger) { this(until, form, trigger, true); }
        @Nullable public ResourceLocation form() { return form; }
    }

    /** player uuid → info de la transformación pendiente. */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    /**
     * No form and an empty trigger.
     */
    public static void mark(UUID player) { mark(player, null, ""); }

    public static void mark(UUID player, @Nullable ResourceLocation form, String trigger) {
        mark(player, form, trigger, true);
    }

    public static void mark(UUID player, @Nullable ResourceLocation form, String trigger, boolean first) {
        // A null trigger is stored as an empty string. A new mark replaces any earlier pending
        // entry and restarts its 6 s.
        PENDING.put(player, new Pending(System.currentTimeMillis() + TTL_MS, form, trigger == null ? "" : trigger, first));
    }

    public static boolean pending(UUID player) {
        Pending p = PENDING.get(player);
        // Valid up to and including the expiry instant. Expired entries are not removed here.
        return p != null && p.until() >= System.currentTimeMillis();
    }

    /** Consume el estado pendiente; true si había uno vigente. */
    public static boolean consume(UUID player) {
        return consumeInfo(player) != null;
    }

    /**
     * Retira el estado pendiente y lo devuelve si aún no había expirado.
     */
    @Nullable
    public static Pending consumeInfo(UUID player) {
        // The entry is removed even when expired, and then null is returned.
        Pending p = PENDING.remove(player);
        return p != null && p.until() >= System.currentTimeMillis() ? p : null;
    }

    /** Limpia todo el estado. */
    public static void clear() { PENDING.clear(); }
}
