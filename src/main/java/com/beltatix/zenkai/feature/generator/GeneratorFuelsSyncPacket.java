/*
 * Carries the whole fuel table from server to client. The entries are encoded as a list, each with
 * its own codec. The client handler installs the rows with replaceAll, so the client's find uses
 * the same rows, in the same order, as the server.
 */
package com.beltatix.zenkai.feature.generator;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/** Servidor → cliente: la tabla de combustibles del generador, fila a fila. */
public record GeneratorFuelsSyncPacket(List<GeneratorFuel.Entry> entries) implements CustomPacketPayload {

    public static final Type<GeneratorFuelsSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "generator_fuels_sync"));

    /**
     * The list codec keeps the row order, which matters because find returns the first matching
     * row.
     */
    public static final StreamCodec<FriendlyByteBuf, GeneratorFuelsSyncPacket> STREAM_CODEC =
            GeneratorFuel.Entry.STREAM_CODEC.apply(ByteBufCodecs.list()).map(GeneratorFuelsSyncPacket::new, GeneratorFuelsSyncPacket::entries);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(GeneratorFuelsSyncPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the swap on the client's main thread instead of the network thread.
        ctx.enqueueWork(() -> GeneratorFuels.replaceAll(pkt.entries()));
    }
}
