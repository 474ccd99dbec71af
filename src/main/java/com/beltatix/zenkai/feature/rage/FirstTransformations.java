package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.api.event.FormChangedEvent;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Gestor de la primera transformación y del cinemático largo por jugador.
 *
 * <p>La primera vez que el jugador alcanza una forma se registra en {@code seenLongCinematic} y se
 * envía el cinemático largo; las siguientes solo si el jugador pidió la transformación larga siempre.
 * {@link #ANNOUNCED} guarda qué forma se anunció larga y cuándo, para no enviar el anuncio dos veces.
 */
@EventBusSubscriber(modid = "zenkai")
public final class FirstTransformations {

    /** Ticks del cinemático largo. */
    public static final int LONG_SCENE_TICKS = 80;
    /**
     * Duración total del cinemático largo; se usa como protección mínima cuando el despertar vino de
     * una muerte.
     */
    public static final int LONG_SCENE_TOTAL_TICKS = 126;

    /** Ticks durante los que un anuncio sigue vigente. */
    private static final int ANNOUNCE_TTL_TICKS = 600;

    private FirstTransformations() {}

    /** Anuncio largo activo por jugador: forma anunciada y tick del anuncio. */
    private record Announced(ResourceLocation form, long at) {}
    private static final Map<UUID, Announced> ANNOUNCED = new ConcurrentHashMap<>();

    /**
     * Al iniciar el hold de un salto: si la forma destino es nueva para este jugador, o si pidió la
     * transformación larga siempre y el hold normal no supera {@link #LONG_SCENE_TICKS}, anuncia el
     * cinemático largo a quienes lo siguen.
     */
    public static void announceAtHoldStart(ServerPlayer sp, ResourceLocation target, int normalHoldTicks) {
        // The base form never gets a long announcement.
        if (FormIds.BASE.equals(target)) return;
        boolean first = !PlayerStatsAttachment.get(sp).flags().hasSeenLongCinematic(target.toString());
        // A first time is always long. Otherwise only with the preference on and a normal hold of
        // at most 80 ticks.
        boolean wants = first
                || (AlwaysLongPrefPacket.wants(sp.getUUID()) && normalHoldTicks <= LONG_SCENE_TICKS);
        if (!wants) return;
        // Marca que esta forma ya se anunció larga.
        ANNOUNCED.put(sp.getUUID(), new Announced(target, sp.level().getGameTime()));
        try {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    sp, new LongTransformPacket(sp.getUUID(), target, "", first));
        } catch (RuntimeException ignored) {
            ANNOUNCED.remove(sp.getUUID()); // si falla el envío, borra el marcador
        }
    }

    /** ¿Hay un anuncio largo vigente de esta forma? */
    public static boolean longAnnounced(ServerPlayer sp, ResourceLocation target) {
        Announced a = ANNOUNCED.get(sp.getUUID());
        // Still valid at exactly 600 ticks, expired after.
        return a != null && a.form().equals(target)
                && sp.level().getGameTime() - a.at() <= ANNOUNCE_TTL_TICKS;
    }

    /** Limpieza al desconectarse. */
    public static void forget(UUID id) { ANNOUNCED.remove(id); }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { forget(e.getEntity().getUUID()); }

    /**
     * Si había un anuncio pendiente, lo borra y avisa a los clientes de la cancelación; si no, no hace
     * nada.
     */
    public static void cancelIfAnnounced(ServerPlayer sp) {
        // Any stored entry triggers the cancel packet, even one past its expiry.
        if (ANNOUNCED.remove(sp.getUUID()) == null) return;
        try {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    sp, new LongTransformCancelPacket(sp.getUUID()));
        } catch (RuntimeException ignored) {}
    }

    /**
     * Lowest priority, so this runs after the other listeners of the form change.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFormChanged(FormChangedEvent e) {
        if (!(e.player() instanceof ServerPlayer sp)) return;
        // Nunca anunciar cinemático al volver a base.
        if (FormIds.BASE.equals(e.to())) return;

        var att = PlayerStatsAttachment.get(sp);
        // Se captura antes de borrar el marcador para no duplicar el anuncio.
        boolean alreadyAnnounced = longAnnounced(sp, e.to());
        // Cleared on every non-base change, so a later cancelIfAnnounced sends nothing.
        ANNOUNCED.remove(sp.getUUID());
        // Its result is taken as first-time; the form is marked seen either way.
        boolean first = att.flags().markLongCinematicSeen(e.to().toString());
        if (!first) {
            // Repeat forms get the long scene only if the preference is on and it was not already
            // sent at hold start.
            if (!alreadyAnnounced && AlwaysLongPrefPacket.wants(sp.getUUID())) {
                sendLong(sp, e, false);
            }
            return;
        }
        // Primera transformación: protege al jugador; si el despertar vino de una muerte, la protección
        // cubre como mínimo el cinemático largo completo.
        RageTrigger why = RageSystem.AWAKENING_TRIGGER.get();
        // Only these death triggers extend protection to the full scene, 126 ticks.
        boolean byDeath = why == RageTrigger.ALLY_DEATH
                      || why == RageTrigger.ALLY_DIES_WHILE_DOWNED
                      || why == RageTrigger.PET_DEATH;
        // Protection starts on every first transformation, even when the scene was already
        // announced.
        AwakeningProtection.start(sp, byDeath ? LONG_SCENE_TOTAL_TICKS : 0);
        if (!alreadyAnnounced) sendLong(sp, e, true);
        // Durante un despertar en curso no se registra aquí.
        if (Boolean.TRUE.equals(RageSystem.AWAKENING_IN_PROGRESS.get())) return;
        // Registra la primera visita a la forma en la crónica.
        RageChronicle.get(sp).add(new RageChronicle.Entry("", "FORM_FIRST", e.to().toString(),
                RageResult.RECORDED.name(), "other", "", sp.level().getGameTime(),
                -1f, -1f, true, false, false));
    }

    private static void sendLong(ServerPlayer sp, FormChangedEvent e, boolean first) {
        try {
            // Causa del despertar; vacía si no hubo.
            RageTrigger cause = RageSystem.AWAKENING_TRIGGER.get();
            // A missing trigger is sent as an empty string.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
                    new LongTransformPacket(sp.getUUID(), e.to(),
                            cause == null ? "" : cause.name(), first));
        } catch (RuntimeException ignored) {}
    }
}
