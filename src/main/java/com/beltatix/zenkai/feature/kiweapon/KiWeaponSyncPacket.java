/*
 * Carries one entity's ki weapon variant and offhand strings from server to client. The codec
 * writes the entity id as a varint and each string capped at 32 characters. The handler stores
 * them in KiWeaponState, stamped with the current client game time.
 */
package com.beltatix.zenkai.feature.kiweapon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Propagates the ki weapon state of an entity to the client.
 */
public record KiWeaponSyncPacket(int entityId, String variant, String offhand) implements CustomPacketPayload {

    public static final Type<KiWeaponSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "ki_weapon_sync"));

    public static final StreamCodec<FriendlyByteBuf, KiWeaponSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.entityId);
                // Write and read share the 32 character cap, and a longer string makes encoding
                // throw.
                buf.writeUtf(pkt.variant, 32);
                buf.writeUtf(pkt.offhand, 32);
            },
            buf -> new KiWeaponSyncPacket(buf.readVarInt(), buf.readUtf(32), buf.readUtf(32))
    );

    @Override
    @NotNull
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(KiWeaponSyncPacket pkt, IPayloadContext ctx) {
        // enqueueWork runs the update on the game's main thread, where the client level is read.
        ctx.enqueueWork(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            // With no client level loaded, the timestamp falls back to 0.
            long now = level == null ? 0L : level.getGameTime();
            KiWeaponState.clientSet(pkt.entityId, pkt.variant, pkt.offhand, now);
        });
    }
}
