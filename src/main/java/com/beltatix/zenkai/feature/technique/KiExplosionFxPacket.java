/*
 * Carries a ki explosion's centre, radius and colour from the server to the client, where the
 * handler replays it as a blast effect. The stream codec writes the five fields in record order as
 * three doubles, a float and an int, and decodes them straight into the constructor, so the field
 * order and the codec order must stay in step. The handler queues the effect start onto the
 * client's main thread through the payload context.
 */
package com.beltatix.zenkai.feature.technique;

import com.beltatix.zenkai.client.fx.ExplosionBlastFx;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record KiExplosionFxPacket(double x, double y, double z, float radius, int rgb) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<KiExplosionFxPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "ki_explosion_fx"));

    public static final StreamCodec<FriendlyByteBuf, KiExplosionFxPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, KiExplosionFxPacket::x,
            ByteBufCodecs.DOUBLE, KiExplosionFxPacket::y,
            ByteBufCodecs.DOUBLE, KiExplosionFxPacket::z,
            ByteBufCodecs.FLOAT, KiExplosionFxPacket::radius,
            ByteBufCodecs.INT, KiExplosionFxPacket::rgb,
            KiExplosionFxPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(KiExplosionFxPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ExplosionBlastFx.start(pkt.x(), pkt.y(), pkt.z(), pkt.radius(), pkt.rgb()));
    }
}
