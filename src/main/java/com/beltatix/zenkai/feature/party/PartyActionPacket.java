/*
 * Decodes a party action and a name, then runs apply on the server thread using that server's
 * PartyManager. CREATE makes a party only for a player who has none, and LEAVE takes the player
 * out of their current one. INVITE puts an online player, chosen by name, straight into the
 * sender's party, or shows the sender a failure message instead.
 */
package com.beltatix.zenkai.feature.party;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: lo que el jugador hace desde la pantalla de grupo: crear uno, meter a un jugador conectado
 * (por nombre) en el suyo, o salir.
 */
public record PartyActionPacket(Action action, String name) implements CustomPacketPayload {

    public enum Action { CREATE, INVITE, LEAVE }

    public static final Type<PartyActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "party_action"));

    /**
     * writeEnum sends the action's ordinal, so reordering Action changes what each value means on
     * the wire. readUtf(64) rejects names longer than 64 characters.
     */
    public static final StreamCodec<FriendlyByteBuf, PartyActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeEnum(p.action()); buf.writeUtf(p.name()); },
            buf -> new PartyActionPacket(buf.readEnum(Action.class), buf.readUtf(64)));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PartyActionPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) apply(sp, pkt.action(), pkt.name());
        });
    }

    static void apply(ServerPlayer sp, Action action, String name) {
        PartyManager pm = PartyManager.get(sp.getServer());
        switch (action) {
            // A player already in a party is left alone here, because createFor would otherwise
            // pull them out of it.
            case CREATE -> { if (pm.partyOf(sp.getUUID()) == null) pm.createFor(sp.getUUID()); }
            case LEAVE -> {
                PartyManager.Party party = pm.partyOf(sp.getUUID());
                // LEAVE does nothing for a player who is not in a party.
                if (party != null) pm.removeMember(party, sp.getUUID());
            }
            case INVITE -> {
                PartyManager.Party party = pm.partyOf(sp.getUUID());
                // Surrounding whitespace is stripped from the name, and only players who are
                // currently online are found.
                ServerPlayer target = sp.getServer().getPlayerList().getPlayerByName(name.strip());
                // Inviting fails when the sender has no party, the name matches no online player,
                // or the target is the sender.
                if (party == null || target == null || target == sp) {
                    // true shows the message in the action bar, and it quotes the name exactly as
                    // sent.
                    sp.displayClientMessage(Component.translatable("message.zenkai.party.invite_failed", name), true);
                    return;
                }
                // addMember takes the target out of any party they were in, and removes that old
                // party if it is left empty.
                pm.addMember(party, target.getUUID());
                // false shows the notice in the target's chat rather than the action bar.
                target.displayClientMessage(Component.translatable("message.zenkai.party.joined", sp.getName()), false);
            }
        }
    }
}
