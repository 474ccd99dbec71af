package com.beltatix.zenkai.feature.skilltree;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Servidor → cliente: los JSON CRUDOS del árbol de skills, por id de archivo. Al llegar, el cliente
 * reemplaza su árbol con ellos ({@link SkillTreeData#replaceAllFromRaw}).
 * Es texto pelado (RAW); cada JSON viaja con un límite de 65536 caracteres.
 */
public record SkillTreeDataSyncPacket(Map<ResourceLocation, String> raw) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SkillTreeDataSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "skill_tree_data_sync"));

    public static final StreamCodec<FriendlyByteBuf, SkillTreeDataSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The count goes first so the decoder knows how many id/JSON pairs to read.
                buf.writeVarInt(pkt.raw().size());
                pkt.raw().forEach((id, json) -> {
                    buf.writeResourceLocation(id);
                    // The length limit must match the one in readUtf. A JSON longer than 65536
                    // characters makes encoding fail.
                    buf.writeUtf(json, 65536);
                });
            },
            buf -> {
                int n = buf.readVarInt();
                // The LinkedHashMap keeps the server's order, so the client parses the files in
                // the same order and a duplicate node resolves the same way on both sides.
                Map<ResourceLocation, String> m = new LinkedHashMap<>();
                for (int i = 0; i < n; i++) {
                    m.put(buf.readResourceLocation(), buf.readUtf(65536));
                }
                return new SkillTreeDataSyncPacket(m);
            }
    );

    @Override
    @NotNull
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SkillTreeDataSyncPacket pkt, IPayloadContext ctx) {
        // The client runs the same parse as the server. The server sends only JSON that already
        // parsed there.
        ctx.enqueueWork(() -> SkillTreeData.replaceAllFromRaw(pkt.raw()));
    }
}
