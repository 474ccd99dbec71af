package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.content.entity.overworld.ShenLongEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Rastrea las sesiones de deseo abiertas. Un deseo procede solo si el packet
 * llega dentro de una sesión abierta, con un Shen Long vivo con deseos
 * restantes, en el mismo mundo y a {@value #MAX_DIST} bloques como máximo.
 * <p>Un mismo dragón solo admite la sesión de un jugador a la vez mientras
 * esa sesión siga viva.
 * Se limpia al cerrar, al desloguear y al expirar ({@value #TIMEOUT_TICKS}
 * ticks).
 */
@EventBusSubscriber(modid = "zenkai")
public final class WishSessions {

    /** Alcance al que se autoriza el deseo, en bloques. */
    public static final double MAX_DIST = 32.0;
    /** Caducidad de la sesión en gameTime del nivel del Shen Long (5 min). */
    public static final long TIMEOUT_TICKS = 6000L;

    private WishSessions() {}

    private record Session(UUID dragon, long openedTick) {}

    /**
     * Keyed by player UUID, so each player holds at most one session at a time.
     */
    private static final Map<UUID, Session> OPEN = new ConcurrentHashMap<>();

    /**
     * Abre una sesión para el jugador con ese Shen Long. Devuelve false si
     * OTRO jugador ya tiene una sesión viva con el mismo dragón.
     */
    public static boolean tryOpen(ServerPlayer player, ShenLongEntity dragon) {
        // Time is read from the dragon's level. validate later reads the player's level, which
        // matches because isLive requires both to be in the same level.
        long now = dragon.level().getGameTime();
        var it = OPEN.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // The caller's own earlier session is skipped here and then replaced by the put below.
            if (e.getKey().equals(player.getUUID())) continue;
            if (!e.getValue().dragon().equals(dragon.getUUID())) continue;
            // Sesión superada (jugador desconectado, expirada, dragón muerto o sin deseos): se descarta.
            ServerPlayer other = player.server.getPlayerList().getPlayer(e.getKey());
            if (other == null || !isLive(other, e.getValue(), dragon, now)) {
                it.remove();
                continue;
            }
            return false; // otro jugador tiene una sesión viva con este dragón
        }
        // Overwrites any earlier session of this player and restarts its timeout from now.
        OPEN.put(player.getUUID(), new Session(dragon.getUUID(), now));
        return true;
    }

    /** ¿Sesión y dragón siguen vivos/alcanzables? */
    private static boolean isLive(ServerPlayer player, Session s, ShenLongEntity dragon, long now) {
        // Squared distance is compared with 32² = 1024. The timeout is inclusive, so exactly 6000
        // ticks after opening still counts as live.
        return dragon.isAlive()
                && dragon.getWishesRemaining() > 0
                && player.level() == dragon.level()
                && now - s.openedTick() <= TIMEOUT_TICKS
                && dragon.distanceToSqr(player) <= MAX_DIST * MAX_DIST;
    }

    /**
     * El Shen Long que abrió la sesión del jugador, resuelto desde la sesión
     * server-side (nunca un UUID que mande el cliente), o null.
     */
    @Nullable
    public static ShenLongEntity dragonOf(ServerPlayer player) {
        Session s = OPEN.get(player.getUUID());
        // Looks up the dragon only in the player's current level, so a dragon in another dimension
        // gives null.
        return s != null && player.level() instanceof ServerLevel level
                && level.getEntity(s.dragon()) instanceof ShenLongEntity d ? d : null;
    }

    /** Cierra la sesión del jugador. */
    public static void close(ServerPlayer player) {
        OPEN.remove(player.getUUID());
    }

    /**
     * ¿El packet del jugador entra dentro de una sesión válida? Si no, cierra,
     * avisa y devuelve false.
     */
    public static boolean validate(ServerPlayer player) {
        Session s = OPEN.get(player.getUUID());
        if (s != null && player.level() instanceof ServerLevel level
                && level.getEntity(s.dragon()) instanceof ShenLongEntity dragon
                && isLive(player, s, dragon, level.getGameTime())) {
            return true;
        }
        // Any failed check drops the session, so a later packet needs a new tryOpen.
        OPEN.remove(player.getUUID());
        player.displayClientMessage(
                Component.translatable("messages.zenkai.no_open_wish"), false);
        return false;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        OPEN.remove(event.getEntity().getUUID());
    }
}
