package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.api.event.RageResolvedEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.feature.skilltree.SkillTree;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sistema de ira: traduce un {@link RageTrigger} en progreso de maestría o en el despertar de una
 * forma, aplicado mediante la transformación normal.
 *
 * <p>El cooldown anti-spam es por JUGADOR: tras una ira con efecto ignora las siguientes (se registran,
 * no acumulan) hasta que pasa.</p>
 */
public final class RageSystem {

    private RageSystem() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-Rage");
    /** Maestría ganada por cada minuto de intensidad. */
    static final float MASTERY_PER_MINUTE = 0.5F;

    /** Activo mientras se aplica un despertar por ira. */
    static final ThreadLocal<Boolean> AWAKENING_IN_PROGRESS = new ThreadLocal<>();
    /** Trigger del despertar en curso. */
    static final ThreadLocal<RageTrigger> AWAKENING_TRIGGER = new ThreadLocal<>();

    /** Punto de entrada con la intensidad base del propio trigger. */
    public static RageResult handle(ServerPlayer sp, RageTrigger trigger, String eventId) {
        return handle(sp, trigger, trigger.intensity(), eventId, null);
    }

    /** Como el anterior con clave de relación explícita. */
    public static RageResult handle(ServerPlayer sp, RageTrigger trigger, String eventId,
            @org.jetbrains.annotations.Nullable String related) {
        return handle(sp, trigger, trigger.intensity(), eventId, related);
    }

    /** Evalúa con una intensidad explícita, sincroniza si hubo efecto y publica el resultado. */
    public static RageResult handle(ServerPlayer sp, RageTrigger trigger, RageIntensity stimulus,
            @org.jetbrains.annotations.Nullable String eventId,
            @org.jetbrains.annotations.Nullable String related) {
        // RECORDED means nothing changed, so no sync is sent; an awakening also pushes the new
        // form to trackers because it is visible to others.
        RageResult r = evaluate(sp, trigger, stimulus, eventId, related);
        if (r != RageResult.RECORDED) PlayerLifeCycle.syncIfServer(sp);
        if (r == RageResult.AWAKENING) PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
        // The event is posted for every outcome, RECORDED included.
        NeoForge.EVENT_BUS.post(new RageResolvedEvent(sp, trigger.name(), stimulus.name(), r.name(), eventId));
        return r;
    }

    /** Evalúa sin sincronizar ni publicar el evento. */
    public static RageResult evaluate(ServerPlayer sp, RageTrigger trigger, RageIntensity intensity,
            @org.jetbrains.annotations.Nullable String eventId) {
        return evaluate(sp, trigger, intensity, eventId, null);
    }

    /** Traza mutable de una evaluación que {@link #record} vuelca a la crónica. */
    private static final class Trace {
        net.minecraft.resources.ResourceLocation form;
        float before = -1, after = -1;
        boolean cinematic;
        boolean cooldownIgnored;
    }

    /**
     * The early returns below (rage disabled, no race chosen, in the otherworld, repeated event
     * key) happen before record(), so they leave no chronicle entry.
     */
    public static RageResult evaluate(ServerPlayer sp, RageTrigger trigger, RageIntensity intensity,
            @org.jetbrains.annotations.Nullable String eventId,
            @org.jetbrains.annotations.Nullable String related) {

        if (!ServerConfig.RAGE_ENABLED.get()) return RageResult.RECORDED;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!att.isRaceChosen() || att.isInOtherworld()) return RageResult.RECORDED;

        // idempotencia por evento (clave trigger:eventId)
        String key = eventId == null ? null : trigger.name() + ":" + eventId;
        // The key is stored before resolving, so it is spent even when the result is RECORDED (for
        // example on cooldown). A repeat with the same trigger and eventId is never evaluated
        // again. A null eventId skips deduplication.
        if (key != null) {
            if (att.flags().hasRageEvent(key)) return RageResult.RECORDED;
            att.flags().addRageEvent(key);
        }

