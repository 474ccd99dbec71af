/*
 * Client request to start or stop charging a physical attack, sent as one boolean. On the main
 * thread the handler ignores anything that is not a server player. A false value cancels the
 * charge with no further checks. A true value starts a charge only if combat mode is active, the
 * player is not stunned and Heavy Blow is unlocked.
 */
package com.beltatix.zenkai.feature.technique;

import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.combat.StunState;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record PhysicalChargePacket(boolean start) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PhysicalChargePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "physical_charge"));

    public static final StreamCodec<FriendlyByteBuf, PhysicalChargePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PhysicalChargePacket::start,
            PhysicalChargePacket::new);

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PhysicalChargePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            // Cancelling comes before the gating checks, so a release still clears the charge if
            // the player was stunned or left combat mode mid-charge.
            if (!pkt.start()) {
                PhysicalCombatServer.cancelCharge(sp.getUUID());
                return;
            }
            if (!CombatModeServerState.isActive(sp.getUUID()) || StunState.isStunned(sp)) return;
            if (!(PlayerStatsAttachment.get(sp).techniques().isUnlocked(PhysicalTechnique.HEAVY_BLOW))) return;
            PhysicalCombatServer.beginCharge(sp);
        });
    }
}
