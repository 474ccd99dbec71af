package com.beltatix.zenkai.client.fly;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Mode croisière côté client : tant qu'il est actif, {@link FlightMovement}
 * pousse le joueur vers l'avant comme si la touche avant était maintenue.
 *
 * <p>Deux façons d'arrêter la croisière depuis {@link #tickKeepActive} :
 * <ul>
 *   <li>Appui sur S (marche arrière).</li>
 *   <li>Collision horizontale (mur devant).</li>
 * </ul>
 *
 * <p>État volatil (jamais persisté).
 */
public final class FlightCruise {

    private FlightCruise() {}

    /** Seuil de détection d'un appui physique arrière sur la touche S. */
    private static final double CANCEL_BACK_INPUT = -0.1;

    /**
     * Static state for the single local player; FlightMovement.tick resets it on every tick the
     * player is not flying.
     */
    private static boolean active = false;

    /** {@code true} pendant une croisière active. */
    public static boolean isActive() { return active; }

    /** Reset à l'état OFF, sans feedback. */
    public static void reset() { active = false; }

    /**
     * Active la croisière. Affiche un feedback action-bar.
     */
    public static void start(LocalPlayer p) {
        // Sets active and shows the message even when already active, unlike stop.
        active = true;
        p.displayClientMessage(
                Component.translatable("messages.zenkai.fly_cruise.on")
                        .withStyle(ChatFormatting.AQUA), true);
    }

    /** Désactive la croisière + feedback action-bar. No-op si déjà off. */
    public static void stop(LocalPlayer p) {
        if (!active) return;
        active = false;
        p.displayClientMessage(
                Component.translatable("messages.zenkai.fly_cruise.off")
                        .withStyle(ChatFormatting.GRAY), true);
    }

    /**
     * Hook appelé chaque tick côté client par
     * {@link FlightMovement#tick(LocalPlayer, boolean)}.
     *
     * <p>Annulation :
     * <ol>
     *   <li><b>Backward input</b> — S enfoncé → stop</li>
     *   <li><b>Collision horizontale</b> — tombe sur un mur</li>
     * </ol>
     * Retourne {@code true} tant que la croisière reste active, {@code false}
     * si elle est inactive ou vient d'être coupée.
     */
    public static boolean tickKeepActive(LocalPlayer p) {
        if (!active) return false;
        // The -0.1 threshold needs the back key actually pressed, so a zero forward impulse never
        // cancels. Cancelling goes through stop, so the off message is shown once.
        if (p.input.forwardImpulse < CANCEL_BACK_INPUT || p.horizontalCollision) {
            stop(p);
            return false;
        }
        return true;
    }

}
