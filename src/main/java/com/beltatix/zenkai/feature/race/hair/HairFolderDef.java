package com.beltatix.zenkai.feature.race.hair;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Metadata de una carpeta de peinados. Viaja al cliente en
 * {@link HairCatalogSyncPacket}.
 *
 * <p>Un peinado pertenece como mucho a una carpeta ({@code folder} en su
 * {@link HairStyleDef}).
 */
public record HairFolderDef(ResourceLocation id, @Nullable String name,
                            @Nullable ResourceLocation icon, int sort) {

    public static final StreamCodec<FriendlyByteBuf, HairFolderDef> STREAM_CODEC =
            StreamCodec.of(HairFolderDef::write, HairFolderDef::read);

    /**
     * Field order here must match read exactly, and each nullable field is preceded by a presence
     * flag.
     */
    private static void write(FriendlyByteBuf buf, HairFolderDef d) {
        buf.writeResourceLocation(d.id);
        buf.writeBoolean(d.name != null);
        // Names over 128 characters fail to encode, and read applies the same limit.
        if (d.name != null) buf.writeUtf(d.name, 128);
        buf.writeBoolean(d.icon != null);
        if (d.icon != null) buf.writeResourceLocation(d.icon);
        // As a VarInt, a small sort takes one byte and a negative one takes five.
        buf.writeVarInt(d.sort);
    }

    private static HairFolderDef read(FriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        String name = buf.readBoolean() ? buf.readUtf(128) : null;
        ResourceLocation icon = buf.readBoolean() ? buf.readResourceLocation() : null;
        return new HairFolderDef(id, name, icon, buf.readVarInt());
    }
}
