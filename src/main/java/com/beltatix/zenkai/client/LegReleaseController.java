package com.beltatix.zenkai.client;

import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * Controlador que suelta las piernas ({@code left_leg}/{@code right_leg}) de la animación: al
 * caminar o volar interpola la transformación de las piernas desde la de la animación hacia los
 * valores que el hueso traía antes de este controlador.
 */
public class LegReleaseController extends PlayerAnimationController {

    /** Velocidad de marcha desde la que empieza a soltar, y desde la que suelta del todo. */
    private static final float START = 0.06f, FULL = 0.30f;

    public LegReleaseController(AbstractClientPlayer player, AnimationController.AnimationStateHandler handler) {
        super(player, handler);
    }

    @Override
    public PlayerAnimBone get3DTransformRaw(@NotNull PlayerAnimBone bone) {
        String name = bone.getName();
        // Every other bone keeps the animation unchanged.
        if (!"right_leg".equals(name) && !"left_leg".equals(name)) {
            return super.get3DTransformRaw(bone);
        }
        float k = release();
        // At k = 0 the result equals plain animation, so nothing is captured.
        if (k <= 0f) {
            return super.get3DTransformRaw(bone);
        }
        // valores previos a la animación de este controlador
        float rx = bone.rotX, ry = bone.rotY, rz = bone.rotZ;
        float px = bone.positionX, py = bone.positionY, pz = bone.positionZ;
        bone = super.get3DTransformRaw(bone);
        // At k = 1 the pre-animation values are restored exactly; at 0.5 the result lands halfway.
        bone.rotX = Mth.lerp(k, bone.rotX, rx);
        bone.rotY = Mth.lerp(k, bone.rotY, ry);
        bone.rotZ = Mth.lerp(k, bone.rotZ, rz);
        bone.positionX = Mth.lerp(k, bone.positionX, px);
        bone.positionY = Mth.lerp(k, bone.positionY, py);
        bone.positionZ = Mth.lerp(k, bone.positionZ, pz);
        return bone;
    }

    /**
     * 0 = piernas de la animación; 1 = piernas sin la animación. Volando siempre 1; si no,
     * transiciona suave según la velocidad de marcha.
     */
    private float release() {
        if (ClientZenkaiPalTick.flyPoseOf(getPlayer().getUUID()).flying()) return 1f;
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        float speed = getPlayer().walkAnimation.speed(partial);
        // Example: speed 0.18 gives (0.12 / 0.24) = 0.5, and smoothstep keeps it at 0.5. Speeds ≤
        // 0.06 give 0, and speeds ≥ 0.30 give 1.
        float k = Mth.clamp((speed - START) / (FULL - START), 0f, 1f);
        return k * k * (3f - 2f * k); // smoothstep
    }
}
