/*
 * Tells a client to play one player's basic-strike animation variant. The codec writes entityId
 * and then variant as VarInts, and the reader must take them in that same order. handle moves the
 * work onto the client main thread, finds the entity in the current level, and animates it only if
 * it is a client player other than the local one.
 */
package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.event.ZenkaiPalAnimations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BasicStrikeAnimPacket(int entityId, int variant) implements CustomPacketPayload {

    public static final Type<BasicStrikeAnimPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "basic_strike_anim")
    );

    /**
     * Swapping the two reads would silently exchange entity id and variant.
     */
    public static final StreamCodec<FriendlyByteBuf, BasicStrikeAnimPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> { buf.writeVarInt(pkt.entityId()); buf.writeVarInt(pkt.variant()); },
            buf -> new BasicStrikeAnimPacket(buf.readVarInt(), buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @SuppressWarnings("removal")
    public static void handle(BasicStrikeAnimPacket pkt, IPayloadContext ctx) {
        // Client level and entity access happen in the queued task, not directly in the handler.
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // There is no level outside a world, so the packet is dropped.
            if (mc.level == null) return;
            Entity entity = mc.level.getEntity(pkt.entityId());
            // An unknown id, a non-player, or the local player ends the task, so only other
            // players are animated.
            if (!(entity instanceof AbstractClientPlayer p) || p == mc.player) return;
            ZenkaiPalAnimations.playBasicStrike(p, pkt.variant());
        });
    }
}
