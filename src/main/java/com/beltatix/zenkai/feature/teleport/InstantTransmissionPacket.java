package com.beltatix.zenkai.feature.teleport;

import com.beltatix.zenkai.feature.skills.SkillEffects;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S: Transmisión Instantánea al jugador elegido en el menú de destinos. Solo con el menú
 * desbloqueado y un destino conectado y vivo; se aparece a su lado, en su dimensión.
 */
public record InstantTransmissionPacket(UUID target) implements CustomPacketPayload {

    public static final Type<InstantTransmissionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "instant_transmission"));

    public static final StreamCodec<FriendlyByteBuf, InstantTransmissionPacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUUID(p.target()), buf -> new InstantTransmissionPacket(buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(InstantTransmissionPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) teleport(sp, pkt.target());
        });
    }

    /** True si el jugador llegó junto al destino. */
    public static boolean teleport(ServerPlayer sp, UUID targetId) {
        if (!SkillEffects.instantTransmissionMenuUnlocked(sp) || sp.isDeadOrDying()) return false;
        ServerPlayer target = sp.getServer().getPlayerList().getPlayer(targetId);
        if (target == null || target == sp || !target.isAlive()) {
            sp.displayClientMessage(Component.translatable("message.zenkai.instant_transmission.no_target"), true);
            return false;
        }
        // Detrás del destino, a un bloque, mirando hacia él.
        var back = target.getLookAngle().multiply(1, 0, 1);
        back = back.lengthSqr() < 1.0E-6 ? back : back.normalize();
        sp.teleportTo(target.serverLevel(), target.getX() - back.x, target.getY(), target.getZ() - back.z,
                target.getYRot(), sp.getXRot());
        return true;
    }
}
