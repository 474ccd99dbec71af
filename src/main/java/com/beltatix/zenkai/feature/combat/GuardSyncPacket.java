/*
 * Carries a guard-stamina snapshot from server to client. The server fills in the current and max
 * gauge values plus a broken-ticks count; the codec writes the two floats and then the shifted
 * VarInt; handle passes the decoded values to the client guard state.
 */
package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.client.combat.GuardClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: the authoritative guard-stamina value and max, plus the remaining broken ticks
 * ({@code -1} = none). {@code brokenTicks} is written offset by one so -1 fits a VarInt.
 */
public record GuardSyncPacket(float current, float max, int brokenTicks) implements CustomPacketPayload {

    public static final Type<GuardSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "guard_sync"));

    /**
     * Write and read order must match. brokenTicks of -1 is sent as 0 and read back as -1; for
     * example, 40 is sent as 41 and read back as 40.
     */
    public static final StreamCodec<FriendlyByteBuf, GuardSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeFloat(p.current()); buf.writeFloat(p.max()); buf.writeVarInt(p.brokenTicks() + 1); },
            buf -> new GuardSyncPacket(buf.readFloat(), buf.readFloat(), buf.readVarInt() - 1));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(GuardSyncPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the update on the client main thread rather than the network thread.
        ctx.enqueueWork(() -> GuardClientState.accept(pkt.current(), pkt.max(), pkt.brokenTicks()));
    }
}
