package com.beltatix.zenkai.event;

import com.beltatix.zenkai.client.ZenkaiTransitions;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Animaciones del jugador en el cliente. Cada llamada deja constancia de la animación en curso
 * por entidad ({@link #current}) y pone su clip en la capa de clips sueltos
 * ({@link ZenkaiPalLayers#ONE_SHOT_LAYER}): {@code zenkai:zenkai.<nombre>_<variante>}, o
 * {@code zenkai:zenkai.rage_scene/<pose>} la escena de despertar. Sin el clip la capa no posa nada.
 */
public final class ZenkaiPalAnimations {
    private ZenkaiPalAnimations() {}

    /** Animación en curso: nombre, variante, si es una escena que dura hasta pararla y el tick en que empezó. */
    public record Playing(String name, int variant, boolean held, long start) {}

    /** Lo que dura una animación suelta (golpe, dash, parry, esquiva), en ticks. */
    private static final int ONE_SHOT_TICKS = 20;

    /** Ticks del fundido al entrar o salir un clip de la capa. */
    private static final int FADE_TICKS = 2;

    private static final Map<Integer, Playing> CURRENT = new ConcurrentHashMap<>();

    /** La animación en curso, o null si no hay ninguna o la suelta ya terminó. */
    public static Playing current(Player p) {
        Playing playing = CURRENT.get(p.getId());
        if (playing == null || playing.held() || p.level().getGameTime() - playing.start() < ONE_SHOT_TICKS) return playing;
        CURRENT.remove(p.getId(), playing);
        return null;
    }

    /** La capa de clips sueltos del jugador, o null si no es un jugador del cliente o la capa no está registrada. */
    public static PlayerAnimationController layer(Player p) {
        return p instanceof AbstractClientPlayer cp
                && PlayerAnimationAccess.getPlayerAnimationLayer(cp, ZenkaiPalLayers.ONE_SHOT_LAYER) instanceof PlayerAnimationController c ? c : null;
    }

    private static void play(Player p, String name, int variant, boolean held) {
        if (p != null) CURRENT.put(p.getId(), new Playing(name, variant, held, p.level().getGameTime()));
        PlayerAnimationController c = layer(p);
        if (c != null) ZenkaiTransitions.play(c, ResourceLocation.fromNamespaceAndPath("zenkai", "zenkai." + name + (held ? "" : "_" + variant)), FADE_TICKS);
    }

    public static void playBasicStrike(Player p, int variant) { play(p, "basic_strike", variant, false); }

    /** {@code dir}: dirección del dash; {@code step}: paso corto en vez de dash largo. */
    public static void playDash(Player p, int dir, boolean step) { play(p, step ? "step" : "dash", dir, false); }

    public static void playParry(Player p) { play(p, "parry", 0, false); }

    public static void playUiDodge(Player p, int variant) { play(p, "ui_dodge", variant, false); }

    /** La pose de la escena de despertar se mantiene hasta {@link #stopRageScene}. */
    public static void playRageScene(Player p, String pose) { play(p, "rage_scene/" + pose, 0, true); }

    /**
     * Suma el golpe de brazo vanilla sobre la pose de la animación: el cuerpo gira un poco y el
     * brazo principal baja en arco, como el modelo vanilla al atacar.
     */
    public static void applyVanillaSwing(Player p, com.zigythebird.playeranimcore.bones.PlayerAnimBone bone) {
        float t = p.getAttackAnim(net.minecraft.client.Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false));
        if (t <= 0f) return;
        float bodyYaw = (float) Math.sin(Math.sqrt(t) * Math.PI * 2) * 0.2f;
        boolean right = p.getMainArm() == net.minecraft.world.entity.HumanoidArm.RIGHT;
        String arm = right ? "right_arm" : "left_arm";
        if (bone.getName().equals("body")) {
            bone.rotY += right ? bodyYaw : -bodyYaw;
        } else if (bone.getName().equals(arm)) {
            float e = 1f - t;
            e = 1f - e * e * e * e;
            bone.rotX -= (float) Math.sin(e * Math.PI) * 1.2f + (float) Math.sin(t * Math.PI) * 0.5f;
            bone.rotY += (right ? bodyYaw : -bodyYaw) * 2f;
            bone.rotZ += (float) Math.sin(t * Math.PI) * -0.4f;
        }
    }

    public static void stopRageScene(Player p) {
        if (p != null) CURRENT.computeIfPresent(p.getId(), (k, v) -> v.held() ? null : v);
        PlayerAnimationController c = layer(p);
        if (c != null && c.getCurrentAnimationId() != null && c.getCurrentAnimationId().getPath().startsWith("zenkai.rage_scene/"))
            ZenkaiTransitions.stop(c, FADE_TICKS);
    }
}
