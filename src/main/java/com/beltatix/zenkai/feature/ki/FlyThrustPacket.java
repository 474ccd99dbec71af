package com.beltatix.zenkai.feature.ki;

import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: is this player pushing the throttle while flying.
 * The server stores it on the flags attachment.
 */
public record FlyThrustPacket(boolean thrust) implements CustomPacketPayload {

    public static final Type<FlyThrustPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "fly_thrust"));

    public static final StreamCodec<FriendlyByteBuf, FlyThrustPacket> STREAM_CODEC =
            StreamCodec.of(FlyThrustPacket::encode, FlyThrustPacket::decode);

    /**
     * Exactly one boolean each way. decode must read what encode writes.
     */
    public static void encode(FriendlyByteBuf buf, FlyThrustPacket pkt) {
        buf.writeBoolean(pkt.thrust());
    }

    public static FlyThrustPacket decode(FriendlyByteBuf buf) {
        return new FlyThrustPacket(buf.readBoolean());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(FlyThrustPacket pkt, IPayloadContext ctx) {
        // The store is deferred to the main thread, like the other ki packets.
        ctx.enqueueWork(() -> {
            // If the context has no ServerPlayer, the packet is ignored.
            if (ctx.player() instanceof ServerPlayer sp) {
                PlayerStatsAttachment att = sp.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
                // The value is stored as sent. Each packet replaces the previous flag; a change
                // reaches the flight animation of whoever sees the player.
                boolean changed = att.flags().isFlyThrust() != pkt.thrust();
                att.flags().setFlyThrust(pkt.thrust());
                if (changed) FlyAnimServerState.broadcast(sp);
            }
        });
    }
}
