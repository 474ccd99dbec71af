/*
 * A client request to parry. It has no fields, so the codec always yields the same empty instance,
 * and the server only calls ParryServer.tryActivate for the sending player.
 */
package com.beltatix.zenkai.feature.combat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C→S: request a parry activation on the server.
 */
public record ParryPacket() implements CustomPacketPayload {

    public static final Type<ParryPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "parry"));

    /**
     * StreamCodec.unit writes no bytes and decodes to this one instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ParryPacket> STREAM_CODEC =
            StreamCodec.unit(new ParryPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ParryPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // A context whose player is not a server player is skipped, so activation runs only
            // for a server-side player.
            if (player instanceof ServerPlayer sp) {
                ParryServer.tryActivate(sp);
            }
        });
    }
}
