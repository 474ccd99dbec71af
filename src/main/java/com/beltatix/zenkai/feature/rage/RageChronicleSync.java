package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.api.event.RageResolvedEvent;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Lleva la crónica al cliente del jugador al entrar y tras cada ira resuelta. */
@EventBusSubscriber(modid = "zenkai")
public final class RageChronicleSync {
    private RageChronicleSync() {}

    public static void send(ServerPlayer sp) {
        PacketDistributor.sendToPlayer(sp, new RageChronicleSyncPacket(RageChronicle.get(sp).entries()));
    }

    @SubscribeEvent
    public static void onResolved(RageResolvedEvent e) {
        send(e.player());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) send(sp);
    }

    /** Al salir se olvida su marca anti-spam de peticiones. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        RageChronicleRequestPacket.forget(e.getEntity().getUUID());
    }
}
