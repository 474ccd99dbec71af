package com.beltatix.zenkai.feature.wishes;

import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.training.TrainingHooks;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente → server: el jugador pidió puntos de entrenamiento; con sesión abierta y raza elegida recibe {@link #AMOUNT} TP por la entrada única de TP ({@link TrainingHooks#grant}). */
public record WishTrainingPointsPayload() implements CustomPacketPayload {

    /** TP que concede el deseo. */
    public static final int AMOUNT = 5000;

    public static final Type<WishTrainingPointsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "wish_training_points"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WishTrainingPointsPayload> STREAM_CODEC =
            StreamCodec.unit(new WishTrainingPointsPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(WishTrainingPointsPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player) || !WishSessions.validate(player)) return;
            PlayerStatsAttachment att = PlayerStatsAttachment.get(player);
            if (!att.isRaceChosen()) return; // sin raza los TP no sirven
            int granted = TrainingHooks.grant(player, "wish", AMOUNT);
            WishFinalizer.finalizeWish(player, Component.translatable("messages.zenkai.wish_desc.training_points", granted));
            ZenkaiTriggers.WISH_GRANTED.get().trigger(player, "training_points");
        });
    }
}
