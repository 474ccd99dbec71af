/*
 * Draws a flame outline around player silhouettes in screen space, using only static state shared
 * across render events. At AFTER_SKY the per-frame slot list and the mask are reset. For each
 * eligible player, the Pre event copies scene depth into `before` and opens a pending slot. The
 * Post event, or an earlier name-tag suspension, then writes that slot's id into the mask by
 * comparing the current depth with the copy. At AFTER_ENTITIES the final scene depth is copied. At
 * the compose stage each slot gets a half-resolution field pass and a flame pass drawn over the
 * main target.
 */
package com.beltatix.zenkai.client.aura.silhouette;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.AuraClientState;
import com.beltatix.zenkai.client.aura.AuraClock;
import com.beltatix.zenkai.client.aura.compose.AuraStyleManager;
import com.beltatix.zenkai.compat.IrisCompat;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.mastery.MasteryEffects;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Contorno de llamas alrededor de la silueta de los jugadores, en espacio de
 * pantalla. Por cada jugador capturado se marca su silueta en una máscara
 * (alfa = id del slot) y, en la etapa de composición, se dibuja la orla con un
 * pase de campo y otro de llama. Con un shader pack activo la composición se
 * hace en {@code AFTER_LEVEL}; si no, en {@code AFTER_ENTITIES}.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class SilhouetteFlameRenderer {

    /**
     * Only static members; the class is never instantiated.
     */
    private SilhouetteFlameRenderer() {}

    /**
     * Caps the players outlined per frame and also sets the id step, so slot ids run from 1/8 =
     * 0.125 up to 8/8 = 1.0 in the mask.
     */
    private static final int MAX_SLOTS = 8;
    /**
     * Scales on-screen player height into outline radius; a 400 px tall player with spec thickness
     * 1 and full ramp gives 400 * 0.045 = 18 px, inside the 1 to 36 px clamp.
     */
    private static final float THICKNESS_PER_HEIGHT = 0.045f;
    private static final float THICKNESS_MIN_PX = 1f;
    private static final float THICKNESS_MAX_PX = 36f;
    /**
     * Distance in blocks from the camera, compared squared (4096) in onRenderPlayerPre.
     */
    private static final double MAX_DIST = 64.0;

    private static final ResourceLocation NOISE = ResourceLocation.fromNamespaceAndPath("zenkai",
            "textures/entity/aura_noise.png");

    /**
     * Per-player values frozen at Pre time; inner and outer are RGB triples from the spec, and
     * upX/upY is the unit screen vector from feet to head.
     */
    private record Slot(float id, float[] inner, float[] outer, float thickness,
                        float reach, float speed, float alpha, float upX, float upY) {}

    /**
     * Filled by onRenderPlayerPost, consumed at the compose stage, and cleared both there and at
     * AFTER_SKY so slots never carry into the next frame.
     */
    private static final List<Slot> SLOTS = new ArrayList<>();

    /** Verdadero entre AFTER_SKY y AFTER_ENTITIES cuando la cadena está habilitada. */
    private static boolean inLevel;

    /**
     * Public debug switches read every frame: debugDisabled makes enabled() false, debugNoCapture
     * skips Pre, and debugNoCompose skips the compose pass.
     */
    public static boolean debugDisabled;
    public static boolean debugNoCapture;
    public static boolean debugNoCompose;
    public static boolean debugNoOcclusion;
    public static boolean debugNoDepthWrite;
    /**
     * When set, compose writes the mask and field PNGs into this directory once and then resets it
     * to null.
     */
    @Nullable
    public static File debugDumpDir;

    /**
     * Set by the registration callbacks; any null value makes enabled() false and stops the whole
     * chain.
     */
    private static @Nullable ShaderInstance depthShader;
    private static @Nullable ShaderInstance markShader;
    private static @Nullable ShaderInstance fieldShader;
    private static @Nullable ShaderInstance flameShader;

    /**
     * The mask is full resolution with nearest filtering, the field is half resolution with linear
     * filtering, and `before` is full resolution float holding depth; all three are created lazily
     * by ensureTargets.
     */
    private static TextureTarget mask;
    private static TextureTarget field;
    private static TextureTarget before;

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // Each shader uses POSITION_TEX to match the vertices emitted by quad().
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("zenkai", "aura_silhouette_depth"),
                    DefaultVertexFormat.POSITION_TEX), s -> depthShader = s);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("zenkai", "aura_silhouette_mark"),
                    DefaultVertexFormat.POSITION_TEX), s -> markShader = s);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("zenkai", "aura_silhouette_field"),
                    DefaultVertexFormat.POSITION_TEX), s -> fieldShader = s);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("zenkai", "aura_silhouette_flame"),
                    DefaultVertexFormat.POSITION_TEX), s -> flameShader = s);
        } catch (Exception ex) {
            // Si falla uno, se desactiva toda la cadena.
            depthShader = null;
            markShader = null;
            fieldShader = null;
            flameShader = null;
            Zenkai.LOGGER.error("[Zenkai] Los shaders del contorno de silueta NO cargaron ({}).", ex.toString());
        }
    }

    /**
     * Size of the current targets; -1 forces recreation on the next AFTER_SKY after logout.
     */
    private static int w = -1;
    private static int h = -1;

    /**
     * Returns early unless the size changed or the mask is missing; a 1920x1080 screen gives a
     * 960x540 field, and Math.max keeps a tiny window's field at least 2x2.
     */
    private static void ensureTargets(int fullW, int fullH) {
        if (fullW == w && fullH == h && mask != null) return;
        // Máscara y captura a resolución completa; el campo a media resolución.
        mask = recreate(mask, fullW, fullH, GL11.GL_NEAREST);
        // Runs after every recreate because resize reallocates the color texture, so the RGBA16F
        // storage has to be specified again.
        makeHalf(mask);
        field = recreate(field, Math.max(2, fullW / 2), Math.max(2, fullH / 2), GL11.GL_LINEAR);
        makeHalf(field);
        before = recreate(before, fullW, fullH, GL11.GL_NEAREST);
        makeFloat(before);
        w = fullW;
        h = fullH;
    }

    /**
     * Formato flotante de un canal (R32F) para la captura de profundidad.
     * Degrada a RGBA16F si el framebuffer no queda completo con R32F.
     */
    private static void makeFloat(TextureTarget t) {
        // Passing null data to texImage2D allocates storage without contents; the framebuffer is
        // then bound so its completeness can be checked with the new attachment format.
        GlStateManager._bindTexture(t.getColorTextureId());
        GlStateManager._texImage2D(
                GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, t.width, t.height, 0,
                GL11.GL_RED, GL11.GL_FLOAT, null);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, t.frameBufferId);
        int st = GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (st != GL30.GL_FRAMEBUFFER_COMPLETE) {
            GlStateManager._texImage2D(
                    GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, t.width, t.height, 0,
                    GL11.GL_RGBA, GL11.GL_FLOAT, null);
            Zenkai.LOGGER.warn("[Zenkai] R32F no soportado para el contorno de silueta; se usa RGBA16F.");
        }
        // Leaves framebuffer 0 and texture 0 bound; callers rebind what they need afterwards,
        // which AFTER_SKY does through restoreFramebuffer.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GlStateManager._bindTexture(0);
    }

    /** Reasigna el color del target como RGBA16F. */
    private static void makeHalf(TextureTarget t) {
        GlStateManager._bindTexture(t.getColorTextureId());
        GlStateManager._texImage2D(
                GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, t.width, t.height, 0,
                GL11.GL_RGBA, GL11.GL_FLOAT, null);
        GlStateManager._bindTexture(0);
    }

    /**
     * New targets have no depth buffer; the zero clear color means a cleared mask has alpha 0,
     * below the smallest slot id of 0.125.
     */
    private static TextureTarget recreate(@Nullable TextureTarget t, int tw, int th, int filter) {
        if (t == null) t = new TextureTarget(tw, th, false, Minecraft.ON_OSX);
        else t.resize(tw, th, Minecraft.ON_OSX);
        t.setClearColor(0f, 0f, 0f, 0f);
        t.setFilterMode(filter);
        return t;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Frees the GPU targets and all ramp state; w = -1 then forces ensureTargets to rebuild on
        // the next frame.
        if (mask != null) { mask.destroyBuffers(); mask = null; }
        if (field != null) { field.destroyBuffers(); field = null; }
        if (before != null) { before.destroyBuffers(); before = null; }
        RAMP.clear();
        RAMP_NANOS.clear();
        w = -1;
        h = -1;
    }

    /** La silueta de un jugador, o {@code null} si su forma no la define. Un overdrive de
     *  bestia usa el estilo {@code beast_fury} si existe. */
    @Nullable
    public static SilhouetteFlameSpec specFor(AbstractClientPlayer p) {
        // The overdrive style takes precedence only when it exists; otherwise the form's aura type
        // is used, or "default" when there is no form definition.
        if (MasteryEffects.isBeastOverdrive(p)) {
            SilhouetteFlameSpec fury = AuraStyleManager.silhouette("beast_fury");
            if (fury != null) return fury;
        }
        FormDef def = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).auraDef();
        return AuraStyleManager.silhouette(def == null ? "default" : def.auraType());
    }

    /** La cadena necesita TODOS los shaders cargados y no estar desactivada por depuración. */
    private static boolean enabled() {
        return !debugDisabled && depthShader != null && markShader != null
                && fieldShader != null && flameShader != null;
    }

    // -------------------------------------------------------------------------
    // Eventos
    // -------------------------------------------------------------------------

    private static RenderLevelStageEvent.Stage composeStage() {
        // With a shader pack the composition waits until AFTER_LEVEL; without one it shares the
        // AFTER_ENTITIES event that also does the final depth copy.
        return IrisCompat.shaderPackActive()
                ? RenderLevelStageEvent.Stage.AFTER_LEVEL
                : RenderLevelStageEvent.Stage.AFTER_ENTITIES;
    }

    /**
     * Reads the live GL binding because the bound framebuffer may not be the main target at these
     * stages.
     */
    private static int boundFramebuffer() {
        return GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
    }

    /** Vuelve al framebuffer que estaba ligado; si era el principal (o el 0), liga el principal. */
    private static void restoreFramebuffer(int fbo, RenderTarget main) {
        // The viewport is reset to the main size because bindWrite on a side target changed it to
        // that target's size, for example the half-size field.
        if (fbo != main.frameBufferId && fbo != 0) {
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
            RenderSystem.viewport(0, 0, main.width, main.height);
        } else {
            main.bindWrite(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Frame start: clears slots and any stale pending slot; inLevel opens the capture window
        // that Pre checks until AFTER_ENTITIES.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            SLOTS.clear();
            pending = null;
            inLevel = enabled();
            if (inLevel) {
                RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
                int fbo = boundFramebuffer();
                ensureTargets(main.width, main.height);
                // Clears the mask every frame so last frame's ids do not leak into this frame's
                // outlines.
                mask.clear(Minecraft.ON_OSX);
                restoreFramebuffer(fbo, main);
            }
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            // Closes the capture window; the depth copied here is scene depth after all entities,
            // which the flame pass later reads as texture 3.
            inLevel = false;
            pending = null;
            // Captura final de la profundidad de la escena tras las entidades.
            if (!SLOTS.isEmpty() && enabled()) {
                RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
                int fbo = boundFramebuffer();
                before.bindWrite(true);
                fullscreen(depthShader, main.getDepthTextureId(), 0);
                restoreFramebuffer(fbo, main);
            }
        }

        // This check comes after the AFTER_ENTITIES branch because, without a shader pack, it is
        // the same event, and compose needs the final depth copy; SLOTS is cleared even when
        // compose is skipped.
        if (event.getStage() == composeStage()) {
            if (!SLOTS.isEmpty() && enabled() && !debugNoCompose) compose(event);
            SLOTS.clear();
        }
    }

    /**
     * Slot opened in Pre whose mask mark has not been emitted yet.
     */
    @Nullable private static Slot pending;

    /** Captura la profundidad previa al jugador y prepara su slot; la marca se emite en el Post. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre e) {
        // Resetting both fields drops leftovers from a previous Pre that never reached its Post;
        // LOWEST priority lets earlier listeners cancel first, which isCanceled then catches.
        pending = null;
        suspended = null;
        if (!inLevel || debugNoCapture || e.isCanceled() || SLOTS.size() >= MAX_SLOTS) return;
        if (IrisCompat.renderingShadowPass()) return;
        if (!(e.getEntity() instanceof AbstractClientPlayer p)) return;
        Minecraft mc = Minecraft.getInstance();
        // Sin orla para el propio jugador en primera persona.
        if (p == mc.player && mc.options.getCameraType().isFirstPerson()) return;
        if (p.isInvisible()
                || p.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition()) > MAX_DIST * MAX_DIST) return;

        SilhouetteFlameSpec spec = specFor(p);
        if (spec == null) return;

        // Only while_charging styles fade with the ramp; others use a level of 1, and a level at
        // or below 0.01 skips the player.
        float ramp = spec.whileCharging()
                ? ramp(p.getId(), AuraClientState.isAuraActive(p)) : 1f;
        if (ramp <= 0.01f) return;

        RenderTarget main = mc.getMainRenderTarget();
        // Combining the global model-view with the pose-stack top lets toScreen map player-local
        // points; the two projection terms go to the mark and flame shaders as ProjParams, and the
        // last captured player's values win.
        Matrix4f mv = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(e.getPoseStack().last().pose());
        Matrix4f proj = RenderSystem.getProjectionMatrix();
        projM22 = proj.m22();
        projM32 = proj.m32();
        float[] feet = toScreen(proj, mv, 0, 0, 0, main);
        float[] head = toScreen(proj, mv, 0, p.getBbHeight(), 0, main);
        // Clip w at or below 0 at both feet and head means the whole player is behind the camera.
        if (feet[2] <= 0 && head[2] <= 0) return;   // completamente atrás

        // Example: feet at (500,300) and head at (500,700) give len 400 and up (0,1); with ramp
        // 0.5 and spec thickness 1 the radius is 400 * 0.045 * 0.775 = 13.95 px. Below 1 px of
        // length, up defaults to (0,1).
        float dx = head[0] - feet[0];
        float dy = head[1] - feet[1];
        float len = Mth.sqrt(dx * dx + dy * dy);
        float upX = len > 1f ? dx / len : 0f;
        float upY = len > 1f ? dy / len : 1f;
        // Radio de la orla: una fracción de la altura en pantalla, acotada en píxeles.
        float thickness = Mth.clamp(len * THICKNESS_PER_HEIGHT * spec.thickness() * (0.55f + 0.45f * ramp),
                THICKNESS_MIN_PX, THICKNESS_MAX_PX);
        float id = (SLOTS.size() + 1) / (float) MAX_SLOTS;       // >0 por slot

        // Vacía lo pendiente antes de capturar la profundidad previa al jugador.
        mc.renderBuffers().bufferSource().endBatch();
        int fbo = boundFramebuffer();
        before.bindWrite(true);
        fullscreen(depthShader, main.getDepthTextureId(), 0);
        restoreFramebuffer(fbo, main);

        // reach is scaled from 30% to 100% by the ramp, while alpha is scaled by the ramp all the
        // way down to zero.
        float[][] cols = spec.colors(p);
        pending = new Slot(id, cols[0], cols[1],
                thickness, spec.reach() * (0.3f + 0.7f * ramp), spec.speed(), spec.alpha() * ramp, upX, upY);
    }

    /** Segundos de entrada y salida de la rampa de carga. */
    private static final float RAMP_IN_S = 0.5f;
    /**
     * A full rise from 0 to 1 takes 0.5 s while active; a full fall takes 0.9 s once inactive.
     */
    private static final float RAMP_OUT_S = 0.9f;

    /** Nivel de rampa por entidad y el instante del último ajuste. */
    private static final Map<Integer, float[]> RAMP = new HashMap<>();
    /**
     * Both maps are keyed by entity id; an entry is removed once its level reaches 0 while
     * inactive, and both maps are cleared on logout.
     */
    private static final Map<Integer, Long> RAMP_NANOS = new HashMap<>();

    /** @return el nivel SMOOTHSTEP tras ajustar */
    private static float ramp(int id, boolean active) {
        // The first call has dt 0, so a new entity stays at level 0 and is skipped that frame; dt
        // is capped at 0.25 s so a long gap moves the level at most 0.5 up or about 0.28 down.
        long now = System.nanoTime();
        Long last = RAMP_NANOS.put(id, now);
        float dt = last == null ? 0 : Math.min((now - last) / 1e9f, 0.25f);
        float[] r = RAMP.computeIfAbsent(id, k -> new float[1]);
        // Example: level 0.4, active, dt 0.1 gives 0.4 + 0.2 = 0.6, and the smoothstep on the next
        // line returns 0.36 * 1.8 = 0.648.
        r[0] = Mth.clamp(r[0] + (active ? dt / RAMP_IN_S : -dt / RAMP_OUT_S), 0f, 1f);
        if (r[0] <= 0f && !active) {
            RAMP.remove(id);
            RAMP_NANOS.remove(id);
            return 0f;
        }
        return r[0] * r[0] * (3f - 2f * r[0]);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPlayerPost(RenderPlayerEvent.Post e) {
        // A pending slot gets its mark now; a suspended one was already marked by suspendCapture,
        // so it is only added; either way each slot enters SLOTS once.
        Slot open = pending;
        Slot closed = suspended;
        pending = null;
        suspended = null;
        if (open != null) markNow(open);
        Slot s = open != null ? open : closed;
        if (s != null) SLOTS.add(s);
    }

    /** Emite la marca del slot en la máscara comparando la profundidad actual con la
     *  capturada en {@code before}. Vacía primero el buffer de vértices pendiente. */
    private static void markNow(Slot s) {
        // Flushing first puts the player's geometry into the depth buffer; the mark shader reads
        // main depth on unit 0 and the `before` copy on unit 1 while writing into the mask.
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        mc.renderBuffers().bufferSource().endBatch();
        int fbo = boundFramebuffer();
        mask.bindWrite(true);

        markShader.safeGetUniform("Id").set(s.id());
        markShader.safeGetUniform("ProjParams").set(projM22, projM32);
        fullscreen(markShader, main.getDepthTextureId(), before.getColorTextureId());

        restoreFramebuffer(fbo, main);
    }

    /**
     * Slot whose mark is already emitted, waiting for resumeCapture or for Post.
     */
    @Nullable private static Slot suspended;

    /** Emite ya la marca del slot en curso y lo deja suspendido hasta {@link #resumeCapture()}. */
    public static void suspendCapture() {
        // Does nothing without a pending slot; marking before the name tag is drawn keeps the
        // tag's pixels out of the silhouette.
        Slot s = pending;
        if (s == null) return;
        markNow(s);
        suspended = s;
        pending = null;
    }

    /** Reanuda la captura del slot suspendido, volviendo a capturar la profundidad previa. */
    public static void resumeCapture() {
        // Copying depth again makes everything drawn during the suspension part of the baseline,
        // so the mark emitted at Post covers only what is drawn after resuming, under the same id.
        Slot s = suspended;
        if (s == null) return;
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        mc.renderBuffers().bufferSource().endBatch();
        int fbo = boundFramebuffer();
        before.bindWrite(true);
        fullscreen(depthShader, main.getDepthTextureId(), 0);
        restoreFramebuffer(fbo, main);
        pending = s;
        suspended = null;
    }

    /** La etiqueta de nombre no entra en la silueta. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onNameTag(RenderNameTagEvent event) {
        // HIGHEST priority runs the suspension before other listeners of the name-tag event.
        suspendCapture();
    }

    // -------------------------------------------------------------------------
    // Render
    // -------------------------------------------------------------------------

    private static void fullscreen(ShaderInstance shader, int tex0, int tex1) {
        // A tex1 of 0 leaves unit 1 unchanged; blend and depth test are off so the quad overwrites
        // the target, and afterwards depth is restored but blend stays off.
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, tex0);
        if (tex1 != 0) RenderSystem.setShaderTexture(1, tex1);
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        quad();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /** Píxel en pantalla y w de clip de un punto del modelo, con la modelview y la
     *  proyección dadas. */
    private static float[] toScreen(Matrix4f proj, Matrix4f mv, float x, float y, float z, RenderTarget main) {
        // Near-zero clip w maps the point to the screen centre instead of dividing by zero;
        // returning w lets callers detect points behind the camera. NDC (0,0) maps to (width/2,
        // height/2).
        Vector4f v = new Vector4f(x, y, z, 1f);
        mv.transform(v);
        proj.transform(v);
        float iw = Math.abs(v.w) > 1e-5f ? 1f / v.w : 0f;
        float nx = v.x * iw, ny = v.y * iw;
        return new float[] {(nx * 0.5f + 0.5f) * main.width, (ny * 0.5f + 0.5f) * main.height, v.w};
    }

    // Proyección capturada en el último jugador; la usan la marca y la llama.
    private static float projM22 = -1f;
    /**
     * These defaults stay in use until a Pre reaches the matrix step in a frame.
     */
    private static float projM32 = -0.1f;

    /**
     * time is in seconds, wrapping every 1200 s; for example 24005 ticks plus a partial of 0.5
     * gives 5.5 / 20 = 0.275.
     */
    private static void compose(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        float time = mc.level == null ? 0 : (float)
                ((AuraClock.ticks() % 24000L + event.getPartialTick().getGameTimeDeltaPartialTick(true)) / 20.0);
        // Size of one mask texel in UV units, so the field shader can step across full-resolution
        // pixels.
        float px = 1f / mask.width;
        float py = 1f / mask.height;

        for (Slot s : SLOTS) {
            // Pase de campo del slot a media resolución.
            field.clear(Minecraft.ON_OSX);
            field.bindWrite(true);
            RenderSystem.setShader(() -> fieldShader);
            RenderSystem.setShaderTexture(0, mask.getColorTextureId());
            fieldShader.safeGetUniform("MaskTexel").set(px, py);
            fieldShader.safeGetUniform("Footprint").set(s.thickness());
            fieldShader.safeGetUniform("Id").set(s.id());
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            quad();

            // Drawn onto the main target with blending, reading the mask, the field, the noise
            // texture and the final depth copy.
            main.bindWrite(true);
            RenderSystem.setShader(() -> flameShader);
            RenderSystem.setShaderTexture(0, mask.getColorTextureId());
            RenderSystem.setShaderTexture(1, field.getColorTextureId());
            RenderSystem.setShaderTexture(2, NOISE);
            RenderSystem.setShaderTexture(3, before.getColorTextureId());
            flameShader.safeGetUniform("ScreenSize").set(main.width, main.height);
            flameShader.safeGetUniform("Id").set(s.id());
            flameShader.safeGetUniform("Thickness").set(s.thickness());
            flameShader.safeGetUniform("Up").set(s.upX(), s.upY());
            flameShader.safeGetUniform("Time").set(time);
            flameShader.safeGetUniform("Look").set(s.reach(), s.speed(), s.alpha(), 0f);
            flameShader.safeGetUniform("Inner").set(s.inner()[0], s.inner()[1], s.inner()[2]);
            flameShader.safeGetUniform("Outer").set(s.outer()[0], s.outer()[1], s.outer()[2]);
            flameShader.safeGetUniform("ProjParams").set(projM22, projM32);
            flameShader.safeGetUniform("Occlusion").set(debugNoOcclusion ? 0f : 1f);
            // Depth writing is turned off whenever a shader pack is active, because composition
            // then happens at AFTER_LEVEL.
            flameShader.safeGetUniform("WriteDepth").set((debugNoDepthWrite || IrisCompat.shaderPackActive()) ? 0f : 1f);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // El test de profundidad pasa siempre: la oclusión la decide el shader.
            RenderSystem.enableDepthTest();
            // ALWAYS together with depthMask true lets the shader's own occlusion test decide
            // coverage and lets it write depth; LEQUAL is restored right after.
            RenderSystem.depthFunc(GL11.GL_ALWAYS);
            RenderSystem.depthMask(true);
            quad();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(false);

            // Depuración: vuelca máscara y campo una sola vez.
            if (debugDumpDir != null) {
                // Runs during the first slot only, because the directory is reset to null; main is
                // rebound before the next slot.
                Zenkai.LOGGER.info("[Zenkai] Contorno de silueta (depuración): {} ranuras", SLOTS.size());
                dump(mask, new File(debugDumpDir, "mascara.png"));
                dump(field, new File(debugDumpDir, "campo.png"));
                debugDumpDir = null;
                main.bindWrite(true);
            }
        }
        // Restores the default depth and blend state after the last flame pass.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        main.bindWrite(true);
    }

    // -------------------------------------------------------------------------
    // Dev
    // -------------------------------------------------------------------------

    /** GPU → PNG. */
    private static void dump(TextureTarget t, File out) {
        // Downloads mip level 0 and flips it vertically because GL rows start at the bottom;
        // parent folders are created, and failures are logged rather than thrown.
        try (NativeImage img = new NativeImage(t.width, t.height, false)) {
            RenderSystem.bindTexture(t.getColorTextureId());
            img.downloadTexture(0, false);
            img.flipY();
            out.getParentFile().mkdirs();
            img.writeToFile(out);
        } catch (Exception ex) {
            Zenkai.LOGGER.warn("[Zenkai] Contorno de silueta: no se pudo volcar {}", out, ex);
        }
    }

    /**
     * Corners at ±1 with UVs from 0 to 1, so a shader that passes positions through unchanged
     * covers the whole viewport.
     */
    private static void quad() {
        BufferBuilder bb = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        bb.addVertex(-1, -1, 0f).setUv(0f, 0f);
        bb.addVertex(1, -1, 0f).setUv(1f, 0f);
        bb.addVertex(1, 1, 0f).setUv(1f, 1f);
        bb.addVertex(-1, 1, 0f).setUv(0f, 1f);
        BufferUploader.drawWithShader(bb.buildOrThrow());
    }
}
