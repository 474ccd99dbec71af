package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.client.rage.ClientFormDelay;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Servidor→cliente: anuncia el cinemático largo de transformación para los jugadores que siguen al
 * caster. El cliente lo guarda en {@link LongTransformState} y arma {@link ClientFormDelay}.
 *
 * <p>{@code trigger} es el nombre del {@code RageTrigger} que despertó esta secuencia ("" si no hubo).
 */
public record LongTransformPacket(UUID player, ResourceLocation form, String trigger, boolean first)
        implements CustomPacketPayload {

    public static final Type<LongTransformPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "long_transform"));

    public static final StreamCodec<FriendlyByteBuf, LongTransformPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeUUID(p.player);
                buf.writeResourceLocation(p.form);
                // The trigger name is written and read with a 48-character limit. Fields must be
                // read in the same order they are written.
                buf.writeUtf(p.trigger, 48);
                buf.writeBoolean(p.first);
            }, buf -> new LongTransformPacket(buf.readUUID(), buf.readResourceLocation(),
                    buf.readUtf(48), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LongTransformPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // State is marked before the delay is armed.
            LongTransformState.mark(pkt.player, pkt.form, pkt.trigger, pkt.first);
            ClientFormDelay.arm(pkt.player);
        });
    }
}
