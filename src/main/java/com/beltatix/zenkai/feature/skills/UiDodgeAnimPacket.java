package com.beltatix.zenkai.feature.skills;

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
 * Plays the UI-dodge clip on the target's client.
 *
 * <p>On the receiving client, looks up the player by entity id and asks
 * {@link ZenkaiPalAnimations#playUiDodge} to play the animation for
 * {@code variant}. If the entity isn't loaded or isn't a player, nothing happens.
 *
 * <p>The {@code variant} values are the ones chosen by {@link UiDodgeChoice}.
 */
public record UiDodgeAnimPacket(int entityId, int variant) implements CustomPacketPayload {

    /**
     * Channel id. The sender and receiver must register the same namespace and path for the
     * payload to be routed.
     */
    public static final Type<UiDodgeAnimPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("zenkai", "ui_dodge_anim"));

    /**
     * Codec field order is the wire order: entity id first, then variant. Both fields are
     * var-ints.
     */
    public static final StreamCodec<FriendlyByteBuf, UiDodgeAnimPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, UiDodgeAnimPacket::entityId,
            ByteBufCodecs.VAR_INT, UiDodgeAnimPacket::variant,
            UiDodgeAnimPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UiDodgeAnimPacket pkt, IPayloadContext ctx) {
        // Deferred to the client main thread because the level and entities must not be touched
        // from the network thread.
        ctx.enqueueWork(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            // There is no level while the client is not in a world, so the packet is dropped.
            if (level == null) return;
            Entity entity = level.getEntity(pkt.entityId());
            if (!(entity instanceof AbstractClientPlayer player)) return;
            ZenkaiPalAnimations.playUiDodge(player, pkt.variant());
        });
    }
}
