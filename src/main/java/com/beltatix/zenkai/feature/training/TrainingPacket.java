package com.beltatix.zenkai.feature.training;

import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * C2S de las ventanas de entrenamiento. {@code INFO}: récord y TP posible del modo ({@code value} =
 * % de fuerza de la sombra). {@code START}: la sombra sale a pelear, o empieza la sesión de un
 * minijuego. {@code REDEEM}: acaba el minijuego con {@code value} aciertos y cobra su TP; solo una
 * vez por sesión y no antes de lo que dura el minijuego.
 */
public record TrainingPacket(String mode, Action action, int value) implements CustomPacketPayload {

    public enum Action { INFO, START, REDEEM }

    public static final String SHADOW = "shadow", MEDITATION = "meditation", TARGET = "target";

    /** Meditación: notas, ticks entre notas y de entrada; TP por nota acertada. */
    public static final int NOTES = 24, NOTE_GAP = 12, NOTE_LEAD = 40, TP_PER_NOTE = 2;
    /** Tiro al blanco: blancos, ticks entre uno y otro (vive la mitad); TP por blanco. */
    public static final int TARGETS = 15, TARGET_GAP = 20, TP_PER_TARGET = 3;
    /** Holgura de ticks entre el reloj del cliente y el del servidor. */
    private static final int SLACK = 10;

    public static final Type<TrainingPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "training"));

    public static final StreamCodec<FriendlyByteBuf, TrainingPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeUtf(p.mode()); buf.writeEnum(p.action()); buf.writeVarInt(p.value()); },
            buf -> new TrainingPacket(buf.readUtf(32), buf.readEnum(Action.class), buf.readVarInt()));

    private record Session(String mode, long start) {}

    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Ticks que dura un minijuego. */
    public static int durationTicks(String mode) {
        return MEDITATION.equals(mode) ? NOTE_LEAD + NOTES * NOTE_GAP : TARGETS * TARGET_GAP;
    }

    /** Aciertos posibles y TP de cada uno. */
    private static int maxScore(String mode) { return MEDITATION.equals(mode) ? NOTES : TARGETS; }

    private static int tpPerPoint(String mode) { return MEDITATION.equals(mode) ? TP_PER_NOTE : TP_PER_TARGET; }

    /** Fracción de fuerza de la sombra a partir de un % (10..100). */
    private static float shadowFraction(int percent) { return Math.max(10, Math.min(100, percent)) / 100f; }

    public static void handle(TrainingPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) apply(sp, pkt);
        });
    }

    private static void apply(ServerPlayer sp, TrainingPacket pkt) {
        String mode = pkt.mode();
        boolean shadow = SHADOW.equals(mode);
        if (!shadow && !MEDITATION.equals(mode) && !TARGET.equals(mode)) return;
        TrainingData data = sp.getData(ZenkaiDataAttachments.TRAINING.get());
        switch (pkt.action()) {
            case INFO -> {
                int potential = shadow ? (int) Math.round(ShadowTrainingManager.rewardFor(shadowFraction(pkt.value())))
                        : maxScore(mode) * tpPerPoint(mode);
                PacketDistributor.sendToPlayer(sp, new TrainingResultPacket(mode, true, data.record(mode), potential));
            }
            case START -> {
                if (shadow) ShadowTrainingManager.start(sp, shadowFraction(pkt.value()), FormIds.BASE);
                else SESSIONS.put(sp.getUUID(), new Session(mode, sp.level().getGameTime()));
            }
            case REDEEM -> {
                Session s = SESSIONS.get(sp.getUUID());
                if (s == null || !s.mode().equals(mode)
                        || sp.level().getGameTime() - s.start() < durationTicks(mode) - SLACK) return;
                SESSIONS.remove(sp.getUUID());
                int score = Math.max(0, Math.min(maxScore(mode), pkt.value()));
                int tp = TrainingHooks.grant(sp, mode, score * tpPerPoint(mode));
                PacketDistributor.sendToPlayer(sp, new TrainingResultPacket(mode, false, tp, data.offerRecord(mode, tp)));
            }
        }
    }
}
