/*
 * Payload with the same block position, socket and facing layout as the open payload, but on the
 * zenkai:piece_connector_save channel. The socket string has an explicit length cap on both the
 * write and read sides.
 */
package com.beltatix.zenkai.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sent by the client to save the socket and facing of the piece connector at {@code pos}. */
public record SavePieceConnectorPayload(BlockPos pos, String socket, String facing)
        implements CustomPacketPayload {
    public static final Type<SavePieceConnectorPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "piece_connector_save"));
    public static final StreamCodec<FriendlyByteBuf, SavePieceConnectorPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeBlockPos(payload.pos());
                        // The socket string is capped at 256 characters. Writing a longer one
                        // throws, and a longer string on the wire makes decoding fail. Facing uses
                        // the buffer's default limit.
                        buf.writeUtf(payload.socket(), 256);
                        buf.writeUtf(payload.facing());
                    },
                    buf -> new SavePieceConnectorPayload(buf.readBlockPos(), buf.readUtf(256), buf.readUtf())
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
