package com.beltatix.zenkai.client.render_and_model_entities.kivfx;

import com.beltatix.zenkai.Zenkai;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Render types del ki: el shader propio {@code zenkai:ki_vfx} con una textura, en mezcla suave
 * (translúcida) o brillo (aditiva). Sin shader cargado {@link #available()} es false y nada se dibuja.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class KiVfxRenderTypes extends RenderType {
    private KiVfxRenderTypes() { super("", null, null, 0, false, false, null, null); }

    public static final ResourceLocation BALL_TEXTURE = ResourceLocation.fromNamespaceAndPath("zenkai", "textures/entity/ki_ball.png");
    public static final ResourceLocation TRAIL_TEXTURE = ResourceLocation.fromNamespaceAndPath("zenkai", "textures/entity/ki_trail.png");
    private static final ResourceLocation SHADER_ID = ResourceLocation.fromNamespaceAndPath("zenkai", "ki_vfx");

    private static @Nullable ShaderInstance shader;
    private static final Map<ResourceLocation, RenderType> SOFT = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> GLOW = new HashMap<>();

    /** Mezcla aditiva: el brillo se suma a lo que hay detrás. */
    private static final TransparencyStateShard ADDITIVE = new TransparencyStateShard("zenkai_ki_additive",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFuncSeparate(com.mojang.blaze3d.platform.GlStateManager.SourceFactor.ONE,
                        com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                        com.mojang.blaze3d.platform.GlStateManager.SourceFactor.ONE,
                        com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            },
            () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), SHADER_ID, DefaultVertexFormat.POSITION_TEX_COLOR),
                    s -> shader = s);
        } catch (Exception ex) {
            shader = null;
            Zenkai.LOGGER.error("[Zenkai] El shader {} NO cargó ({}); los efectos de ki no se dibujan.", SHADER_ID, ex.toString());
        }
    }

    public static boolean available() { return shader != null; }

    private static RenderType make(String name, ResourceLocation tex, TransparencyStateShard blend) {
        return RenderType.create(name, DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 1024, false, false,
                RenderType.CompositeState.builder()
                        .setShaderState(new ShaderStateShard(() -> KiVfxRenderTypes.shader))
                        .setTextureState(new TextureStateShard(tex, true, false))
                        .setTransparencyState(blend)
                        .setCullState(NO_CULL)
                        .setDepthTestState(LEQUAL_DEPTH_TEST)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false));
    }

    /** Capa suave (translúcida) con la textura dada. */
    public static RenderType soft(ResourceLocation tex) {
        return SOFT.computeIfAbsent(tex, t -> make("zenkai_ki_soft", t, TRANSLUCENT_TRANSPARENCY));
    }

    /** Capa de brillo (aditiva) con la textura dada. */
    public static RenderType glow(ResourceLocation tex) {
        return GLOW.computeIfAbsent(tex, t -> make("zenkai_ki_glow", t, ADDITIVE));
    }

    /**
     * Atenuación por cercanía de la cámara: 1 a partir de tres radios, bajando con suavidad hasta
     * 0.2 con la cámara dentro de la esfera.
     */
    public static float proximity(double camDist, float worldRadius) {
        float r = Math.max(0.01f, worldRadius);
        float t = (float) Math.max(0.0, Math.min(1.0, (camDist - r) / (2f * r)));
        return 0.2f + 0.8f * t * t * (3f - 2f * t);
    }

    /** Vuelve el eje de las columnas al vertical antes de un grupo de columnas. */
    public static void resetAxis() {
        if (shader != null) shader.safeGetUniform("ColumnAxis").set(0f, 1f, 0f);
    }
}
