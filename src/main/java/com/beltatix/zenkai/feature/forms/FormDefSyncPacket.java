/*
 * Carries the server's map of form id to raw JSON to the client, which feeds it through the same
 * FormDef parser so both sides hold the same catalogue.
 */
package com.beltatix.zenkai.feature.forms;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/** Servidor → cliente: los JSON crudos de las formas, por id; el cliente los parsea igual que el servidor. */
public record FormDefSyncPacket(Map<ResourceLocation, String> raw) implements CustomPacketPayload {

    public static final Type<FormDefSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "form_def_sync"));

    /** Mapa id → JSON crudo (hasta 65536 caracteres cada uno), en el orden del servidor. */
    public static final StreamCodec<FriendlyByteBuf, Map<ResourceLocation, String>> RAW_CODEC = StreamCodec.of(
            (buf, raw) -> {
                // The entry count is written first so the decoder knows how many id/text pairs to
                // read.
                buf.writeVarInt(raw.size());
                // Each JSON text is limited to 65536 characters on write, and the decoder uses the
                // same limit on read.
                raw.forEach((id, json) -> buf.writeResourceLocation(id).writeUtf(json, 65536));
            },
            buf -> {
                int n = buf.readVarInt();
                Map<ResourceLocation, String> m = new LinkedHashMap<>();
                // A LinkedHashMap keeps the server's order, so the client's catalogue order, and
                // with it the order of childrenOf, matches the server's.
                for (int i = 0; i < n; i++) m.put(buf.readResourceLocation(), buf.readUtf(65536));
                return m;
            });

    public static final StreamCodec<FriendlyByteBuf, FormDefSyncPacket> STREAM_CODEC =
            RAW_CODEC.map(FormDefSyncPacket::new, FormDefSyncPacket::raw);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FormDefSyncPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the catalogue swap on the client's main thread instead of the network
        // thread.
        ctx.enqueueWork(() -> FormDef.replaceAllFromRaw(pkt.raw()));
    }
}
