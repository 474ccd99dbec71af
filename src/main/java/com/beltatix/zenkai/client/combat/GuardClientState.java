package com.beltatix.zenkai.client.combat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Client copy of the local player's guard HP, pushed by the server.
 * {@code fraction() < 0} means "nothing to show".
 */
public final class GuardClientState {
    private GuardClientState() {}

    private static volatile float current = -1f; // < 0 -> not shown
    private static volatile float max = 0f;
    // Game time of the last update, for the short tail after the guard is full again.
    private static volatile long lastUpdate = -100_000L;
    /** Game time until which the guard counts as broken. */
    private static volatile long brokenUntil = 0L;

    public static void accept(float cur, float mx, int brokenTicks) {
        current = cur;
        max = mx;
        ClientLevel level = Minecraft.getInstance().level;
        // With no level the timestamps fall back to 0.
        long now = level == null ? 0L : level.getGameTime();
        lastUpdate = now;
        // A negative brokenTicks leaves the current broken window untouched.
        if (brokenTicks >= 0) brokenUntil = now + brokenTicks; // negative = no break update
    }

    public static boolean broken() {
        ClientLevel level = Minecraft.getInstance().level;
        return level != null && brokenUntil > level.getGameTime();
    }

    /** 0..1 fill fraction of the local guard's current HP, or -1 while nothing should render.
     *  Clamped, since this is pure display. */
    public static float fraction() {
        // A max of 0 or less also rules out dividing by zero.
        if (max <= 0f || current < 0f) return -1f;
        return Math.max(0f, Math.min(1f, current / max));
    }

    /**
     * Whether the guard bar should draw: hidden with nothing to show, shown while below max,
     * and at full guard only for a short while after the last update.
     */
    public static boolean visible() {
        float f = fraction();
        if (f < 0f) return false;
        if (f < 1f) return true;
        ClientLevel level = Minecraft.getInstance().level;
        // A full guard stays visible for 10 ticks after the last update, then hides.
        return level != null && level.getGameTime() - lastUpdate < 10;
    }

    /** Clears the guard state. */
    public static void reset() {
        // lastUpdate is kept; with current < 0 the bar is hidden regardless.
        current = -1f;
        max = 0f;
        brokenUntil = 0L;
    }
}
