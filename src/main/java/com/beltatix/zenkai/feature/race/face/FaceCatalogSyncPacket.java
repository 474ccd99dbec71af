/*
 * Carries every facial feature from server to client. The codec writes the list with FacePartDef's
 * codec. On arrival, handle rebuilds an id-keyed map and replaces FaceCatalog with it on the game
 * thread.
 */
package com.beltatix.zenkai.feature.race.face;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sincroniza el catálogo de rasgos faciales del servidor a los clientes
 * al unirse el jugador y tras cada {@code /reload}. El receptor
 * sustituye el {@link FaceCatalog}.
 */
public record FaceCatalogSyncPacket(List<FacePartDef> parts) implements CustomPacketPayload {

    public static final Type<FaceCatalogSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "face_catalog_sync"));

    public static final StreamCodec<FriendlyByteBuf, FaceCatalogSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    FacePartDef.STREAM_CODEC.apply(ByteBufCodecs.list()),
                    FaceCatalogSyncPacket::parts,
                    FaceCatalogSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FaceCatalogSyncPacket pkt, IPayloadContext ctx) {
        // The swap is queued onto the main game thread rather than applied on the network thread
        // that decoded the packet.
        ctx.enqueueWork(() -> {
            Map<ResourceLocation, FacePartDef> map = new LinkedHashMap<>();
            // A later entry with a repeated id overwrites an earlier one, and an empty list leaves
            // the catalog empty.
            for (FacePartDef d : pkt.parts()) map.put(d.id(), d);
            FaceCatalog.replaceAll(map);
        });
    }
}
