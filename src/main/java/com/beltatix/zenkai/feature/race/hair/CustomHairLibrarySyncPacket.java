/*
 * Sends the server's copy of one player's imported-hair library to that client, where it replaces
 * the local list. Entries travel as an NBT list under the key "l", built by the same save and load
 * used for persistence.
 */
package com.beltatix.zenkai.feature.race.hair;

import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server &rarr; client: the player's whole imported-hair library.
 */
public record CustomHairLibrarySyncPacket(List<CustomHairLibrary.Entry> entries) implements CustomPacketPayload {

    public static final Type<CustomHairLibrarySyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "custom_hair_library_sync"));

    public static final StreamCodec<FriendlyByteBuf, CustomHairLibrarySyncPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        var tag = new CompoundTag();
                        tag.put("l", CustomHairLibrary.save(p.entries));
                        buf.writeNbt(tag);
                    },
                    buf -> {
                        var tag = buf.readNbt();
                        // A missing tag reads as an empty library. CustomHairLibrary.load applies
                        // the 16-entry cap, drops unusable or duplicate entries and recomputes
                        // each id from its code, so ids are not taken from the wire.
                        var l = tag == null ? List.<CustomHairLibrary.Entry>of() : CustomHairLibrary.load(tag.getList("l", net.minecraft.nbt.Tag.TAG_COMPOUND));
                        return new CustomHairLibrarySyncPacket(l);
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CustomHairLibrarySyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // On the client, ctx.player() is the local player, and the list is swapped in on the
            // main thread.
            PlayerVisualAttachment visual = ctx.player().getData(ZenkaiDataAttachments.PLAYER_VISUAL.get());
            visual.setCustomHairs(pkt.entries());
        });
    }
}
