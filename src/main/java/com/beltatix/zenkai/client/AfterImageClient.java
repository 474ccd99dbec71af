/*
 * Draws fading, translucent copies of player bodies on the client. Every world render of a player
 * stores that player's six base part poses under their UUID. spawn turns the stored pose, the
 * current position, the body yaw and the aura colour into a ghost, and queues two later echoes.
 * The client tick expires old ghosts and turns due echoes into ghosts. The after-entities render
 * pass draws every live ghost with the local player's renderer model, tinted and fading, then
 * restores that model's part visibility. Leaving the level clears all three collections.
 */
package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.overlay.hud.ModernStatsHud;
import com.beltatix.zenkai.client.render_and_model_entities.entity.PlayerBodyRenderer;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Estela translúcida: fantasmas tenues de la silueta del jugador que se desvanecen.
 * Cliente puro; renderiza el modelo base con la última pose guardada en
 * {@link #onRenderPlayerPost}. {@link #spawn} crea un fantasma inmediato y programa ecos
 * escalonados.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AfterImageClient {

    private AfterImageClient() {
    }

    /**
     * Tick offsets after a spawn at which echo ghosts appear: a spawn at tick 100 queues echoes at
     * 102 and 104, giving three ghosts in all.
     */
    private static final int[] ECHO_DELAYS = {2, 4};
    /**
     * Ghost lifetime in game ticks: onClientTick drops a ghost once now - startTick reaches 14,
     * which is also the age at which the render fade reaches zero.
     */
    private static final int LIFE = 14;
    /**
     * Opacity at age zero: alpha is START_ALPHA * fade * fade * 255, so a new ghost starts at 140
     * of 255.
     */
    private static final float START_ALPHA = 0.55f;
    /**
     * Plain white texture, so the ghost's colour comes entirely from the ARGB tint passed to
     * renderToBuffer.
     */
    private static final ResourceLocation WHITE =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    /**
     * PartPose snapshots taken with storePose, so the same part angles and offsets can be
     * reapplied later with loadPose.
     */
    private record Pose(net.minecraft.client.model.geom.PartPose head, net.minecraft.client.model.geom.PartPose body,
                        net.minecraft.client.model.geom.PartPose rightArm, net.minecraft.client.model.geom.PartPose leftArm,
                        net.minecraft.client.model.geom.PartPose rightLeg, net.minecraft.client.model.geom.PartPose leftLeg) {
    }

    /**
     * Position, yaw, pose and colour are frozen at creation; only owner is looked up again, and
     * only for the race layers.
     */
    private record Ghost(UUID owner, Vec3 pos, float bodyYaw, Pose pose, int rgb, long startTick) {
    }

    /**
     * Latest pose per player UUID, overwritten on every world render of that player; ghosts can
     * only be made for players that have been rendered at least once.
     */
    private static final Map<UUID, Pose> LAST_POSE = new HashMap<>();
    private static final List<Ghost> GHOSTS = new ArrayList<>();
    /** Ecos tardíos pendientes: jugador + tick en que brotan. */
    private record PendingEcho(UUID owner, long atTick) {}
    /**
     * Every pending echo is checked on each tick, so the order of this list does not matter.
     */
    private static final List<PendingEcho> ECHOES = new ArrayList<>();

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post e) {
        // Skips renders flagged as the HUD portrait, so only world renders supply poses.
        if (ModernStatsHud.renderingPortrait) {
            return; // el retrato no debe alimentar LAST_POSE
        }
        // The model is read after rendering, so its parts still hold the pose that was set up for
        // this player in this frame.
        PlayerModel<AbstractClientPlayer> m = e.getRenderer().getModel();
        LAST_POSE.put(e.getEntity().getUUID(), new Pose(
                m.head.storePose(), m.body.storePose(),
                m.rightArm.storePose(), m.leftArm.storePose(),
                m.rightLeg.storePose(), m.leftLeg.storePose()));
    }

    /** Un jugador cliente invisible cuenta como hecho vanish. */
    public static boolean isVanished(Entity e) {
        return e instanceof AbstractClientPlayer p && p.isInvisible();
    }

    public static void spawn(AbstractClientPlayer p) {
        // Without a level, nothing happens and no echoes are queued.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        long now = mc.level.getGameTime();
        // The echoes keep only the UUID and look the player up when they are due, so they use the
        // player's position at that later tick and trail behind a moving player.
        addGhost(p, now);
        for (int d : ECHO_DELAYS) {
            ECHOES.add(new PendingEcho(p.getUUID(), now + d));
        }
    }

    /** Crea un fantasma del jugador con su pose/posición/color AHORA. */
    private static void addGhost(AbstractClientPlayer p, long now) {
        // With no stored pose, no ghost is made; this also applies to echoes whose owner has not
        // been rendered.
        Pose pose = LAST_POSE.get(p.getUUID());
        if (pose == null) {
            return;
        }
        GHOSTS.add(new Ghost(p.getUUID(), p.position(), p.yBodyRot, pose,
                AuraColors.resolve(p), now));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            GHOSTS.clear();
            ECHOES.clear();
            LAST_POSE.clear();
            return;
        }
        long now = mc.level.getGameTime();
        // With LIFE at 14, a ghost started at tick 100 is removed at tick 114.
        GHOSTS.removeIf(g -> now - g.startTick() >= LIFE);
        // Ecos que ya les toca brotar (si el jugador sigue cargado).
        Iterator<PendingEcho> it = ECHOES.iterator();
        while (it.hasNext()) {
            PendingEcho pe = it.next();
            if (now < pe.atTick()) {
                continue;
            }
            // The echo is removed before its owner is looked up, so an echo whose owner is not
            // loaded is dropped rather than retried.
            it.remove();
            if (mc.level.getPlayerByUUID(pe.owner()) instanceof AbstractClientPlayer p) {
                addGhost(p, now);
            }
        }
    }

    /**
     * Capas de raza del fantasma, tintadas con el mismo color que el modelo y con la
     * pose congelada.
     */
    private static void renderGhostAttachments(PlayerRenderer pr, Ghost g, PoseStack pose,
                                               MultiBufferSource.BufferSource buffers,
                                               int argb, float pt, Minecraft mc) {
        // The layers need a live player entity; if the owner is gone, only the tinted base model
        // shows.
        if (!(mc.level.getPlayerByUUID(g.owner()) instanceof AbstractClientPlayer owner)) {
            return;
        }
        java.util.List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>>
                layers = com.beltatix.zenkai.feature.race.RaceSkinRenderHooks.ghostLayers(pr);
        if (layers.isEmpty()) {
            return;
        }
        // The tint is handed to the armour layer through this static field; the finally block
        // resets it to 0 so later normal renders are not tinted, even if a layer throws.
        com.beltatix.zenkai.feature.race.layer.GeoLayerArmorRenderer.ghostArgb = argb;
        try {
            for (RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer : layers) {
                // Limb swing and head angles are passed as zero at full brightness; the parts keep
                // the ghost's pose loaded just before this call.
                layer.render(pose, buffers, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT,
                        owner, 0f, 0f, pt, owner.tickCount + pt, 0f, 0f);
            }
        } catch (RuntimeException ignored) {
            // best-effort: si una capa falla, el modelo tintado ya se pintó
        } finally {
            com.beltatix.zenkai.feature.race.layer.GeoLayerArmorRenderer.ghostArgb = 0;
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        // Returning early avoids toggling the model's visibility when there is nothing to draw.
        if (GHOSTS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        // Every ghost, including those of other players, is drawn with the local player's
        // renderer, its model and its layer set.
        if (!(mc.getEntityRenderDispatcher().getRenderer(mc.player) instanceof PlayerRenderer pr)) {
            return;
        }
        PlayerModel<AbstractClientPlayer> model = pr.getModel();
        Vec3 cam = e.getCamera().getPosition();
        PoseStack pose = e.getPoseStack();
        // Adding the partial tick to the age makes the fade smooth between ticks.
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        long now = mc.level.getGameTime();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType rt = RenderType.entityTranslucentEmissive(WHITE);
        // Renderizar SOLO las 6 partes base: las capas externas (gorro/chaqueta/mangas/
        // pantalones) quedan ocultas en la estela.
        model.setAllVisible(false);
        model.head.visible = true;
        model.body.visible = true;
        model.rightArm.visible = true;
        model.leftArm.visible = true;
        model.rightLeg.visible = true;
        model.leftLeg.visible = true;
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        for (Ghost g : GHOSTS) {
            // En primera persona la cámara está dentro del propio fantasma; no se pinta.
            if (firstPerson && g.owner().equals(mc.player.getUUID())) {
                continue;
            }
            // At age 7, fade is 0.5 and a = 0.55 * 0.25 * 255 = 35. At age 12, fade is about 0.143
            // and a is 2, so the ghost is skipped before it would vanish anyway.
            float age = (now - g.startTick()) + pt;
            float fade = 1f - Math.min(1f, age / LIFE);
            int a = (int) (START_ALPHA * fade * fade * 255f);
            if (a <= 2) {
                continue;
            }
            // The alpha goes in the top byte and the 24-bit aura colour in the rest.
            int argb = (a << 24) | (g.rgb() & 0x00FFFFFF);
            // Each ghost loads its own frozen pose, overwriting whatever the model held before.
            model.head.loadPose(g.pose().head());
            model.body.loadPose(g.pose().body());
            model.rightArm.loadPose(g.pose().rightArm());
            model.leftArm.loadPose(g.pose().leftArm());
            model.rightLeg.loadPose(g.pose().rightLeg());
            model.leftLeg.loadPose(g.pose().leftLeg());
            pose.pushPose();
            // The stage pose stack is relative to the camera, so the world position is offset by
            // the camera position.
            pose.translate(g.pos().x - cam.x, g.pos().y - cam.y, g.pos().z - cam.z);
            // These transforms mirror the yaw turn, flip, scale and -1.501 lift that a living
            // entity renderer applies before drawing its model, so the ghost lines up with where
            // the body stood.
            pose.mulPose(Axis.YP.rotationDegrees(180f - g.bodyYaw()));
            pose.scale(-1f, -1f, 1f);
            pose.scale(PlayerBodyRenderer.PLAYER_SCALE, PlayerBodyRenderer.PLAYER_SCALE, PlayerBodyRenderer.PLAYER_SCALE);
            pose.translate(0f, -1.501f, 0f);
            // Packed full-bright light, so ghosts ignore the surrounding lighting.
            VertexConsumer vc = buffers.getBuffer(rt);
            model.renderToBuffer(pose, vc, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, argb);
            // Capas de raza del fantasma con la misma pose y tinte.
            renderGhostAttachments(pr, g, pose, buffers, argb, pt, mc);
            pose.popPose();
        }
        // Restaurar todas las partes: el modelo es compartido con el render normal del jugador.
        model.setAllVisible(true);
        // Flushes the ghost batch within this stage, after the model's visibility has been
        // restored.
        buffers.endBatch(rt);
    }
}
