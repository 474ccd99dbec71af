/*
 * Tells the client how many parry cooldown ticks remain. The count is a single VarInt and is
 * passed to the client parry state on the main thread.
 */
package com.beltatix.zenkai.feature.combat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: the parry is still on cooldown, with the ticks remaining.
 */
public record ParryCooldownPacket(int ticksRemaining) implements CustomPacketPayload {

    public static final Type<ParryCooldownPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "parry_cooldown"));

    /**
     * A VarInt keeps tick counts below 128 to one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, ParryCooldownPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ParryCooldownPacket::ticksRemaining,
            ParryCooldownPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ParryCooldownPacket pkt, IPayloadContext ctx) {
        // Deferring the call keeps client parry state off the network thread.
        ctx.enqueueWork(() -> com.beltatix.zenkai.client.ParryClientState.onCooldown(pkt.ticksRemaining()));
    }
}
