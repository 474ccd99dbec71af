package com.beltatix.zenkai.client.aura.compose;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/** Camera side of the long transformation: eye shake and FOV pull on each beat. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class TransformCameraFx {

    private TransformCameraFx() {
    }

    /**
     * Idle marker; every stop path writes it back, and start() leaves it unchanged when there is
     * no level.
     */
    private static final long NEVER = Long.MIN_VALUE;
    /**
     * At 20 ticks per second, 126 ticks is 6.3 s, and the beats at 26, 54 and 80 ticks land at
     * 1.3, 2.7 and 4.0 s.
     */
    private static final float TOTAL_TICKS = 126f; // 6.3s
    // burst beats (ticks)
    private static final float[] BEATS = {0f, 26f, 54f, 80f};
    private static final float[] BEAT_GAIN = {1.0f, 0.7f, 0.9f, 1.2f};
    private static final float SHAKE_AMP = 0.045f;
    private static final float FOV_PULL = 0.07f;
    // lift shudder starts at this tick and swells, then settles by the end
    private static final float LIFT_FROM = 42f;
    private static final float LIFT_MAX = 0.28f;

    private static long start = NEVER;

    /** Begin the shudder for the local transform, timed by the level's game time. */
    public static void start() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            start = mc.level.getGameTime();
        }
    }

    public static void cancel() {
        start = NEVER;
    }

    /** Animation clock in ticks (partial-tick aware); -1 when not running. */
    private static float elapsed(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Calling this can end the sequence: shakeOffset and onFov both go through it, and either
        // one clears start on an open screen or an overrun.
        if (start == NEVER || mc.level == null) {
            return -1f;
        }
        // never shake over open screens (menus, inventory, chat) — it makes the
        // world swim behind them; opening one ends the sequence
        if (mc.screen != null) {
            start = NEVER;
            return -1f;
        }
        // Negative when the level clock is behind start, which ends the run just as overrunning
        // TOTAL_TICKS does.
        float e = (float) (mc.level.getGameTime() - start) + partialTick;
        if (e < 0f || e >= TOTAL_TICKS) {
            start = NEVER;
            return -1f;
        }
        return e;
    }

    /**
     * Linear rise to the beat's gain over 2 ticks, then decay at 0.22 per tick: 10 ticks after the
     * peak about 0.11 of the gain is left.
     */
    private static float beat(float e, int i) {
        float x = e - BEATS[i];
        if (x < 0f) {
            return 0f;
        }
        if (x < 2f) {
            return BEAT_GAIN[i] * (x / 2f);
        }
        return BEAT_GAIN[i] * (float) Math.exp(-(x - 2f) * 0.22);
    }

    /** World-eye position offset ({x, height, z}) this frame, or null when idle. */
    public static float[] shakeOffset(float partialTick) {
        float e = elapsed(partialTick);
        if (e < 0f) {
            return null;
        }
        // The lift is a half sine over ticks 42 to 126, with a peak of 0.28 at tick 84 and back to
        // 0 at the end.
        float amp = SHAKE_AMP
                * (beat(e, 0) + beat(e, 1) + beat(e, 2) + beat(e, 3));
        // a slow lift shudder (height axis) that swells and settles after LIFT_FROM
        float lift = e < LIFT_FROM ? 0f
                : LIFT_MAX * Mth.sin(Mth.PI * (e - LIFT_FROM) / (TOTAL_TICKS - LIFT_FROM));
        // desynced axis sines = wobbly handheld, not a clean circle
        return new float[]{
                amp * Mth.sin(e * 1.71f + 2.3f) * 0.4f,
                amp * Mth.sin(e * 3.13f + 0.9f) * 0.8f + lift,
                amp * Mth.sin(e * 2.27f)
        };
    }

    /** Nudge the FOV modifier inward on each burst beat (feels like a punch). */
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent e) {
        // Partial tick 0, so the FOV pull moves in whole-tick steps.
        float el = elapsed(0f);
        if (el < 0f) {
            return;
        }
        // Max, not sum, so overlapping beats don't stack; the strongest beat (gain 1.2) scales the
        // modifier by 0.916.
        float pull = FOV_PULL * Math.max(
                Math.max(beat(el, 0), beat(el, 1)),
                Math.max(beat(el, 2), beat(el, 3)));
        e.setNewFovModifier(e.getNewFovModifier() * (1.0f - pull));
    }
}
