/*
 * Carries the whole hair catalog, every style and folder definition, as one payload and swaps it
 * into HairCatalog on receipt. The codec writes the style list and then the folder list, each with
 * its element type's own codec, and reads them back in the same order. The handler rebuilds maps
 * keyed by id and passes both to HairCatalog.replaceAll in one call.
 */
package com.beltatix.zenkai.feature.race.hair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record HairCatalogSyncPacket(List<HairStyleDef> styles, List<HairFolderDef> folders)
        implements CustomPacketPayload {

    public static final Type<HairCatalogSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "hair_catalog_sync"));

    public static final StreamCodec<FriendlyByteBuf, HairCatalogSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    HairStyleDef.STREAM_CODEC.apply(ByteBufCodecs.list()), HairCatalogSyncPacket::styles,
                    HairFolderDef.STREAM_CODEC.apply(ByteBufCodecs.list()), HairCatalogSyncPacket::folders,
                    HairCatalogSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HairCatalogSyncPacket pkt, IPayloadContext ctx) {
        // Queued so the catalog swap runs on the main thread instead of the network thread. Both
        // maps are built inside the task and replaced together.
        ctx.enqueueWork(() -> {
            Map<ResourceLocation, HairStyleDef> map = new LinkedHashMap<>();
            // LinkedHashMap keeps the packet order. If two styles share an id, the later one
            // overwrites the earlier but keeps the earlier one's position.
            for (HairStyleDef d : pkt.styles()) map.put(d.id(), d);
            Map<ResourceLocation, HairFolderDef> folders = new LinkedHashMap<>();
            for (HairFolderDef f : pkt.folders()) folders.put(f.id(), f);
            HairCatalog.replaceAll(map, folders);
        });
    }
}
