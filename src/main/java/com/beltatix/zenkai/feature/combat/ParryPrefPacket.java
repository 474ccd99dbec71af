/*
 * Sends the client's parry-on-block choice to the server, which stores it through
 * ParryServer.setParryOnBlock for the sending player. The single boolean is encoded with the BOOL
 * codec.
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

/**
 * C→S: the player's parry-on-block preference.
 */
public record ParryPrefPacket(boolean parryOnBlock) implements CustomPacketPayload {

    public static final Type<ParryPrefPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "parry_pref"));

    public static final StreamCodec<FriendlyByteBuf, ParryPrefPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ParryPrefPacket::parryOnBlock,
            ParryPrefPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ParryPrefPacket pkt, IPayloadContext ctx) {
        // The work is queued to the main thread so player state is not changed from the network
        // thread. A context without a server player is ignored.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (player instanceof ServerPlayer sp) ParryServer.setParryOnBlock(sp, pkt.parryOnBlock());
        });
    }
}
