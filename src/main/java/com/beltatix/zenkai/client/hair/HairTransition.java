package com.beltatix.zenkai.client.hair;

import com.beltatix.zenkai.client.rage.AwakeningScene;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormRegistry;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.race.HairResolver;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Evolución del peinado en CLIENTE, fotograma a fotograma.
 *
 * <p>Estímulos:
 * <ol>
 *   <li>El ESCENARIO del despertar ({@link AwakeningScene}): mientras el buildup apunte a otra
 *       forma, el blend sigue su progreso.</li>
 *   <li>El HOLD de transformación ({@link PlayerFormAttachment#getHoldTargetForm}). Se muestra por
 *       PROGRESO ({@code holdTicks / duración}) sumando el tick parcial, así la animación es
 *       continua.</li>
 *   <li>Cambios de forma sin hold: RAMPA LINEAL hacia la forma actual a {@link #RATE} por tick; un
 *       cambio a mitad de camino arranca desde la forma más cercana.</li>
 * </ol>
 */
public final class HairTransition {
    /**
     * Static-only holder for the per-player hair blend state.
     */
    private HairTransition() {}

    /** Velocidad de la rampa (fracción del recorrido por tick). */
    private static final float RATE = 0.125f;

    private static final class State {
        ResourceLocation from, to;
        float t = 1f;
        float lastTime = Float.NaN;
        HairResolver.FormBlend last;
    }

    /**
     * One state per player UUID; entries are held through weak keys only.
     */
    private static final Map<UUID, State> STATES = new WeakHashMap<>();

    public static HairResolver.FormBlend current(Player player, float partialTick) {
        PlayerFormAttachment att = player.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        ResourceLocation form = att.getFormId();
        State s = STATES.computeIfAbsent(player.getUUID(), u -> new State());
        float now = player.tickCount + partialTick;
        // dt is in ticks. The first frame gives 0, and a long gap counts as at most 5 ticks, so
        // the ramp jumps by no more than 5 × 0.125 = 0.625.
        float dt = Float.isNaN(s.lastTime) ? 0f : Mth.clamp(now - s.lastTime, 0f, 5f);
        s.lastTime = now;

        // The first call starts settled on the current form, with no blend.
        if (s.from == null) { s.from = form; s.to = form; s.t = 1f; }

        // 1) Escenario de despertar: el blend sigue el progreso del buildup.
        AwakeningScene.Buildup scene = AwakeningScene.buildup(player, partialTick);
        // The scene only drives the blend while it points to a form other than the current one.
        // Otherwise the hold and ramp logic below applies.
        if (scene != null && !scene.form().equals(form)) {
            s.from = form; s.to = scene.form(); s.t = scene.progress();
            s.last = new HairResolver.FormBlend(s.from, s.to, s.t);
            return s.last;
        }

        // 2) Hold de transformación por PROGRESO; si no hay hold, rampa lineal hacia la forma actual.
        ResourceLocation target = att.getHoldTargetForm();
        FormDef targetDef = target == null ? null : FormRegistry.get(target);
        int required = att.holdTicksFor(targetDef);
        if (required > 0 && !target.equals(form)) {
            // Partial tick is added so the blend moves between ticks. Example: 10 hold ticks + 0.5
            // over 20 required gives 0.525.
            float progress = Mth.clamp((att.getHoldTicks() + partialTick) / required, 0f, 1f);
            s.from = form; s.to = target; s.t = progress;
        } else if (form.equals(s.to)) {
            s.t = Math.min(1f, s.t + dt * RATE);
        } else if (form.equals(s.from)) {
            s.t = Math.max(0f, s.t - dt * RATE);
            if (s.t <= 0f) { s.to = form; s.t = 1f; }
        } else {
            // A third form arrived mid-blend. The blend restarts from whichever end is nearer: at
            // t ≥ 0.5 the old target, otherwise the old origin.
            s.from = (s.t >= 0.5f) ? s.to : s.from;
            s.to = form; s.t = 0f;
        }
        if (s.t >= 1f) s.from = s.to;

        // Equal from and to always report weight 1, whatever t holds.
        s.last = new HairResolver.FormBlend(s.from, s.to, s.from.equals(s.to) ? 1f : s.t);
        return s.last;
    }

    /** Blend de la última frame sin avanzar el cálculo (para overlays). */
    public static HairResolver.FormBlend peek(Player player) {
        State s = STATES.get(player.getUUID());
        // The stored blend is only trusted if computed within the last 3 ticks. Otherwise the
        // settled current form is returned.
        if (s == null || s.last == null || player.tickCount - s.lastTime >= 3f)
            return HairResolver.FormBlend.settled(player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId());
        return s.last;
    }
}
