/*
 * Sends a player's UUID from server to client so the client drops that player's announced long
 * transformation. The codec writes only the UUID, and the handler defers the cancel to the game
 * thread.
 */
package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.client.rage.LongTransformCancel;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Servidor→cliente: cancela el cinemático largo anunciado para un jugador; el cliente lo aplica con
 * {@link LongTransformCancel}.
 */
public record LongTransformCancelPacket(UUID player) implements CustomPacketPayload {

    public static final Type<LongTransformCancelPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "long_transform_cancel"));

    /**
     * The writer and reader must stay in step: one UUID as two longs, 16 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, LongTransformCancelPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUUID(p.player),
                    buf -> new LongTransformCancelPacket(buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LongTransformCancelPacket pkt, IPayloadContext ctx) {
        // Network handling may run off the game thread, so the cancel is queued to run where
        // client state is owned.
        ctx.enqueueWork(() -> LongTransformCancel.apply(pkt.player));
    }
}