        Trace trace = new Trace();
        RageResult result = resolve(sp, att, trigger, intensity, trace);
        record(sp, trigger, eventId, related, result, trace);
        return result;
    }

    /** Decide y aplica el efecto de la ira: devuelve qué hizo. */
    private static RageResult resolve(ServerPlayer sp, PlayerStatsAttachment att, RageTrigger trigger,
            RageIntensity intensity, Trace trace) {
        // Cooldowns are measured in game ticks against this value.
        long now = sp.level().getGameTime();

        // cooldown principal por jugador
        if (trigger.consumesCooldown()) {
            long last = att.flags().getRageAllyEventTick();
            // A negative tick means this cooldown was never stamped. Example: with a cooldown of
            // 200, last 1000 and now 1150, the gap is 150 < 200, so the rage is ignored.
            if (last >= 0 && now - last < ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.get()) {
                trace.cooldownIgnored = true;
                return RageResult.RECORDED; // ignorada: se registra, no acumula
            }
        }
        // cooldown menor, independiente del principal
        if (trigger.consumesMinorCooldown()) {
            long last = att.flags().getRageMinorEventTick();
            if (last >= 0 && now - last < ServerConfig.RAGE_MINOR_EVENT_COOLDOWN.get()) {
                trace.cooldownIgnored = true;
                return RageResult.RECORDED;
            }
        }

        Race race = att.getRace();
        PlayerFormAttachment forms = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());

        // candidatos que casan con el trigger y la intensidad
        List<RageAwakening> matching = new ArrayList<>();
        for (RageAwakening a : RageAwakeningManager.forRace(race)) {
            if (a.matches(trigger, intensity)) matching.add(a);
        }
        // This still goes through record() in evaluate, with an empty form.
        if (matching.isEmpty()) return RageResult.RECORDED;

        // primero la menor profundidad de super forma, desempate por nº de ancestros
        matching.sort(Comparator
                .comparingInt((RageAwakening a) -> depth(race, a.form()))
                .thenComparingInt(a -> ancestors(a.form())));

        RageResult result = RageResult.RECORDED;
        // Because matching is sorted, this ends up as the last owned, non-maxed form in sort
        // order.
        RageAwakening lastOwned = null; // para progreso si todo lo alcanzable ya estaba desbloqueado

        for (RageAwakening a : matching) {
            // bloqueada por legendaria: se omite por completo
            if (SuperForms.legendaryBlocked(sp, a.form())) continue;
            // ya desbloqueada: candidata a progreso si no está al máximo
            if (SuperForms.unlocked(sp, a.form())) {
                if (forms.getFormMastery(a.form()) < 100F) lastOwned = a;
                continue;
            }
            ResourceLocation parent = parentOf(a.form());
            // A null or BASE parent counts as satisfied. Entries that do not awaken fall through
            // and are skipped.
            if ((parent == null || FormIds.BASE.equals(parent) || SuperForms.unlocked(sp, parent)) && a.awakens()) {
                if (parent != null && !FormIds.BASE.equals(parent)
                        && forms.getFormMastery(parent) < minParentMastery(a)) {
                    // falta maestría del padre: progresa el padre
                    result = progress(forms, parent, intensity, trace);
                    // Stops at the first candidate whose parent lacks mastery. If progress returns
                    // RECORDED (zero delta), the lastOwned fallback below can still apply.
                    break;
                }
                if (awaken(sp, att, forms, a, trace, trigger)) { result = RageResult.AWAKENING; break; }
                // awaken() returns false when the form stays locked, so the next candidate is
                // tried.
                continue; // el despertar falló: probar la siguiente
            }
            // padre sin desbloquear o entrada que no despierta: se omite
        }

        // nada despertó ni progresó: progresar la última forma poseída
        if (result == RageResult.RECORDED && lastOwned != null) {
            result = progress(forms, lastOwned.form(), intensity, trace);
        }

        // Both cooldowns are stamped only when something happened, and with the same tick. Ignored
        // or fruitless rages do not reset them.
        if (result != RageResult.RECORDED) {
            if (trigger.consumesCooldown()) att.flags().setRageAllyEventTick(now);
            if (trigger.consumesMinorCooldown()) att.flags().setRageMinorEventTick(now);
        }
        return result;
    }

    /** Vuelca la evaluación a la crónica de ira (lleve o no despertar). */
    private static void record(ServerPlayer sp, RageTrigger trigger,
            @org.jetbrains.annotations.Nullable String eventId,
            @org.jetbrains.annotations.Nullable String related, RageResult result, Trace t) {
        // Null values are stored as "". before/after stay at -1 when no form was touched.
        RageChronicle.get(sp).add(new RageChronicle.Entry(
                eventId == null ? "" : eventId,
                trigger.name(),
                t.form == null ? "" : t.form.toString(),
                result.name(),
                result == RageResult.AWAKENING ? "rage" : "",
                related == null ? "" : related,
                sp.level().getGameTime(),
                t.before, t.after, t.cinematic, false, t.cooldownIgnored));
    }

    /** Maestría mínima del padre que la entrada exige; la Bestia la lee de ServerConfig. */
    private static double minParentMastery(RageAwakening a) {
        // Only the Beast entry ignores its own minParentMastery().
        return FormIds.BEAST.equals(a.form())
                ? com.beltatix.zenkai.config.ServerConfig.beastUnlockMysticMastery()
                : a.minParentMastery();
    }

    /** Profundidad de super forma; las formas sin profundidad van al final. */
    private static int depth(Race race, ResourceLocation form) {
        int d = SuperForms.depthOf(race, form);
        // Non-positive depths map to MAX_VALUE so they sort after every real super form.
        return d <= 0 ? Integer.MAX_VALUE : d;
    }

    /** Nº de ancestros hasta la base (con tope como guardia de ciclo). */
    private static int ancestors(ResourceLocation form) {
        int n = 0;
        ResourceLocation p = parentOf(form);
        // The 32-step cap ends the walk even if the parent chain loops.
        while (p != null && !FormIds.BASE.equals(p) && n < 32) { n++; p = parentOf(p); }
        return n;
    }

    /** Suma maestría a la forma dada según los minutos de la intensidad. */
    private static RageResult progress(PlayerFormAttachment forms, ResourceLocation form,
            RageIntensity intensity, Trace trace) {
        // Example: an intensity of 4 minutes gives 4 × 0.5 = 2.0 mastery.
        float delta = (float) (intensity.minutes() * (double) MASTERY_PER_MINUTE);
        // A zero or negative delta leaves the trace untouched and counts as no effect.
        if (delta <= 0F) return RageResult.RECORDED;
        trace.form = form;
        trace.before = forms.getFormMastery(form);
        forms.addFormMastery(form, delta);
        // Read back after adding, so the chronicle shows the stored value.
        trace.after = forms.getFormMastery(form);
        return RageResult.PROGRESS;
    }

    private static @org.jetbrains.annotations.Nullable ResourceLocation parentOf(ResourceLocation form) {
        com.beltatix.zenkai.feature.forms.FormDef d = com.beltatix.zenkai.feature.forms.FormDef.get(form);
        return d == null ? null : d.parent();
    }

    /** Concede la forma y la aplica mediante la transformación normal. */
    private static boolean awaken(ServerPlayer sp, PlayerStatsAttachment att,
            PlayerFormAttachment forms, RageAwakening a, Trace trace, RageTrigger trigger) {
        ResourceLocation form = a.form();
        Race race = att.getRace();
        int depth = SuperForms.depthOf(race, form);
        if (FormIds.BEAST.equals(form)) {
            att.setBeastFury(true);
        } else if (depth > 0) {
            // Super form depth n is granted as level n + 1 of "super_forms".
            att.skills().grantWaived("super_forms", depth + 1);
        } else {
            // resto de formas: concesión por el árbol de habilidades
            if (SkillTreeNodes.find(race, form) == null) {
                LOGGER.warn("[Zenkai] Despertar de {} sin mecanismo de posesión conocido: se ignora", form);
                return false;
            }
            SkillTree.grant(sp, form, 1, SkillTree.Via.EVENT);
        }

        // The grant may not be enough when the form has other requirements. Returning false makes
        // resolve() try the next candidate.
        if (!SuperForms.unlocked(sp, form)) {
            LOGGER.warn("[Zenkai] {} concedida pero sigue sin estar desbloqueada (requisitos propios sin cumplir)", form);
            return false;
        }

        trace.form = form;
        // An awakening records equal before and after, since no mastery is added.
        trace.before = trace.after = forms.getFormMastery(form);
        // el despertar pone en pie a un jugador caído
        if (att.flags().isDowned()) {
            // Runs before the transformation, so the player is standing when the form is set.
            DownedSystem.standUp(sp, att);
        }
        // Read before setFormId, which may mark the cinematic as seen.
        trace.cinematic = !att.flags().hasSeenLongCinematic(form.toString());
        // Code reached inside setFormId can read these to tell a rage awakening and its trigger.
        // The finally block clears them even if the transformation throws, so they never leak onto
        // later calls on this thread.
        AWAKENING_IN_PROGRESS.set(Boolean.TRUE);
        AWAKENING_TRIGGER.set(trigger);
        try {
            forms.setFormId(sp, form);
        } finally {
            AWAKENING_IN_PROGRESS.remove();
            AWAKENING_TRIGGER.remove();
        }

        // true sends the message to the action bar rather than chat.
        sp.displayClientMessage(Component.translatable("message.zenkai.rage_awakening",
                        Component.translatable(FormDef.nameKey(form)))
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        return true;
    }
}
