package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.combat.StunState;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Protección activa tras un despertar: durante un tiempo el jugador queda protegido y congelado
 * (StunState). La duración viene de {@code rageAwakeningProtectionTicks}, con un mínimo opcional.
 */
@EventBusSubscriber(modid = "zenkai")
public final class AwakeningProtection {
    private AwakeningProtection() {}

    /** Hasta qué tick del reloj del mundo está protegido cada jugador. */
    private static final Map<UUID, Long> UNTIL = new ConcurrentHashMap<>();

    /** Activa la protección desde ahora y congela al jugador. */
    public static int start(ServerPlayer sp) {
        return start(sp, 0);
    }

    /**
     * Activa la protección desde ahora y congela al jugador. {@code minTicks} fuerza una duración mínima.
     *
     * @return ticks que dura la protección, o 0 si la función está desactivada por config.
     */
    public static int start(ServerPlayer sp, int minTicks) {
        int ticks = ServerConfig.RAGE_AWAKENING_PROTECTION_TICKS.get();
        // Zero or negative config disables it entirely: nothing is recorded, nobody is frozen, and
        // minTicks is ignored.
        if (ticks <= 0) return 0;
        // minTicks can only lengthen the configured duration, never shorten it.
        ticks = Math.max(ticks, minTicks);
        // Replaces any earlier deadline, even a later one.
        UNTIL.put(sp.getUUID(), sp.level().getGameTime() + ticks);
        // A failure to freeze is swallowed; the protection is already recorded.
        try { StunState.hold(sp, ticks, false); } catch (RuntimeException ignored) {}
        return ticks;
    }

    /** ¿Está protegido ahora este jugador? */
    public static boolean isProtected(Entity e) {
        // Anything other than a server player is never protected.
        if (!(e instanceof ServerPlayer sp)) return false;
        Long until = UNTIL.get(sp.getUUID());
        if (until == null) return false;
        // Protected while game time is below the deadline. Expired entries are removed lazily
        // here.
        if (until <= sp.level().getGameTime()) {
            UNTIL.remove(sp.getUUID());
            return false;
        }
        return true;
    }

    public static void forget(UUID id) { UNTIL.remove(id); }

    /** Al desconectarse se corta la protección. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        UNTIL.remove(e.getEntity().getUUID());
    }

    /** Si muere durante la protección, se corta. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        UNTIL.remove(e.getEntity().getUUID());
    }
}
