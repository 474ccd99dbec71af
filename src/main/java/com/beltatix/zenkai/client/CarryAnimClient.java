/*
 * Keeps a carry animation in step with the carried-body data attachment for every loaded player,
 * and draws the local player's carried body in first person. Each client tick compares two facts
 * for each player: whether the attachment holds a body, and whether the carry layer is playing the
 * carry clip. It starts or stops the clip only when these differ. The after-entities render pass
 * places the body relative to the carrier's interpolated position, body yaw and scale. It uses
 * body models that are baked on first use and then kept.
 */
package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.render_and_model_entities.entity.PlayerBodyRenderer;
import com.beltatix.zenkai.event.ZenkaiPalLayers;
import com.beltatix.zenkai.feature.player.death.CarriedBody;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.math.Axis;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Cliente del portador: mientras un jugador carga un cuerpo, su avatar adopta la
 * animación de cargar (canal CARRY_LAYER) y, en primera persona, el cuerpo cargado se
 * dibuja delante del propio portador.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class CarryAnimClient {

    private CarryAnimClient() {
    }

    /**
     * Compared against the layer's current clip to tell whether the carry animation is already
     * running.
     */
    private static final net.minecraft.resources.ResourceLocation CLIP =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("zenkai", "zenkai.carry_body");

    /** Modelos del cuerpo cargado, horneados al primer uso. */
    private static PlayerBodyRenderer.Models models;

    /** Play/stop del canal de carga según el estado del adjunto (al ritmo del tick). */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        for (AbstractClientPlayer p : mc.level.players()) {
            var c = (PlayerAnimationController) PlayerAnimationAccess
                    .getPlayerAnimationLayer(p, ZenkaiPalLayers.CARRY_LAYER);
            // Players without this animation layer are skipped.
            if (c == null) {
                continue;
            }
            boolean carrying = !p.getData(ZenkaiDataAttachments.CARRIED_BODY.get()).isNone();
            boolean playing = CLIP.equals(ZenkaiTransitions.currentClip(c));
            // Calls happen only when the state changes, so the clip is not restarted every tick;
            // start and stop both pass the same value, 5.
            if (carrying && !playing) {
                ZenkaiTransitions.play(c, CLIP, 5);
            } else if (!carrying && playing) {
                ZenkaiTransitions.stop(c, 5);
            }
        }
    }

    /** Cuerpo cargado visto en primera persona por el propio portador. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        // Solo en primera persona.
        if (!mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        CarriedBody c = mc.player.getData(ZenkaiDataAttachments.CARRIED_BODY.get());
        if (c.isNone()) {
            return;
        }
        // Baked once from the entity model set and kept for every later frame.
        if (models == null) {
            models = PlayerBodyRenderer.Models.bake(mc.getEntityModels());
        }
        Camera cam = e.getCamera();
        LocalPlayer pl = mc.player;
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        com.mojang.blaze3d.vertex.PoseStack ps = e.getPoseStack();
        ps.pushPose();
        // Interpolating with the partial tick keeps the body in step with the smoothly moving
        // camera instead of jumping each tick.
        ps.translate(
                Mth.lerp(pt, pl.xOld, pl.getX()) - cam.getPosition().x,
                Mth.lerp(pt, pl.yOld, pl.getY()) - cam.getPosition().y,
                Mth.lerp(pt, pl.zOld, pl.getZ()) - cam.getPosition().z);
        ps.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(pt, pl.yBodyRotO, pl.yBodyRot)));
        // Scaling by the carrier's size makes the following offsets grow and shrink with the
        // carrier.
        float body = PlayerBodyRenderer.PLAYER_SCALE * pl.getScale();
        ps.scale(body, body, body);
        // posición del cuerpo cargado respecto al portador
        ps.translate(0.0, 1.05, -0.78);
        // The quarter turn lays the body across the front of the carrier.
        ps.mulPose(Axis.YP.rotationDegrees(90f));
        // el cuerpo se dibuja en su escala, relativa a la del portador
        float ratio = c.scale() / Math.max(0.1f, pl.getScale());
        ps.scale(ratio, ratio, ratio);
        ps.translate(0.0, 0.0, 0.84);
        net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers =
                mc.renderBuffers().bufferSource();
        // Light is sampled at the camera's block, since the body is drawn right in front of the
        // viewer.
        int light = net.minecraft.client.renderer.LevelRenderer.getLightColor(
                mc.level, net.minecraft.core.BlockPos.containing(cam.getPosition()));
        PlayerBodyRenderer.drawLying(ps, buffers, light,
                PlayerBodyRenderer.skinOf(c.owner(), c.ownerName(), c.skin()),
                models, c.gear(), mc.player);
        // Flushes the buffers while this stage's pose stack still applies.
        buffers.endBatch();
        ps.popPose();
    }
}
