package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.FirstTransformations;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * Client → server: la tecla de transformar pulsada o soltada; sostenida el tiempo de la forma, lleva a la siguiente
 * (sin siguiente, de vuelta a la base).
 */
@EventBusSubscriber(modid = Zenkai.MODID)
public record TransformPacket(boolean holding) implements CustomPacketPayload {

    public static final Type<TransformPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "transform"));

    public static final StreamCodec<FriendlyByteBuf, TransformPacket> STREAM_CODEC =
            StreamCodec.composite(
            ByteBufCodecs.BOOL, TransformPacket::holding, TransformPacket::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TransformPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            PlayerFormAttachment forms = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
            // Soltar antes de tiempo corta la retención, y el cinemático largo anunciado con ella.
            if (!pkt.holding()) {
                forms.setHold(null, 0);
                PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
                FirstTransformations.cancelIfAnnounced(sp);
                return;
            }
            ResourceLocation next = PlayerFormAttachment.resolveNextForm(sp, PlayerStatsAttachment.get(sp).getRace(), forms.getFormId());
            // Sin forma siguiente, la tecla devuelve a la base.
            if (next == null && !FormIds.BASE.equals(forms.getFormId())) next = FormIds.BASE;
            startHold(sp, next);
        });
    }

    /**
     * Empieza la retención hacia {@code target} si es la base o la raza la permite y el jugador puede llevarla; la
     * tecla de transformar y la rueda de formas pasan por aquí.
     */
    private static void startHold(ServerPlayer sp, @Nullable ResourceLocation target) {
        PlayerFormAttachment forms = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        if (target == null || target.equals(forms.getFormId()) || !FormIds.BASE.equals(target)
                && (!FormRegistry.isAllowed(PlayerStatsAttachment.get(sp).getRace(), target) || !SuperForms.usable(sp, target))
                || FormIds.ARCOSIAN_LEGENDARY.equals(target) && !ArcosianContainment.canEnter(sp, forms)) return;
        forms.setHold(target, 0);
        PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
        // Al iniciar el hold: si la forma es nueva (o pidió la larga), se anuncia el cinemático largo.
        FirstTransformations.announceAtHoldStart(sp, target, forms.holdTicksFor(FormDef.get(target)));
    }

    /** Client → server: la forma elegida en la rueda; lleva a ella como la tecla a la siguiente. */
    public record Pick(ResourceLocation form) implements CustomPacketPayload {
        public static final Type<Pick> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "transform_pick"));
        public static final StreamCodec<FriendlyByteBuf, Pick> STREAM_CODEC =
                StreamCodec.composite(ResourceLocation.STREAM_CODEC, Pick::form, Pick::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(Pick pkt, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                FormDef d = FormDef.get(pkt.form());
                if (ctx.player() instanceof ServerPlayer sp && d != null && d.wheelSelectable()) startHold(sp, pkt.form());
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        PlayerFormAttachment forms = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        ResourceLocation target = forms.getHoldTargetForm();
        if (target == null) return;
        int ticks = forms.getHoldTicks() + 1;
        // Cada tick de la retención llega a quien la ve (la boca de carga, el pelo y el aura a medio cambiar).
        if (ticks < forms.holdTicksFor(FormDef.get(target))) { forms.setHold(target, ticks); PlayerLifeCycle.syncFormToTrackersAndSelf(sp); return; }
        forms.setHold(null, 0);
        forms.setFormId(sp, target);
        PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
    }
}
