/*
 * Tracks, by UUID, the server players whose death went through and who have not yet respawned or
 * logged out. A death listener adds them and the respawn and logout listeners remove them, so
 * isAwaitingRespawn answers from that set.
 */
package com.beltatix.zenkai.feature.player;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Recuerda a los jugadores que murieron de verdad y aún están en la pantalla de muerte. */
@EventBusSubscriber(modid = "zenkai")
public final class DeathScreenGuard {

    private DeathScreenGuard() {}

    private static final Set<UUID> AWAITING = ConcurrentHashMap.newKeySet();

    public static boolean isAwaitingRespawn(ServerPlayer sp) { return AWAITING.contains(sp.getUUID()); }

    /** Last, and only for deaths nobody cancelled. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent e) {
        // LOWEST priority lets earlier handlers cancel the death first, and a cancelled death is
        // never recorded.
        if (!e.isCanceled() && e.getEntity() instanceof ServerPlayer sp) AWAITING.add(sp.getUUID());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) { AWAITING.remove(e.getEntity().getUUID()); }

    /**
     * Logout also removes the entry, so a player who leaves on the death screen does not stay in
     * the set.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { AWAITING.remove(e.getEntity().getUUID()); }
}
