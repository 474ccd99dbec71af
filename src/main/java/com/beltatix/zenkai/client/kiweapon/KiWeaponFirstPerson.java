package com.beltatix.zenkai.client.kiweapon;

import com.beltatix.zenkai.feature.kiweapon.KiWeaponState;
import com.beltatix.zenkai.feature.race.ZenkaiFirstPersonArmHooks;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Arma de Ki en primera persona. Se dispara al RENDERIZAR EL BRAZO del jugador.
 *
 * <p>Con brazo de raza el arma llega por {@link #drawOnRaceArm}; con el modelo PAL de cuerpo entero
 * la pinta el {@link KiWeaponLayer}; en otro caso se dibuja sobre el brazo vanilla.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class KiWeaponFirstPerson {
    private KiWeaponFirstPerson() {}

    /** Qué ruta dibujó el ÚLTIMO render. */
    public static String lastPath = "ninguna";

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderArm(RenderArmEvent event) {
        Player player = event.getPlayer();
        // Without a variant for this arm nothing is drawn and lastPath keeps its previous value.
        if (KiWeaponState.variantForArm(player, event.getArm()) == null) return;

        // Cuerpo entero: lo pinta el KiWeaponLayer sobre el modelo PAL.
        if (ZenkaiFirstPersonArmHooks.palFullBodyActive(player)) {
            lastPath = "PAL cuerpo entero (KiWeaponLayer)";
            return;
        }

        PoseStack pose = event.getPoseStack();
        boolean left = event.getArm() == HumanoidArm.LEFT;
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);

        // Brazo de raza: el arma se dibuja desde drawOnRaceArm con la matriz del hueso.
        if (ZenkaiFirstPersonArmHooks.raceArmReplaced(player)) {
            lastPath = "brazo de raza (matriz del hueso)";
            return;
        }

        // Fallback: brazo VANILLA, pivotando sobre el hombro.
        lastPath = "brazo vanilla (pivote de hombro)";
        pose.pushPose();
        // Moves to the shoulder pivot: ±5 px sideways and 2 px up, in 1/16-block units.
        pose.translate((left ? 5f : -5f) / 16f, 0.125f, 0f); // pivote = coordenada del hueso del brazo en px
        // Copied before itemFrame, so drawNow gets the bare arm frame alongside the item frame.
        Matrix4f armFrame = new Matrix4f(pose.last().pose()); // frame del brazo vanilla, pre-item
        itemFrame(pose, left);
        KiWeaponVfx.drawNow(pose, event.getMultiBufferSource(), player, partial, event.getArm(), armFrame, true);
        // Restores the event's pose stack for the arm render that follows.
        pose.popPose();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        // Vacía los buffers de manos pendientes antes del HUD.
        KiWeaponVfx.flushPendingHands();
    }

    /** Frame compartido del item: rotación de sostener y desplazamiento hacia la mano. */
    static void itemFrame(PoseStack pose, boolean left) {
        // Order matters: tilt -90° on X, turn 180° on Y, then offset ±1 px, 2 px, -10 px in the
        // rotated frame.
        pose.mulPose(Axis.XP.rotationDegrees(-90f));
        pose.mulPose(Axis.YP.rotationDegrees(180f));
        pose.translate((left ? -1 : 1) / 16f, 0.125f, -0.625f);
    }

    /** Dibuja el arma sobre el BRAZO DE RAZA a partir de la matriz del hueso del brazo. */
    public static void drawOnRaceArm(Player player, HumanoidArm arm, Matrix4f bonePose,
            Matrix3f boneNormal, MultiBufferSource buffers) {
        if (KiWeaponState.variantForArm(player, arm) == null) return;

        boolean left = arm == HumanoidArm.LEFT;
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);

        // A fresh stack seeded with the bone matrices, so nothing needs popping afterwards.
        PoseStack pose = new PoseStack();
        pose.last().pose().set(bonePose);
        pose.last().normal().set(boneNormal);
        // Signs and height differ from the vanilla path. The flip below inverts X and Y, so the
        // shared itemFrame applies as in that path.
        pose.translate((left ? -5f : 5f) / 16f, 1.375f, 0f); // origen del hueso del brazo en px
        pose.scale(-1f, -1f, 1f);
        Matrix4f armFrame = new Matrix4f(pose.last().pose());
        itemFrame(pose, left);
        KiWeaponVfx.drawNow(pose, buffers, player, partial, arm, armFrame, true);
    }

    /** Logout: nada del arma ni de los trails sobrevive al mundo. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        KiWeaponState.clientClear();
        // Both are cleared so nothing carries over into the next world.
        KiWeaponTrail.clear();
    }
}
