/*
 * Receives the option a player picked from a master's menu and runs purchase on the server thread.
 * purchase rebuilds the master's service list, finds the service by id, and checks that it is
 * available. It then posts MasterPurchaseEvent, and only if no listener cancels does it call the
 * service's claim.
 */
package com.beltatix.zenkai.feature.master;

import com.beltatix.zenkai.api.event.MasterPurchaseEvent;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: el jugador elige una opción del menú de un maestro. Solo se cobra si la opción existe, está
 * disponible para él y ningún oyente cancela {@link MasterPurchaseEvent}.
 */
public record MasterPurchasePacket(String masterId, String serviceId) implements CustomPacketPayload {

    public static final Type<MasterPurchasePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "master_purchase"));

    public static final StreamCodec<FriendlyByteBuf, MasterPurchasePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MasterPurchasePacket::masterId,
            ByteBufCodecs.STRING_UTF8, MasterPurchasePacket::serviceId,
            MasterPurchasePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(MasterPurchasePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Packets from anything other than a server player are ignored, and the purchase
            // result is not sent back.
            if (ctx.player() instanceof ServerPlayer sp) purchase(sp, pkt.masterId(), pkt.serviceId());
        });
    }

    /** Compra la opción; true si se reclamó. */
    public static boolean purchase(ServerPlayer sp, String masterId, String serviceId) {
        // The menu is rebuilt on every call. Only the first service whose id matches is
        // considered, because every branch after a match returns.
        for (MasterService s : MasterServices.forMaster(masterId)) {
            if (!s.id().equals(serviceId)) continue;
            // Availability is checked before the event is posted, so listeners only see purchases
            // the player could actually make.
            if (!s.available(sp)) return false;
            // A cancelled event ends the purchase before claim runs, so nothing is charged.
            if (NeoForge.EVENT_BUS.post(new MasterPurchaseEvent(sp, masterId, serviceId)).isCanceled()) return false;
            return s.claim(sp);
        }
        // An unknown master or service id also gives false.
        return false;
    }
}
