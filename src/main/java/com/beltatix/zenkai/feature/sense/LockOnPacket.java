package com.beltatix.zenkai.feature.sense;

import com.beltatix.zenkai.feature.combat.SenseServerState;
import com.beltatix.zenkai.feature.skills.SkillEffects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C2S: fija el objetivo {@code entityId} (-1 lo suelta). */
public record LockOnPacket(int entityId) implements CustomPacketPayload {

    /** Alcance del fijado, en bloques (el mismo que el del sentido del ki en el HUD). */
    public static final double RANGE = 64.0;

    public static final Type<LockOnPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "lock_on"));
    public static final StreamCodec<FriendlyByteBuf, LockOnPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, LockOnPacket::entityId, LockOnPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(LockOnPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Sin Sentir el Ki, fuera de alcance o muerto: se suelta.
            LivingEntity t = pkt.entityId() >= 0 && !SkillEffects.lockOnBlocked(sp)
                    && sp.level().getEntity(pkt.entityId()) instanceof LivingEntity le && le.isAlive()
                    && le.distanceToSqr(sp) <= RANGE * RANGE ? le : null;
            SenseServerState.lock(sp, t);
        });
    }
}
