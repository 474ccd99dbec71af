/*
 * Applies a client's request to put TP into one attribute. The codec carries the attribute as an
 * enum and the point count as an int. The handler runs queued on the server, ignores players
 * without a chosen race, hands the amount to spendTP and syncs the player only when that call
 * reports success.
 */
package com.beltatix.zenkai.feature.stats;

import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente → servidor: invertir TP en {@code points} puntos de un atributo (pantalla de estadísticas). */
public record SpendTpPacket(ZenkaiAttributes attribute, int points) implements CustomPacketPayload {

    public static final Type<SpendTpPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "spend_tp"));

    /**
     * Write and read must keep the same order, enum first and int second, or decoding misreads the
     * point count.
     */
    public static final StreamCodec<FriendlyByteBuf, SpendTpPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> { buf.writeEnum(pkt.attribute()); buf.writeInt(pkt.points()); },
            buf -> new SpendTpPacket(buf.readEnum(ZenkaiAttributes.class), buf.readInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(SpendTpPacket pkt, IPayloadContext ctx) {
        // enqueueWork defers the body to the main server thread, so the player's data is not
        // touched from the network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // Sin raza no hay atributos que subir.
            if (!att.isRaceChosen()) return;
            // A false result from spendTP sends no sync, so a refused spend costs no network
            // traffic.
            if (att.spendTP(pkt.attribute(), pkt.points())) PlayerLifeCycle.sync(sp);
        });
    }
}
