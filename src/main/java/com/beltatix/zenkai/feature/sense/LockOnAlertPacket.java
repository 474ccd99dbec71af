/*
 * Server-to-client payload that tells a client to switch the lock-on alert for one attacker on or
 * off. The codec writes the attacker's entity id as a variable-length int and then a boolean. The
 * handler does not touch client state on the network thread; it queues the update to the game
 * thread with enqueueWork.
 */
package com.beltatix.zenkai.feature.sense;

import com.beltatix.zenkai.client.LockOnClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: activa/apaga la alerta sobre un atacante que te tiene fijado. */
public record LockOnAlertPacket(int attackerId, boolean on) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LockOnAlertPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "lock_on_alert"));
    /**
     * The composite lists fields in record order (id, then flag), matching the canonical
     * constructor it ends with.
     */
    public static final StreamCodec<FriendlyByteBuf, LockOnAlertPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LockOnAlertPacket::attackerId,
            ByteBufCodecs.BOOL, LockOnAlertPacket::on,
            LockOnAlertPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LockOnAlertPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> LockOnClientState.setAlert(pkt.attackerId(), pkt.on()));
    }
}
