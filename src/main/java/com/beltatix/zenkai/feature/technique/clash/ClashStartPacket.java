/*
 * Announces to a client that a clash has begun, giving the rival's identity, the slider seed and
 * minigame timing, and the clash position. The codec writes the fields in record order, using
 * VarInts for ids, ticks and slider settings. params() rebuilds a ClashRules.Params from the three
 * slider fields. Its constructor clamps duration to at least 1, period to at least 2 and speed to
 * 0..2.
 */
package com.beltatix.zenkai.feature.technique.clash;

import com.beltatix.zenkai.client.clash.ClashClientState;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Server → client: clash {@code clashId} is live — the rival's identity, the minigame
 * timing and slider parameters, and the clash position.
 */
public record ClashStartPacket(int clashId, int rivalEntityId, String rivalName,
                               boolean rivalIsPlayer, UUID rivalUuid, float seed,
                               long minigameStartTick, int duration, int period,
                               int speed, double x, double y, double z)
        implements CustomPacketPayload {

    public static final Type<ClashStartPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "clash_start"));
    public static final StreamCodec<FriendlyByteBuf, ClashStartPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.clashId());
                buf.writeVarInt(p.rivalEntityId());
                // The rival name is written with a 64-character limit, matching the readUtf(64)
                // call in the reader.
                buf.writeUtf(p.rivalName(), 64);
                buf.writeBoolean(p.rivalIsPlayer());
                buf.writeUUID(p.rivalUuid());
                // The seed travels as a float. ClashRules.cursor adds a seed to the bounce phase
                // and keeps only the fractional part, so at tick 0 a seed of 0.25 gives x = 0.25,
                // tri = 0.5 and a cursor of 500.
                buf.writeFloat(p.seed());
                buf.writeVarLong(p.minigameStartTick());
                buf.writeVarInt(p.duration());
                buf.writeVarInt(p.period());
                buf.writeVarInt(p.speed());
                buf.writeDouble(p.x()); buf.writeDouble(p.y()); buf.writeDouble(p.z());
            },
            buf -> new ClashStartPacket(
                    buf.readVarInt(), buf.readVarInt(), buf.readUtf(64),
                    buf.readBoolean(), buf.readUUID(), buf.readFloat(), buf.readVarLong(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @NotNull
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** The packet's sliders, in the form the pure logic consumes. */
    public ClashRules.Params params() { return new ClashRules.Params(duration, period, speed); }

    public static void handle(ClashStartPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClashClientState.start(pkt));
    }
}
