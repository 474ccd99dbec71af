package com.beltatix.zenkai.client;

import com.zigythebird.playeranim.animation.PlayerAnimationController;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Cambios de clip en una capa de animación con fundido: entrar, salir y cuál suena. */
public final class ZenkaiTransitions {

    private ZenkaiTransitions() {}

    /** El clip que suena en la capa, o null si ninguno. */
    public static @Nullable ResourceLocation currentClip(PlayerAnimationController c) {
        return c.getCurrentAnimationId();
    }

    /** Pone {@code clip} en la capa, fundiéndose desde la pose actual en {@code fadeTicks}. */
    public static void play(PlayerAnimationController c, ResourceLocation clip, int fadeTicks) {
        c.triggerAnimation(clip, Math.max(0, fadeTicks));
    }

    /** Quita el clip de la capa, volviendo a la pose de debajo en {@code fadeTicks}. */
    public static void stop(PlayerAnimationController c, int fadeTicks) {
        if (c.getCurrentAnimationId() != null) c.stopTriggeredAnimation(Math.max(0, fadeTicks));
    }
}
