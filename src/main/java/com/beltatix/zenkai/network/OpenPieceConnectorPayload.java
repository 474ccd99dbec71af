/*
 * Network payload carrying a block position plus socket and facing strings for the piece
 * connector. Its stream codec writes these fields in a fixed order, and type() returns the
 * zenkai:piece_connector_open channel id.
 */
package com.beltatix.zenkai.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenPieceConnectorPayload(BlockPos pos, String socket, String facing)
        implements CustomPacketPayload {
    public static final Type<OpenPieceConnectorPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "piece_connector_open"));
    /**
     * The read order must match the write order: position, then socket, then facing. Both strings
     * are plain UTF, so swapping them would silently exchange the values instead of failing.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenPieceConnectorPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeBlockPos(payload.pos());
                        buf.writeUtf(payload.socket());
                        buf.writeUtf(payload.facing());
                    },
                    buf -> new OpenPieceConnectorPayload(buf.readBlockPos(), buf.readUtf(), buf.readUtf())
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
