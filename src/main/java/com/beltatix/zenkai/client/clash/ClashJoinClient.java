package com.beltatix.zenkai.client.clash;

import com.beltatix.zenkai.feature.technique.clash.ClashJoinPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Client side of joining a clash by pointing at a participant and pressing
 * the use key.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ClashJoinClient {
    private ClashJoinClient() {
    }

    private static final net.minecraft.resources.ResourceLocation TEX =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "zenkai", "textures/gui/hud/clash_hud.png");
    // Hand sprite cell in the 256x64 HUD atlas.
    private static final int U_HAND = 184;
    private static final int V_HAND = 0;
    private static final int HAND = 16;
    /** Crosshair pick reach for the join target. */
    private static final double PICK_RANGE = 16.0;
    /**
     * Radius around the aimed entity's block in which the orbs are searched.
     */
    private static final double ORB_SEARCH = 48.0;

    /** Which joinable fighter the crosshair is on (entity id), else -1. */
    private static int target = -1;
    /**
     * Every nearby joinable fighter, refreshed per client tick and keyed
     * entity id -> "within joinRange right now" (far ones render dim, the
     * aimed one larger).
     */
    private static final java.util.Map<Integer, Boolean> JOINABLE = new java.util.HashMap<>();
    /** Render radius for joinable markers. */
    private static final double SHOW_RANGE = 24.0;

    @SubscribeEvent
    public static void onClientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        // The target is computed before the markers. Both are rebuilt every tick, so a stale id
        // lasts at most one tick.
        target = findTarget();
        collectJoinable();
    }

    /** Gather nearby joinable fighters for the markers. */
    private static void collectJoinable() {
        JOINABLE.clear();
        Minecraft mc = Minecraft.getInstance();
        // No markers while this player is in a clash, by local state or by the server's.
        if (mc.player == null || mc.level == null
                || ClashClientState.active()
                || com.beltatix.zenkai.client.action.ActionStateClient.local().inClash()) {
            return;
        }
        for (com.beltatix.zenkai.content.entity.technique.ClashOrbEntity orb : mc.level.getEntitiesOfClass(
                com.beltatix.zenkai.content.entity.technique.ClashOrbEntity.class,
                mc.player.getBoundingBox().inflate(72.0))) {
            if (!orb.joinOpen()) {
                continue;
            }
            for (int side = 0; side < 2; side++) {
                // Sides at teamMax are skipped, so a fighter on a full side gets no marker.
                if (orb.sideSize(side) >= orb.teamMax()) {
                    continue; // full side: nothing to mark
                }
                for (int id : orb.sideIds(side)) {
                    Entity e = mc.level.getEntity(id);
                    if (e == null || !e.isAlive() || e == mc.player) {
                        continue;
                    }
                    double d = mc.player.distanceTo(e);
                    if (d > SHOW_RANGE) {
                        continue;
                    }
                    // True means within the orb's joinRange. If an id shows up in two orbs, the
                    // last one visited sets the value.
                    JOINABLE.put(id, d <= orb.joinRange());
                }
            }
        }
    }

    /**
     * Draw a small hand floating above every joinable fighter, facing the
     * camera: bright when you can join now, dim further away, larger when
     * aimed at.
     */
    @SubscribeEvent
    public static void onRenderLevel(net.neoforged.neoforge.client.event.RenderLevelStageEvent e) {
        // Drawn only at this stage, so the markers are emitted once per frame.
        if (e.getStage() != net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (JOINABLE.isEmpty() || mc.level == null || mc.options.hideGui) {
            return;
        }
        net.minecraft.client.Camera cam = e.getCamera();
        net.minecraft.world.phys.Vec3 camPos = cam.getPosition();
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        com.mojang.blaze3d.vertex.PoseStack pose = e.getPoseStack();
        net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        net.minecraft.client.renderer.RenderType type = net.minecraft.client.renderer.RenderType.text(TEX);
        com.mojang.blaze3d.vertex.VertexConsumer vc = buffers.getBuffer(type);
        // hand cell UVs in the 256x64 atlas
        final float u0 = (float) U_HAND / 256f, u1 = (float) (U_HAND + HAND) / 256f;
        final float v0 = (float) V_HAND / 64f, v1 = (float) (V_HAND + HAND) / 64f;
        for (java.util.Map.Entry<Integer, Boolean> en : JOINABLE.entrySet()) {
            Entity ent = mc.level.getEntity(en.getKey());
            if (ent == null) {
                continue; // out of client tracking this instant
            }
            final boolean aimed = en.getKey() == target;
            // The bob has an amplitude of 0.06 blocks and a period of about 42 ticks (2π / 0.15).
            final double bob = Math.sin((mc.level.getGameTime() + pt) * 0.15) * 0.06;
            net.minecraft.world.phys.Vec3 pos = ent.getPosition(pt)
                    .add(0, ent.getBbHeight() + 0.95 + bob, 0)
                    .subtract(camPos);
            pose.pushPose();
            pose.translate(pos.x, pos.y, pos.z);
            pose.mulPose(cam.rotation()); // billboard facing the camera
            // 0.025 blocks per pixel makes the 16-pixel hand 0.4 blocks wide, or 0.54 when aimed.
            final float sc = 0.025f * (aimed ? 1.35f : 1.0f);
            // The y scale is negated so the texture's downward v axis shows upright in world
            // space.
            pose.scale(sc, -sc, sc);
            org.joml.Matrix4f m = pose.last().pose();
            // 0x6E is about 43% opacity.
            final int a = en.getValue() ? 0xFF : 0x6E; // reachable bright, far dim
            // quad centered horizontally on the origin, hanging above it
            final int xI = -HAND / 2, yI = -HAND;
            vc.addVertex(m, xI, yI, 0).setColor(255, 255, 255, a).setUv(u0, v0).setLight(LightTexture.FULL_BRIGHT);
            vc.addVertex(m, xI, yI + HAND, 0).setColor(255, 255, 255, a).setUv(u0, v1).setLight(LightTexture.FULL_BRIGHT);
            vc.addVertex(m, xI + HAND, yI + HAND, 0).setColor(255, 255, 255, a).setUv(u1, v1).setLight(LightTexture.FULL_BRIGHT);
            vc.addVertex(m, xI + HAND, yI, 0).setColor(255, 255, 255, a).setUv(u1, v0).setLight(LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        // All markers share one buffer and are flushed here in a single batch.
        buffers.endBatch(type);
    }

    /** The joinable fighter currently under the crosshair, by entity id, or -1. */
    private static int findTarget() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.screen != null
                || ClashClientState.active()
                || com.beltatix.zenkai.client.action.ActionStateClient.local().inClash()) {
            return -1;
        }

        Vec3 eye = mc.player.getEyePosition();
        Vec3 end = eye.add(mc.player.getViewVector(1.0F).scale(PICK_RANGE));
        // The ray is shortened to a block hit, so fighters behind walls cannot be aimed at.
        if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            end = mc.hitResult.getLocation();
        }

        // The sweep box covers the whole ray plus 1 block. Only living, alive, non-spectator
        // entities count, up to the ray's squared length.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                mc.player,
                eye,
                end,
                mc.player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                candidate -> candidate instanceof LivingEntity living && living.isAlive() && !living.isSpectator(),
                eye.distanceToSqr(end));
        if (hit == null) {
            return -1;
        }

        Entity target = hit.getEntity();
        // The first orb that lists the aimed entity decides, even when it is closed or full.
        AABB area = new AABB(target.blockPosition()).inflate(ORB_SEARCH);
        for (com.beltatix.zenkai.content.entity.technique.ClashOrbEntity orb : mc.level.getEntitiesOfClass(
                com.beltatix.zenkai.content.entity.technique.ClashOrbEntity.class, area)) {
            int side = orb.sideOf(target.getId());
            if (side < 0) {
                continue;
            }
            // the first clash the entity fights in decides
            if (!orb.joinOpen() || orb.sideSize(side) >= orb.teamMax()) {
                return -1; // closed or full side
            }
            // Same reach test as the bright marker, so a bright marker and a valid target agree.
            if (mc.player.distanceTo(target) > orb.joinRange()) {
                return -1; // too far to join
            }
            return target.getId();
        }
        return -1;
    }

    /** A use click on a joinable fighter sends the join request instead. */
    @SubscribeEvent
    public static void onInteract(net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered e) {
        // target comes from the last client tick. Only use-key presses are taken over.
        if (!e.isUseItem() || target < 0) {
            return;
        }
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new ClashJoinPacket(target, com.beltatix.zenkai.client.CombatModeClientState.selected()));
        // Cancelled with no swing, so the use click does not also use the held item.
        e.setCanceled(true);
        e.setSwingHand(false);
    }

    /** Crosshair hint: a hand icon and a help line while a join target is aimed at. */
    @SubscribeEvent
    public static void onRenderGui(net.neoforged.neoforge.client.event.RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (target < 0 || mc.options.hideGui) {
            return;
        }
        GuiGraphics g = e.getGuiGraphics();
        // cap the effective GUI scale at 2
        double real = mc.getWindow().getGuiScale();
        // Caps the effective scale at 2. At a real scale of 4, k is 0.5 and the logical width
        // doubles.
        float k = (float) (Math.min(2.0, real) / real);
        g.pose().pushPose();
        g.pose().scale(k, k, 1.0f);
        int w = Math.round(g.guiWidth() / k);
        int h = Math.round(g.guiHeight() / k);
        RenderSystem.enableBlend();
        // hand icon centered just above the crosshair
        int x = w / 2 - HAND / 2;
        // The icon's bottom edge sits 10 pixels above the screen center.
        int y = h / 2 - HAND - 10;
        g.blit(TEX, x, y, (float) U_HAND, (float) V_HAND, HAND, HAND, 256, 64);
        net.minecraft.network.chat.Component hint = net.minecraft.network.chat.Component.translatable("zenkai.clash.help");
        int tw = mc.font.width(hint);
        int ty = h / 2 + 12; // under the crosshair
        // Backdrop padded 3 pixels on each side, 2 above and 9 below the text top, at alpha 0x90.
        g.fill(w / 2 - tw / 2 - 3, ty - 2, w / 2 + tw / 2 + 3, ty + 9, 0x900C0C10);
        g.drawCenteredString(mc.font, hint, w / 2, ty, 0xFFFFD84A);
        RenderSystem.disableBlend();
        g.pose().popPose();
    }
}
