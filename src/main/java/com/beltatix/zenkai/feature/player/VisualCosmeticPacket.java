package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.feature.race.FaceBans;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → servidor: el estado cosmético elegido en las pantallas de apariencia, con la forma de
 * {@link PlayerVisualAttachment#save()}. Solo entran los campos que el cliente puede elegir
 * ({@link PlayerVisualAttachment#loadCosmeticFromClient}); el pelo se ajusta a la raza.
 */
public record VisualCosmeticPacket(CompoundTag tag) implements CustomPacketPayload {

    public static final Type<VisualCosmeticPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "visual_cosmetic"));

    public static final StreamCodec<FriendlyByteBuf, VisualCosmeticPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeNbt(pkt.tag()),
            buf -> new VisualCosmeticPacket(buf.readNbt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(VisualCosmeticPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp) || pkt.tag() == null) return;
            PlayerVisualAttachment v = PlayerVisualAttachment.get(sp);
            v.loadCosmeticFromClient(pkt.tag());
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            if (att.getRace() != null) FaceBans.reconcile(att.getRace(), v);
            PlayerLifeCycle.syncVisualToTrackersAndSelf(sp);
        });
    }
}
