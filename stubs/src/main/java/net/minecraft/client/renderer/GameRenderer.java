// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Holds the camera the world is seen through and runs a frame: the level's stages with fog, entities and
 * particles, the hands, the HUD and the open screen, with the events the game posts. No pixel is drawn.
 */
public class GameRenderer {
    /** The default render distance, 12 chunks, in blocks: where the terrain fog ends. */
    private static final float RENDER_DISTANCE = 12 * 16F;

    private final Camera mainCamera = new Camera();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public Camera getMainCamera() { return mainCamera; }

    /** No shaders are loaded here. */
    @org.jetbrains.annotations.Nullable
    public static ShaderInstance getPositionTexColorShader() { return null; }

    @org.jetbrains.annotations.Nullable
    public static ShaderInstance getPositionColorShader() { return null; }

    @org.jetbrains.annotations.Nullable
    public static ShaderInstance getRendertypeEntityTranslucentEmissiveShader() { return null; }

    /** The client tick's part: the player's field-of-view modifier, which mods may change; no projection takes it here. */
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null)
            NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(mc.player, mc.player.getAbilities().flying ? 1.1F : 1F));
    }

    /** One frame: the level (when {@code renderLevel}) and the hands, then the HUD and the open screen. */
    public void render(DeltaTracker delta, boolean renderLevel) {
        Minecraft mc = Minecraft.getInstance();
        float partial = delta.getGameTimeDeltaPartialTick(true);
        if (renderLevel && mc.level != null && mc.player != null) {
            renderLevel(mc, delta, partial);
            if (mc.options.getCameraType().isFirstPerson() && !mc.options.hideGui && !mc.player.isSpectator())
                itemInHandRenderer.renderHandsWithItems(partial, new PoseStack(), mc.renderBuffers().bufferSource(), mc.player,
                        LightTexture.FULL_BRIGHT);
        }
        GuiGraphics graphics = new GuiGraphics(mc);
        if (renderLevel && mc.level != null && mc.player != null && !mc.options.hideGui) {
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics));
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (mc.screen != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(mc.screen));
            mc.screen.render(graphics, (int) mc.mouseHandler.xpos(), (int) mc.mouseHandler.ypos(), partial);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(mc.screen));
        }
    }

    private void renderLevel(Minecraft mc, DeltaTracker delta, float partial) {
        boolean detached = !mc.options.getCameraType().isFirstPerson();
        mainCamera.setup(mc.level, mc.player, detached, mc.options.getCameraType() == net.minecraft.client.CameraType.THIRD_PERSON_FRONT, partial);
        PoseStack pose = new PoseStack();
        fog(net.minecraft.client.renderer.FogRenderer.FogMode.FOG_SKY, 0F, RENDER_DISTANCE);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, delta);
        fog(net.minecraft.client.renderer.FogRenderer.FogMode.FOG_TERRAIN, RENDER_DISTANCE - Math.max(4F, Math.min(64F, RENDER_DISTANCE / 10F)), RENDER_DISTANCE);
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, pose, delta);
        // Each entity in view through its renderer; the camera's own entity only when the camera is out of its head.
        var dispatcher = mc.getEntityRenderDispatcher();
        Frustum frustum = new Frustum();
        var cam = mainCamera.getPosition();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e == mc.player && !detached) continue;
            if (!dispatcher.shouldRender(e, frustum, cam.x, cam.y, cam.z)) continue;
            double x = e.xOld + (e.getX() - e.xOld) * partial, y = e.yOld + (e.getY() - e.yOld) * partial, z = e.zOld + (e.getZ() - e.zOld) * partial;
            float yaw = e.yRotO + (e.getYRot() - e.yRotO) * partial;
            dispatcher.render(e, x - cam.x, y - cam.y, z - cam.z, yaw, partial, pose, mc.renderBuffers().bufferSource(), LightTexture.FULL_BRIGHT);
        }
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, delta);
        mc.particleEngine.render(mainCamera, partial);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, delta);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, delta);
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, DeltaTracker delta) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, delta, mainCamera));
    }

    /** The fog of one pass; the camera is always in open air here. */
    private void fog(net.minecraft.client.renderer.FogRenderer.FogMode mode, float near, float far) {
        NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(mode, FogType.NONE, mainCamera, near, far));
    }
}
