/*
 * Server-to-client notice to play a sword technique effect on an entity. The three ints travel as
 * var-ints, and the technique goes as a PhysicalTechnique ordinal mapped back with byOrdinal, so
 * both sides need the same enum order. On the client main thread the handler drops the packet if
 * no level is loaded, if the ordinal maps to no technique, or if the entity id does not resolve to
 * a player. Otherwise it passes the player, technique and variant to SwordFx.
 */
package com.beltatix.zenkai.feature.technique;

import com.beltatix.zenkai.client.fx.SwordFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SwordFxPacket(int entityId, int technique, int variant) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SwordFxPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "sword_fx"));

    public static final StreamCodec<FriendlyByteBuf, SwordFxPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SwordFxPacket::entityId,
            ByteBufCodecs.VAR_INT, SwordFxPacket::technique,
            ByteBufCodecs.VAR_INT, SwordFxPacket::variant,
            SwordFxPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SwordFxPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) return;
            PhysicalTechnique t = PhysicalTechnique.byOrdinal(pkt.technique());
            if (t == null) return;
            Entity entity = level.getEntity(pkt.entityId());
            if (entity instanceof Player p) SwordFx.spawn(p, t, pkt.variant());
        });
    }
}
