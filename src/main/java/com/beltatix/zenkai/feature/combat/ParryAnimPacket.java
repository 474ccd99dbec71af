/*
 * Tells a client that an entity just parried, identified by its network entity id, so the client
 * plays the parry animation on that player. The id only means something in the receiving client's
 * current level, so handle looks it up there on the main thread.
 */
package com.beltatix.zenkai.feature.combat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C: an entity just parried — the receiving client plays the parry animation on that player.
 */
public record ParryAnimPacket(int entityId) implements CustomPacketPayload {

    public static final Type<ParryAnimPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "parry_anim"));

    public static final StreamCodec<FriendlyByteBuf, ParryAnimPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ParryAnimPacket::entityId,
            ParryAnimPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ParryAnimPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            net.minecraft.client.multiplayer.ClientLevel level =
                    net.minecraft.client.Minecraft.getInstance().level;
            // With no level loaded there is nothing to animate, so the packet is dropped.
            if (level == null) return;
            net.minecraft.world.entity.Entity entity = level.getEntity(pkt.entityId);
            // If the id matches no entity the client has loaded, or the entity is not a player, no
            // animation plays.
            if (entity instanceof net.minecraft.client.player.AbstractClientPlayer p)
                com.beltatix.zenkai.event.ZenkaiPalAnimations.playParry(p);
        });
    }
}
