/*
 * Reports a clash button press from a client to the server's clash manager, tagged with the clash
 * id and the client's own tick. Both fields go out as variable-length integers in record order.
 * Handling is queued onto the main thread before anything is touched.
 */
package com.beltatix.zenkai.feature.technique.clash;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/** Client → server: I pressed the button in clash {@code clashId} at {@code clientTick}. */
public record ClashPressPacket(int clashId, long clientTick) implements CustomPacketPayload {
    public static final Type<ClashPressPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "clash_press"));
    public static final StreamCodec<FriendlyByteBuf, ClashPressPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.clashId()); buf.writeVarLong(p.clientTick()); },
            buf -> new ClashPressPacket(buf.readVarInt(), buf.readVarLong()));

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ClashPressPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ClashManager.press(sp, pkt.clashId(), pkt.clientTick());
        });
    }
}
