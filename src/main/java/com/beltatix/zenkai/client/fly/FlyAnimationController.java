package com.beltatix.zenkai.client.fly;

import com.beltatix.zenkai.event.ZenkaiPalAnimations;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import net.minecraft.client.player.AbstractClientPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * Contrôleur d'animation du joueur qui ajoute l'inclinaison de vol (pitch/roll de
 * {@link FlightController}) au corps et à la tête, en troisième personne uniquement.
 */
public class FlyAnimationController extends PlayerAnimationController {

    /** Applique l'inclinaison de vol aussi en première personne — {@code false}
     *  (troisième personne uniquement). */
    private static final boolean APPLY_IN_FIRST_PERSON = false;

    public FlyAnimationController(AbstractClientPlayer player,
                                  AnimationController.AnimationStateHandler handler) {
        super(player, handler);
    }

    @Override
    public PlayerAnimBone get3DTransformRaw(@NotNull PlayerAnimBone bone) {
        // Pose de base en premier — on empile l'inclinaison dessus.
        var out = super.get3DTransformRaw(bone);
        // The vanilla swing goes onto the base pose before the tilt, so the tilt adds to it rather
        // than being overwritten.
        ZenkaiPalAnimations.applyVanillaSwing(getPlayer(), out);
        FlightController.Orientation o = FlightController.of(getPlayer().getUUID());
        float pitch = o.pitch();
        float roll = o.roll();
        // Negligible tilt leaves the pose untouched.
        if (Math.abs(pitch) < 1.0e-4f && Math.abs(roll) < 1.0e-4f) return out;
        // With the flag false, the first-person pass never gets tilt.
        if (!APPLY_IN_FIRST_PERSON && FirstPersonMode.isFirstPersonPass()) return out;
        switch (out.getName()) {
            case "body" -> {
                out.rotX += pitch;
                out.rotZ += roll;
            }
            // The head turns opposite to the body at 55% of pitch, partly cancelling the body's
            // pitch.
            case "head" -> out.rotX -= pitch * 0.55f;
            default -> {}
        }
        return out;
    }
}
