/*
 * Tells a client how its clash ended: the verdict code, the final slider values for its own side
 * and the rival side, and each side's stage. The codec writes these in record order. The handler
 * passes the decoded packet to the client clash state on the main thread.
 */
package com.beltatix.zenkai.feature.technique.clash;

import com.beltatix.zenkai.client.clash.ClashClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/** Server → client: the clash verdict plus the final slider values and stages of both sides. */
public record ClashResultPacket(int clashId, int result, int mine, int rival,
                                int mineStage, int rivalStage) implements CustomPacketPayload {
    /**
     * Verdict codes carried in result. All four fit in the single byte the codec writes for that
     * field.
     */
    public static final int WIN = 0, LOSE = 1, TIE = 2, ABORT = 3;

    public static final Type<ClashResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "clash_result"));
    public static final StreamCodec<FriendlyByteBuf, ClashResultPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.clashId()); buf.writeByte(p.result());
                buf.writeVarInt(p.mine()); buf.writeVarInt(p.rival());
                // Stages, like result, are written as one byte and read back with readByte. They
                // therefore only round-trip for values in -128..127.
                buf.writeByte(p.mineStage()); buf.writeByte(p.rivalStage()); },
            buf -> new ClashResultPacket(buf.readVarInt(), buf.readByte(),
                    buf.readVarInt(), buf.readVarInt(), buf.readByte(), buf.readByte()));

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ClashResultPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClashClientState.result(pkt));
    }
}
