// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Where a payload goes: to the server, or to some players' clients. */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.toServer(payload);
        for (CustomPacketPayload p : more) NetworkRegistry.toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        // Each payload is encoded, decoded and handled at once, one after another, rather than
        // sent on the connection as one bundle as NeoForge does.
        NetworkRegistry.toClient(player, payload);
        for (CustomPacketPayload p : more) NetworkRegistry.toClient(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... more) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server this stub sends nothing, where NeoForge fails its null check and
        // throws.
        if (server == null) return;
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) sendToPlayer(sp, payload, more);
    }

    /** Every player sees every entity of its level in the stand-in. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        for (ServerPlayer sp : level.players()) if (sp != entity) sendToPlayer(sp, payload, more);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        for (ServerPlayer sp : level.players()) sendToPlayer(sp, payload, more);
    }
}
