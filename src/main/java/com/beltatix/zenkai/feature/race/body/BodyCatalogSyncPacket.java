/*
 * Carries the full list of body options from server to client. The stream codec writes the list
 * with BodyOptionDef's own codec. On arrival, handle rebuilds an id-keyed map and replaces
 * BodyCatalog with it.
 */
package com.beltatix.zenkai.feature.race.body;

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
 * Sincroniza el catálogo de opciones de cuerpo del servidor a los
 * clientes. Se envía al unirse el jugador y tras cada {@code /reload};
 * el receptor sustituye el {@link BodyCatalog}.
 */
public record BodyCatalogSyncPacket(List<BodyOptionDef> options) implements CustomPacketPayload {

    public static final Type<BodyCatalogSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "body_catalog_sync"));

    /**
     * The list codec writes the element count before the entries, so an empty catalog decodes back
     * as an empty list.
     */
    public static final StreamCodec<FriendlyByteBuf, BodyCatalogSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BodyOptionDef.STREAM_CODEC.apply(ByteBufCodecs.list()),
                    BodyCatalogSyncPacket::options,
                    BodyCatalogSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BodyCatalogSyncPacket pkt, IPayloadContext ctx) {
        // The swap is queued onto the main game thread instead of running on the network thread
        // that decoded the packet.
        ctx.enqueueWork(() -> {
            Map<ResourceLocation, BodyOptionDef> map = new LinkedHashMap<>();
            for (BodyOptionDef d : pkt.options()) map.put(d.id(), d);
            BodyCatalog.replaceAll(map);
        });
    }
}
