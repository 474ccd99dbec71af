package com.beltatix.zenkai.feature.player.death;

import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to clients: the body a player carries (or none), through {@link CarriedBody#SYNC}, so the
 * clients' copy of the attachment lets the carried body be drawn on the carrier's shoulders.
 */
public record CarriedBodySyncPacket(int entityId, CarriedBody body) implements CustomPacketPayload {

    public static final Type<CarriedBodySyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "carried_body_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CarriedBodySyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CarriedBodySyncPacket::entityId,
            CarriedBody.SYNC, CarriedBodySyncPacket::body,
            CarriedBodySyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** What {@code p} carries now, to {@code p} and to everyone who sees them. */
    public static void send(ServerPlayer p) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new CarriedBodySyncPacket(p.getId(), PlayerBodyCarry.carried(p)));
    }

    public static void handle(CarriedBodySyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Entity e = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getEntity(pkt.entityId);
            if (e != null) e.setData(ZenkaiDataAttachments.CARRIED_BODY.get(), pkt.body);
        });
    }
}
