package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.aura.flame.AuraFlameRenderType;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Supplier;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Resuelve, por {@link AuraBodyKind}, el {@link ShaderInstance} que ejecuta ESE tipo de cuerpo y el
 * {@link RenderType} asociado. El render type de la LLAMA sigue saliendo de {@link AuraFlameRenderType};
 * los tres tipos de cuerpo (Soft/Dense/Flow) se construyen aquí.
 *
 * <p>Los shaders se cargan vía {@link RegisterShadersEvent}; si alguno falta
 * o no compila, queda {@code null} y {@link #available()} lo reporta para el fallback. El JSON debe existir
 * bajo {@code assets/zenkai/shaders/core/}.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraComposeShaders extends RenderType {

    /**
     * Never instantiated. Extending RenderType only gives access to its protected state shards
     * (NO_CULL, LEQUAL_DEPTH_TEST, COLOR_WRITE, TRANSLUCENT_TRANSPARENCY) and its nested shard
     * classes.
     */
    private AuraComposeShaders() { super("", null, null, 0, false, false, null, null); }

    /** ResourceLocation del core shader del cuerpo soft. */
    private static final ResourceLocation SOFT_ID  = ResourceLocation.fromNamespaceAndPath("zenkai", "aura_body_soft");
    private static final ResourceLocation DENSE_ID = ResourceLocation.fromNamespaceAndPath("zenkai", "aura_body_dense");
    private static final ResourceLocation FLOW_ID  = ResourceLocation.fromNamespaceAndPath("zenkai", "aura_body_flow");

    private static @Nullable ShaderInstance softShader;
    private static @Nullable ShaderInstance denseShader;
    private static @Nullable ShaderInstance flowShader;

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // Each shader has its own try, so one that fails to load leaves only its own field null
        // and the others still register. available() and sheetsAvailable() read those nulls.
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), SOFT_ID, DefaultVertexFormat.POSITION_COLOR_NORMAL),
                    s -> softShader = s);
        } catch (Exception ex) { softShader = null; logFailure(SOFT_ID, ex); }

        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), DENSE_ID, DefaultVertexFormat.POSITION_COLOR_NORMAL),
                    s -> denseShader = s);
        } catch (Exception ex) { denseShader = null; logFailure(DENSE_ID, ex); }

        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), FLOW_ID, DefaultVertexFormat.POSITION_COLOR_NORMAL),
                    s -> flowShader = s);
        } catch (Exception ex) { flowShader = null; logFailure(FLOW_ID, ex); }

        // La HOJA de llama usa POSITION_TEX_COLOR_NORMAL (con UV), a diferencia de los cuerpos.
        try {
            // The vertex format here must match the one SHEETS is created with. A failure here
            // does not affect available(); only sheetsAvailable() reports it.
            event.registerShader(new ShaderInstance(event.getResourceProvider(), SHEET_ID, DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL),
                    s -> sheetShader = s);
        } catch (Exception ex) { sheetShader = null; logFailure(SHEET_ID, ex); }
    }

    private static void logFailure(ResourceLocation id, Exception ex) {
        Zenkai.LOGGER.error("[Zenkai] El shader {} NO cargó ({}). El aura compuesta no se dibuja hasta que compile (se usa la llama sola o el legacy).", id, ex.toString());
    }

    /** {@code true} si los tres shaders del cuerpo compilaron. Sin esto, el fallback cae. */
    public static boolean available() {
        // Only the three body shaders count. The flame sheet shader and the FLAME shell shader are
        // not checked here.
        return softShader != null && denseShader != null && flowShader != null;
    }

    /** El {@link ShaderInstance} de un kind (para fijar uniforms antes de dibujar). {@code null} si no cargó. */
    public static @Nullable ShaderInstance shader(AuraBodyKind kind) {
        // A switch expression with no default, so adding an AuraBodyKind fails to compile until it
        // is mapped here. Any branch may return null.
        return switch (kind) {
            case FLAME -> AuraFlameRenderType.shellShaderInstance();
            case SOFT  -> softShader;
            case DENSE -> denseShader;
            case FLOW  -> flowShader;
        };
    }

    // ── Render types del cuerpo ────

    /** Mezcla PREMULTIPLIED de capas translúcidas apiladas: {@code ONE, ONE_MINUS_SRC_ALPHA} (RGB y alfa). */
    private static final TransparencyStateShard PREMULTIPLIED = new TransparencyStateShard(
            "zenkai_aura_body_premultiplied",
            () -> {
                // Premultiplied blend: the shader must output RGB already multiplied by alpha. For
                // red at alpha 0.5 it writes (0.5, 0, 0, 0.5), and the result is 0.5 + dst × 0.5
                // per channel, alpha included.
                RenderSystem.enableBlend();
                RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            },
            () -> {
                // Restores the default blend so the next render type does not inherit the
                // premultiplied factors.
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    /** Textura de ruido bindeada como {@code Sampler0} del cuerpo y de la hoja de llama. */
    private static final ResourceLocation NOISE_TEX =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/entity/aura_noise.png");

    /** Un cuerpo: el shader del kind + ruido como sampler, premultiplicado, sin cull y sin escribir profundidad. */
    private static RenderType body(String name, Supplier<ShaderInstance> shader) {
        // Initial buffer of 256 bytes, no crumbling, no sorting on upload.
        // createCompositeState(false) means no outline pass.
        return RenderType.create(name, DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.QUADS,
                256, false, false,
                RenderType.CompositeState.builder()
                        .setShaderState(new ShaderStateShard(shader))
                        // Sampler0 = ruido, con filtrado lineal y sin mipmaps.
                        .setTextureState(new TextureStateShard(NOISE_TEX, true, false))
                        .setTransparencyState(PREMULTIPLIED)
                        .setCullState(NO_CULL)
                        // Profundidad normal (LEQUAL): lo que está delante tapa al cuerpo.
                        .setDepthTestState(LEQUAL_DEPTH_TEST)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
    }

    /**
     * These are built at class init, before any shader has loaded. The supplier reads the field at
     * draw time, so it picks up the instance assigned later, or a replacement after a reload.
     */
    private static final RenderType SOFT  = body("zenkai_aura_body_soft",  () -> AuraComposeShaders.softShader);
    private static final RenderType DENSE = body("zenkai_aura_body_dense", () -> AuraComposeShaders.denseShader);
    private static final RenderType FLOW  = body("zenkai_aura_body_flow",  () -> AuraComposeShaders.flowShader);

    /**
     * Same exhaustive mapping as shader(kind). FLAME comes from AuraFlameRenderType; the other
     * kinds use the types built here.
     */
    public static RenderType bodyType(AuraBodyKind kind) {
        return switch (kind) {
            case FLAME -> AuraFlameRenderType.shell();
            case SOFT  -> SOFT;
            case DENSE -> DENSE;
            case FLOW  -> FLOW;
        };
    }

    // ─── PARTÍCULAS (motas) — `POSITION_TEX_COLOR`, mezcla translúcida ────────

    /** Sprite de las motas; el color sale del tinte por vértice. */
    public static final ResourceLocation MOTES_TEX =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/entity/aura_motes.png");

    /** Motas translúcidas con textura. <strong>{@code setWriteMaskState(COLOR_WRITE)}:</strong> NO escriben al depth.
     * {@link #TRANSLUCENT_TRANSPARENCY} como mezcla. */
    private static final RenderType MOTES = RenderType.create(
            "zenkai_aura_motes",
            DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS,
            1024,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(new ShaderStateShard(GameRenderer::getPositionTexColorShader))
                    .setTextureState(new TextureStateShard(MOTES_TEX, false, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL) // ambas caras
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE) // motas: translúcidas SIN depth.
                    .createCompositeState(false));

    public static RenderType motes() { return MOTES; }

    // ─── CINTAS — `POSITION_COLOR` (SIN textura), mezcla translúcida ────────────────

    /** Cintas: polígonos de vértices de color, sin textura. Misma mezcla translúcida que {@link #MOTES}. */
    private static final RenderType RIBBONS = RenderType.create(
            "zenkai_aura_ribbons",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            2048,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(new ShaderStateShard(GameRenderer::getPositionColorShader))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL) // ambas caras
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    // COLOR_WRITE (NO COLOR_DEPTH_WRITE): las cintas no escriben profundidad.
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    public static RenderType ribbons() { return RIBBONS; }

    // ─── HOJA DE LLAMA ────────────

    /** Core shader de la HOJA de llama. Se carga vía
     * {@link #onRegisterShaders}; {@code null} mientras no compile. */
    private static final ResourceLocation SHEET_ID =
            ResourceLocation.fromNamespaceAndPath("zenkai", "aura_flame_sheet");
    /**
     * Stays null until the registration callback in onRegisterShaders assigns it. SHEETS reads it
     * through a supplier at draw time.
     */
    private static @Nullable ShaderInstance sheetShader;

    /** ¿La hoja de llama compiló? */
    public static boolean sheetsAvailable() { return sheetShader != null; }

    /** Hoja translúcida de llama: core shader propio + ruido como sampler, premultiplicada, SIN cull,
     * {@code POSITION_TEX_COLOR_NORMAL}. <strong>SIN depth-write</strong>. */
    private static final RenderType SHEETS = RenderType.create(
            "zenkai_aura_flame_sheets",
            DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL,
            VertexFormat.Mode.QUADS,
            1024,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(new ShaderStateShard(() -> AuraComposeShaders.sheetShader))
                    .setTextureState(new TextureStateShard(NOISE_TEX, true, false))
                    .setTransparencyState(PREMULTIPLIED)
                    .setCullState(NO_CULL) // la hoja se ve desde ambos lados.
                    // LEQUAL y SIN depth-write.
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    public static RenderType sheets() { return SHEETS; }
}
