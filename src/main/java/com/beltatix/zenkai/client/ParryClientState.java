package com.beltatix.zenkai.client;

import net.minecraft.client.Minecraft;

/**
 * Espejo en cliente del cooldown de parry.
 *
 * Usamos GAME TICKS (no milis): los ticks restantes se anclan al {@code Level.getGameTime()}
 * local, asi que si el reloj de juego no avanza, el cooldown tampoco.
 */
public final class ParryClientState {

    private ParryClientState() {}

    /** Game-time absoluto en el que el cooldown se cumple. 0 = listo. */
    private static long readyAt = 0L;

    public static void onCooldown(int ticksRemaining) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return; // sin world no hay reloj de juego que anclar
        // Example: game time 1000 and 40 ticks give readyAt = 1040.
        readyAt = ticksRemaining <= 0 ? 0L : mc.level.getGameTime() + ticksRemaining;
    }

    /** Ticks restantes ahora mismo. 0 = listo. Recalcula contra {@code level.getGameTime()}. */
    public static int cooldownTicks() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || readyAt == 0L) return 0;
        long left = readyAt - mc.level.getGameTime();
        // Reset to 0 so later calls stop at the cheap check.
        if (left <= 0L) { readyAt = 0L; return 0; }
        return (int) left;
    }

    /** Limpia el estado del cooldown. */
    public static void clear() { readyAt = 0L; }
}
