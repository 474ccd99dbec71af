// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Holds the camera the world is seen through and runs a frame: the level's stages with fog, entities, block
 * entities and particles, the hands, the HUD and the open screen, with the events the game posts. No pixel is
 * drawn; the frame keeps a note of what each entity's and block entity's draw, each stage's subscribers and the hands',
 * asked for.
 */
public class GameRenderer {
    /** The default render distance, 12 chunks, in blocks: where the terrain fog ends. */
    private static final float RENDER_DISTANCE = 12 * 16F;
    /** How far a block entity renderer draws, in blocks (the game's default view distance for them). */
    private static final double BLOCK_ENTITY_DISTANCE = 64;

    private final Camera mainCamera = new Camera();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final List<String> drawn = new ArrayList<>();

    /** Stand-in only: what the last frame drew, one line a drawn entity or block entity, a stage's subscriber that drew, and one for the hands (its renderer, the render types asked for, a biped's body pose). */
    public List<String> drawn() { return List.copyOf(drawn); }

    private boolean drawingLevel;

    /** Stand-in only: text drawn in the world while the level draws (a floating damage number), listed with the frame. */
    public void noteWorldText(String text, int color) {
        if (drawingLevel) drawn.add(String.format(Locale.ROOT, "text \"%s\" in the world, colour %06x", text, color & 0xFFFFFF));
    }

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
        if (renderLevel) drawn.clear();
        if (renderLevel && mc.level != null && mc.player != null) {
            drawingLevel = true;
            try { renderLevel(mc, delta, partial); } finally { drawingLevel = false; }
            if (mc.options.getCameraType().isFirstPerson() && !mc.options.hideGui && !mc.player.isSpectator()) {
                Recording asked = new Recording();
                asked.during(() -> itemInHandRenderer.renderHandsWithItems(partial, new PoseStack(), mc.renderBuffers().bufferSource(),
                        mc.player, LightTexture.FULL_BRIGHT));
                note("hands of player " + mc.player.getGameProfile().getName(), itemInHandRenderer, asked, "");
            }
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
            Recording asked = new Recording();
            asked.during(() -> dispatcher.render(e, x - cam.x, y - cam.y, z - cam.z, yaw, partial, pose, asked, LightTexture.FULL_BRIGHT));
            var renderer = dispatcher.getRenderer(e);
            String body = renderer instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> living
                    && living.getModel() instanceof net.minecraft.client.model.HumanoidModel<?> biped
                    ? String.format(Locale.ROOT, "; body pitch %.1f roll %.1f", Math.toDegrees(biped.body.xRot), Math.toDegrees(biped.body.zRot)) : "";
            String who = e instanceof net.minecraft.world.entity.player.Player p ? "player " + p.getGameProfile().getName()
                    : String.valueOf(net.minecraft.world.entity.EntityType.getKey(e.getType()));
            note("#" + e.getId() + " " + who, renderer, asked, body);
        }
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, delta);
        // Each loaded block entity near the camera that has a renderer.
        var blockEntities = mc.getBlockEntityRenderDispatcher();
        for (BlockEntity be : mc.level.blockEntities()) {
            var renderer = blockEntities.getRenderer(be);
            if (renderer == null || be.isRemoved() || be.getBlockPos().getCenter().distanceToSqr(cam) > BLOCK_ENTITY_DISTANCE * BLOCK_ENTITY_DISTANCE) continue;
            Recording asked = new Recording();
            asked.during(() -> blockEntities.render(be, partial, pose, asked));
            note(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()) + " at "
                    + be.getBlockPos().toShortString().replace(",", ""), renderer, asked, "");
        }
        mc.particleEngine.render(mainCamera, partial);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, delta);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, delta);
    }

    private void note(String what, Object renderer, Recording buffers, String pose) {
        note(what, renderer.getClass().getSimpleName(), buffers.asked, pose);
    }

    private void note(String what, String by, Map<String, Set<String>> asked, String pose) {
        List<String> parts = new ArrayList<>();
        asked.forEach((drawer, types) -> parts.add((drawer == null ? "" : drawer + ": ") + String.join(", ", types)));
        drawn.add(what + " by " + by + ": " + (parts.isEmpty() ? "nothing asked for" : String.join("; ", parts)) + pose);
    }

    /**
     * Stand-in only: the frame's buffers, noting each render type a draw asks for, by who asks (the renderer, or the layer
     * it is drawing); while the draw runs, what it asks of any buffer source (the frame's, or one of the mod's own) is noted.
     */
    public static final class Recording implements MultiBufferSource {
        @org.jetbrains.annotations.Nullable
        private static Recording current;
        private final MultiBufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        private final Map<String, Set<String>> asked = new LinkedHashMap<>();
        @org.jetbrains.annotations.Nullable
        private String drawer;
        /** A stage's: who asks is read off the call stack (see {@link #caller}). */
        private boolean byCaller;

        private void during(Runnable draw) {
            current = this;
            try { draw.run(); } finally { current = null; }
        }

        /** A buffer source was asked for a render type: noted by the draw under way, if any. */
        static void asked(RenderType type) {
            if (current != null) current.asked.computeIfAbsent(current.byCaller ? caller() : current.drawer, k -> new LinkedHashSet<>()).add(type.toString());
        }

        /**
         * Who asks during a stage: the first class on the stack, from the stage's event inwards, that is not the host's
         * (the subscriber), then {@code >} and the next other class that is not the host's (what it handed the draw to).
         */
        private static String caller() {
            List<String> outsideHost = new ArrayList<>(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                    .walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass).takeWhile(c -> c != GameRenderer.class)
                            .map(Class::getName).filter(c -> !c.matches("(java|jdk|sun|net\\.minecraft|com\\.mojang|net\\.neoforged|standin)\\..*"))
                            .map(c -> c.substring(c.lastIndexOf('.') + 1)).toList()));
            java.util.Collections.reverse(outsideHost);
            if (outsideHost.isEmpty()) return "host";
            String subscriber = outsideHost.get(0);
            return outsideHost.stream().filter(c -> !c.equals(subscriber)).findFirst().map(c -> subscriber + ">" + c).orElse(subscriber);
        }

        /** Who asks next: a layer's name, or null for the renderer itself. */
        public void drawer(@org.jetbrains.annotations.Nullable String drawer) { this.drawer = drawer; }

        @Override
        public com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type) {
            return buffers.getBuffer(type);
        }
    }

    /**
     * A stage's event; what its subscribers ask for is noted, one line a subscriber that asked (by the class it handed
     * each draw to, e.g. a queued effect's, or its own).
     */
    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, DeltaTracker delta) {
        Recording asked = new Recording();
        asked.byCaller = true;
        asked.during(() -> NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, delta, mainCamera)));
        Map<String, Map<String, Set<String>>> bySubscriber = new LinkedHashMap<>();
        asked.asked.forEach((key, types) -> {
            String[] who = key.split(">", 2);
            bySubscriber.computeIfAbsent(who[0], k -> new LinkedHashMap<>()).put(who.length > 1 ? who[1] : null, types);
        });
        bySubscriber.forEach((subscriber, byDrawer) -> note("stage " + stage, subscriber, byDrawer, ""));
    }

    /** The fog of one pass; the camera is always in open air here. */
    private void fog(net.minecraft.client.renderer.FogRenderer.FogMode mode, float near, float far) {
        NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(mode, FogType.NONE, mainCamera, near, far));
    }
}
