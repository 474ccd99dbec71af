/*
 * Carries the server's training replies to the client and routes them on the client thread. A
 * non-info result for the shadow mode opens the shadow result screen through PayloadScreens. Every
 * other packet goes to the open training minigame screen: info packets to its info callback,
 * results to its reward callback. If no such screen is open, the packet is dropped.
 */
package com.beltatix.zenkai.feature.training;

import com.beltatix.zenkai.client.PayloadScreens;
import com.beltatix.zenkai.client.gui.screens.TrainingMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C: respuesta del entrenamiento. {@code info}: récord y TP posible; si no, TP ganado y récord.
 * El resultado de la sombra abre su pantalla; el resto va a la ventana del minijuego abierta.
 */
public record TrainingResultPacket(String mode, boolean info, int first, int second) implements CustomPacketPayload {

    public static final Type<TrainingResultPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "training_result"));

    /**
     * Fields are written in record order and read back in the same order; mode is read with a
     * 32-character limit.
     */
    public static final StreamCodec<FriendlyByteBuf, TrainingResultPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeUtf(p.mode()); buf.writeBoolean(p.info()); buf.writeVarInt(p.first()); buf.writeVarInt(p.second()); },
            buf -> new TrainingResultPacket(buf.readUtf(32), buf.readBoolean(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TrainingResultPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Only shadow results skip the open-screen check; a shadow info reply still needs the
            // minigame screen to be showing.
            if (!pkt.info() && TrainingPacket.SHADOW.equals(pkt.mode())) {
                PayloadScreens.shadowResult(pkt.first(), pkt.second());
            } else if (mc.screen instanceof TrainingMinigameScreen screen) {
                if (pkt.info()) screen.onTrainingInfoReceived(pkt.first(), pkt.second());
                else screen.onRewardReceived(pkt.first(), pkt.second());
            }
        });
    }
}
