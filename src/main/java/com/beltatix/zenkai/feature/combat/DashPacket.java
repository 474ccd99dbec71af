/*
 * Sends a dash request in direction dir from client to server. The codec is a single VarInt.
 * handle hands the request to DashServer.tryDash on the server main thread, and only when the
 * sender is a ServerPlayer.
 */
package com.beltatix.zenkai.feature.combat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: “I pressed a dash in direction {@code dir}” (see {@link DashServer}). */
public record DashPacket(int dir) implements CustomPacketPayload {

    public static final Type<DashPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "dash")
    );

    /**
     * dir is passed through as sent; this class does not limit its range.
     */
    public static final StreamCodec<FriendlyByteBuf, DashPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, DashPacket::dir, DashPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @SuppressWarnings("removal")
    public static void handle(DashPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // On this side ctx.player() should be the sending ServerPlayer; any other player type
            // is ignored.
            if (player instanceof ServerPlayer sp) DashServer.tryDash(sp, pkt.dir());
        });
    }
}
