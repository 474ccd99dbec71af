/*
 * Client-to-server request carrying a chosen destination id. `handle` moves the work to the main
 * thread. There it checks that the sender is a server player riding a `SpacePodEntity`, looks up
 * the destination by id, and calls `beginLaunch` only when the destination's dimension differs
 * from the player's current one. Any failed check drops the request silently.
 */
package com.beltatix.zenkai.feature.spacepod;

import com.beltatix.zenkai.content.entity.misc.SpacePodEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: el jugador elige un destino. Si va montado en un pod y el destino está en otra
 * dimensión, lanza el viaje con {@code SpacePodEntity.beginLaunch}.
 */
public record SpacePodLaunchPacket(String destinationId) implements CustomPacketPayload {

    public static final Type<SpacePodLaunchPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "space_pod_launch"));

    /**
     * The id is limited to 16 characters on both encode and decode; a longer string makes the
     * codec throw.
     */
    public static final StreamCodec<FriendlyByteBuf, SpacePodLaunchPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeUtf(pkt.destinationId(), 16),
            buf -> new SpacePodLaunchPacket(buf.readUtf(16)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SpacePodLaunchPacket pkt, IPayloadContext ctx) {
        // Deferred to the main thread so entities and levels are not touched from the network
        // thread.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;

            Entity vehicle = sp.getVehicle();
            if (!(vehicle instanceof SpacePodEntity pod)) return;

            SpacePodDestination dest = SpacePodDestination.byId(pkt.destinationId());
            // An unknown id resolves to null and is ignored.
            if (dest == null) return;
            // A destination in the current dimension is rejected, so the pod only launches across
            // dimensions.
            if (dest.dimension().equals(sp.serverLevel().dimension())) return;
            pod.beginLaunch(sp, dest);
        });
    }
}
