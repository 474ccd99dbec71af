/*
 * Makes a client animate a player's dash in a given direction, with an after-image when step is
 * set. The composite codec encodes entityId and dir as VarInts and step as a boolean, in that
 * order, then rebuilds the record through its constructor. handle runs on the client main thread
 * and resolves the id in the current level. Unlike the basic-strike animation, it does not skip
 * the local player, so the dashing client animates itself from this packet too.
 */
package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.client.AfterImageClient;
import com.beltatix.zenkai.event.ZenkaiPalAnimations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client: play the dash animation of player {@code entityId} in direction {@code dir};
 * a {@code step} also spawns an after-image.
 */
public record DashAnimPacket(int entityId, int dir, boolean step) implements CustomPacketPayload {

    public static final Type<DashAnimPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "dash_anim")
    );

    /**
     * Field order here is the wire order and must match the constructor's parameter order.
     */
    public static final StreamCodec<FriendlyByteBuf, DashAnimPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DashAnimPacket::entityId,
            ByteBufCodecs.VAR_INT, DashAnimPacket::dir,
            ByteBufCodecs.BOOL, DashAnimPacket::step,
            DashAnimPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @SuppressWarnings("removal")
    public static void handle(DashAnimPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            // The packet is dropped when no world is loaded.
            if (level == null) return;
            Entity entity = level.getEntity(pkt.entityId());
            // Ids that are missing or are not client players are ignored.
            if (entity instanceof AbstractClientPlayer p) {
                ZenkaiPalAnimations.playDash(p, pkt.dir(), pkt.step());
                // A dash with step false plays the animation but spawns no after-image.
                if (pkt.step()) {
                    AfterImageClient.spawn(p);
                }
            }
        });
    }
}
