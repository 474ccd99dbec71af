/*
 * Carries one boolean from client to server and, on the server thread, hands it to
 * CombatModeServerState.update, which records the flag and recomputes the attack-speed modifier.
 */
package com.beltatix.zenkai.feature.combat;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente → servidor: el jugador enciende o apaga el modo combate ({@link CombatModeServerState}). */
public record CombatModePacket(boolean active) implements CustomPacketPayload {

    public static final Type<CombatModePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "combat_mode"));

    /**
     * On the wire the packet is just one boolean, read back through the canonical constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, CombatModePacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, CombatModePacket::active, CombatModePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CombatModePacket pkt, IPayloadContext ctx) {
        // enqueueWork moves the update onto the main server thread; a sender that is not a
        // ServerPlayer is ignored.
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) CombatModeServerState.update(sp, pkt.active());
        });
    }
}
