/*
 * Receives the sender's flight and boost flags and passes them to FlyAnimServerState on the main
 * server thread; a sender that is not a ServerPlayer is ignored.
 */
package com.beltatix.zenkai.feature.ki;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: this client's flight state (flying, boosting). The server stores it in
 * {@link FlyAnimServerState}.
 */
public record FlyAnimPacket(boolean flying, boolean boosting) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FlyAnimPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "fly_anim"));

    /**
     * Both flags are written as booleans, flying first, and decode reads them in that same order,
     * so the two lambdas must change together.
     */
    public static final StreamCodec<FriendlyByteBuf, FlyAnimPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeBoolean(p.flying()); buf.writeBoolean(p.boosting()); },
            buf -> new FlyAnimPacket(buf.readBoolean(), buf.readBoolean()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(FlyAnimPacket pkt, IPayloadContext ctx) {
        // The update is queued onto the main server thread so player state is not touched from the
        // network handler.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp)
                FlyAnimServerState.update(sp, pkt.flying(), pkt.boosting());
        });
    }
}
