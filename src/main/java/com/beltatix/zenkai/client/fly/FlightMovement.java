package com.beltatix.zenkai.client.fly;

import com.beltatix.zenkai.client.action.ActionStateClient;
import com.beltatix.zenkai.feature.action.ActionState;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Applique la physique de vol côté client quand l'état de vol est actif. On remplace
 * {@code deltaMovement} par un contrôleur de vélocité directe afin que la direction de la
 * caméra pilote le vecteur de vol en trois dimensions.
 */
public final class FlightMovement {

    private FlightMovement() {}

    /** En dessous de cette entrée, les axes sont considérés comme relâchés. */
    private static final float INPUT_DEADZONE = 0.10f;

    /** Lerp exponentielle décélérant la vélocité horizontale vers l'arrêt quand aucune
     *  entrée horizontale n'est donnée. Haut = arrêt franc ; plus bas = finition plus douce. */
    private static final double BRAKE_LERP = 0.6;

    /** Carré de la vitesse horizontale sous lequel la vélocité est mise à zéro.
     *  Correspond à 0,02 bloc/tick. */
    private static final double BRAKE_STOP_SPEED_SQ = 0.0004;

    // ==========================================================
    // Vol — constantes de réglage
    // ==========================================================

    /** Vélocité cible à la vitesse de base : {@code flyingSpeed × TERMINAL_FACTOR}. */
    private static final double TERMINAL_FACTOR = 10.1;

    /** Facteur d'amortissement horizontal ; la vélocité écrite est divisée par cette
     *  constante pour compenser l'amortissement appliqué après le tick. */
    static final double AIR_FRICTION = 0.91;

    /** Facteur d'amortissement vertical pendant le vol. Le Y écrit est divisé par cette
     *  constante pour compenser l'amortissement appliqué après le tick. */
    static final double FLY_VERTICAL_DAMP = 0.6;

    /** Vitesse de l'interpolation linéaire qui garde le mouvement fluide lors des
     *  changements de direction. */
    private static final double STEER_LERP = 0.3;

    /** Avance dans la direction de la caméra (ou à l'opposé en marche arrière). */
    public static void tick(LocalPlayer p, boolean flying) {
        // Reset is done without feedback, so leaving flight never shows the cruise-off message.
        if (!flying) {
            // Hors vol, la croisière ne doit jamais rester active.
            FlightCruise.reset();
            return;
        }
        // Pendant DIVE ou EVADE la technique contrôle la trajectoire ; on n'écrase pas
        // sa vélocité.
        ActionState action = ActionStateClient.local();
        // Payload is compared with enum ordinals, so reordering PhysicalTechnique constants
        // changes which techniques skip this controller.
        if (action.physBusy()
                && (action.payload() == PhysicalTechnique.DIVE.ordinal()
                    || action.payload() == PhysicalTechnique.EVADE.ordinal())) {
            return;
        }
        // Croisière — vérifie d'abord l'annulation (S / collision), puis force l'avance.
        boolean cruising = FlightCruise.tickKeepActive(p);
        // Space ou Shift maintenu : montée/descente manuelle.
        boolean manualVertical = p.input.jumping || p.input.shiftKeyDown;
        // Cancellation has already run, so pressing back ends cruise, and on that same tick the
        // player flies backward on the real input.
        float fwd = cruising ? 1.0f : p.input.forwardImpulse;
        if (!cruising) {
            // Aucune entrée avant/latérale → freinage horizontal.
            boolean noHorizontalInput = Math.abs(p.input.forwardImpulse) < INPUT_DEADZONE
                    && Math.abs(p.input.leftImpulse) < INPUT_DEADZONE;
            if (noHorizontalInput) { brake(p); return; }
            // Seulement du latéral → on laisse le mouvement par défaut.
            if (Math.abs(fwd) < INPUT_DEADZONE) return;
            // Montée/descente manuelle → on ne touche pas à deltaMovement.
            if (manualVertical) return;
        }

        // Example: the default flying speed of 0.05 gives a target of 0.505 blocks/tick, doubled
        // to 1.01 when sprinting.
        double accel = p.getAbilities().getFlyingSpeed() * (p.isSprinting() ? 2.0 : 1.0);
        double speed = accel * TERMINAL_FACTOR;

        // Direction caméra-avant vs caméra-arrière.
        double sign = Math.signum(fwd);
        // sign is -1 when moving backward, which flips the whole camera vector, vertical part
        // included.
        Vec3 look = p.getLookAngle().scale(speed * sign);

        // Poussée horizontale relative au yaw, retranchée de la vélocité écrite
        // (nulle en croisière).
        double yawRad = Math.toRadians(p.getYRot());
        double pushX = cruising ? 0 : -Math.sin(yawRad) * accel * sign;
        double pushZ = cruising ? 0 : Math.cos(yawRad) * accel * sign;

        Vec3 d = p.getDeltaMovement();
        // Each tick closes 30% of the gap. Example: a component going from rest toward 0.505 moves
        // through 0.15, 0.26, then 0.33.
        double nextX = Mth.lerp(STEER_LERP, d.x, look.x);
        double nextY = Mth.lerp(STEER_LERP, d.y, look.y);
        double nextZ = Mth.lerp(STEER_LERP, d.z, look.z);

        // En croisière avec Space/Shift, on préserve la vélocité Y actuelle pour que la
        // montée/descente manuelle reste possible.
        double outY = (cruising && manualVertical) ? d.y : nextY / FLY_VERTICAL_DAMP;
        // Dividing pre-compensates the later damping: a nextY of 0.3 is written as 0.5, and 0.6
        // damping brings it back to 0.3.
        p.setDeltaMovement(
                nextX / AIR_FRICTION - pushX,
                outY,
                nextZ / AIR_FRICTION - pushZ);
    }

    /** Freine la vélocité horizontale vers l'arrêt à chaque tick, avec remise à zéro
     *  une fois sous le seuil. Le Y est conservé. */
    private static void brake(LocalPlayer p) {
        Vec3 d = p.getDeltaMovement();
        // 0.0004 is 0.02 blocks/tick squared. Below it, velocity snaps to zero, written only if it
        // is not already zero.
        if (d.x * d.x + d.z * d.z < BRAKE_STOP_SPEED_SQ) {
            if (d.x != 0 || d.z != 0) p.setDeltaMovement(0, d.y, 0);
            return;
        }
        // Keeps 40% per tick. Example: 0.5 goes to 0.2, 0.08, 0.032, then 0.0128, and then snaps
        // to zero.
        p.setDeltaMovement(Mth.lerp(BRAKE_LERP, d.x, 0), d.y, Mth.lerp(BRAKE_LERP, d.z, 0));
    }
}
