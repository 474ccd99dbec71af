package com.beltatix.zenkai.feature.sense;

import com.beltatix.zenkai.client.overlay.DamageNumberRenderer;
import com.beltatix.zenkai.feature.skills.SkillEffects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C: número de daño sobre la víctima, enviado al jugador atacante.
 */
public record DamageNumberPacket(int victimId, int amount, int flags) implements CustomPacketPayload {

    /** bit 0: golpe Black Flash. */
    public static final int FLAG_BLACK_FLASH = 1;
    /** bit 1: daño bloqueado. */
    public static final int FLAG_BLOCKED = 1 << 1;
    /** bit 2: daño de ki. */
    public static final int FLAG_KI = 1 << 2;

    public static final CustomPacketPayload.Type<DamageNumberPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "damage_number"));
    /**
     * Three VarInts in record order. Reader and writer both come from this codec, so reordering
     * the fields changes the wire format.
     */
    public static final StreamCodec<FriendlyByteBuf, DamageNumberPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DamageNumberPacket::victimId,
            ByteBufCodecs.VAR_INT, DamageNumberPacket::amount,
            ByteBufCodecs.VAR_INT, DamageNumberPacket::flags,
            DamageNumberPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(DamageNumberPacket pkt, IPayloadContext ctx) {
        // Runs on the client main thread, where the renderer can be touched.
        ctx.enqueueWork(() -> DamageNumberRenderer.add(pkt.victimId(), pkt.amount(), pkt.flags()));
    }

    /** Envía el número al atacante si es un jugador distinto de la víctima, el daño redondeado
     * es mayor que 0 y tiene nivel de sentido. */
    public static void sendToAttacker(Entity attacker, LivingEntity victim,
                                      double amount, int flags) {
        // Non-player attackers and self-damage never get a number.
        if (!(attacker instanceof ServerPlayer sp) || attacker == victim) return;
        // Rounded to the nearest integer: 0.4 shows nothing, 0.5 shows 1.
        int shown = (int) Math.round(amount);
        if (shown <= 0) return;
        // el servidor decide: sin nivel de sentido no se envía el paquete
        if (SkillEffects.senseLevel(sp) <= 0) return;
        PacketDistributor.sendToPlayer(sp, new DamageNumberPacket(victim.getId(), shown, flags));
    }
}
