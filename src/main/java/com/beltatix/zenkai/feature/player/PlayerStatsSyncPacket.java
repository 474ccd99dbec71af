package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Servidor → cliente: los stats del propio jugador, enteros. */
public record PlayerStatsSyncPacket(CompoundTag tag) implements CustomPacketPayload {

    public static final Type<PlayerStatsSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "player_stats_sync"));

    public static final StreamCodec<FriendlyByteBuf, PlayerStatsSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeNbt(pkt.tag()),
            buf -> new PlayerStatsSyncPacket(buf.readNbt()));

    public static PlayerStatsSyncPacket of(Player p) {
        PlayerStatsAttachment att = p.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
        CompoundTag tag = att.save();
        // La carga no se guarda, pero el cliente la lee (aura, pelo).
        tag.putBoolean("chargingKi", att.isChargingKi());
        return new PlayerStatsSyncPacket(tag);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PlayerStatsSyncPacket pkt, IPayloadContext ctx) {
        // The client copy is replaced field by field from the server's save.
        ctx.enqueueWork(() -> {
            // On the client, ctx.player() is the local player.
            if (ctx.player() != null && pkt.tag() != null)
                ctx.player().getData(ZenkaiDataAttachments.PLAYER_STATS.get()).load(pkt.tag());
        });
    }
}
