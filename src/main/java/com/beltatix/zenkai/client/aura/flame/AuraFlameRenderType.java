/*
 * Loads the aura flame shell's core shader when the client registers shaders, and exposes a render
 * type that draws position-colour-normal quads with it over a noise texture. The shader field is
 * filled by the registration callback. For that reason the render type reads it lazily through a
 * supplier, and callers can check available() first, since a failed load leaves it null. Blending
 * uses premultiplied alpha.
 */
package com.beltatix.zenkai.client.aura.flame;

import com.beltatix.zenkai.Zenkai;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * La cáscara de LLAMA del aura: su core shader ({@code zenkai:aura_flame_shell}, cargado vía
 * {@link RegisterShadersEvent}) y su render type, con la misma mezcla premultiplicada que los
 * demás cuerpos.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraFlameRenderType extends RenderType {
    private AuraFlameRenderType() { super("", null, null, 0, false, false, null, null); }

    private static final ResourceLocation SHELL_ID = ResourceLocation.fromNamespaceAndPath("zenkai", "aura_flame_shell");
    private static final ResourceLocation NOISE_TEX = ResourceLocation.fromNamespaceAndPath("zenkai", "textures/entity/aura_noise.png");

    /**
     * Null until shader registration has handed back an instance, and reset to null when loading
     * throws.
     */
    private static @Nullable ShaderInstance shellShader;

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // The ShaderInstance constructor reads the shader's resources and can throw. The
            // callback stores the instance once the event passes it back.
            event.registerShader(new ShaderInstance(event.getResourceProvider(), SHELL_ID, DefaultVertexFormat.POSITION_COLOR_NORMAL),
                    s -> shellShader = s);
        } catch (Exception ex) {
            // Clears any earlier instance, so available() reports false rather than keeping an old
            // one.
            shellShader = null;
            Zenkai.LOGGER.error("[Zenkai] El shader {} NO cargó ({}).", SHELL_ID, ex.toString());
        }
    }

    /** ¿Cargó el shader de la cáscara de llama? */
    public static boolean available() { return shellShader != null; }

    public static @Nullable ShaderInstance shellShaderInstance() { return shellShader; }

    private static final TransparencyStateShard PREMULTIPLIED = new TransparencyStateShard("zenkai_aura_flame_premultiplied",
            () -> {
                RenderSystem.enableBlend();
                // Source factor ONE expects colours already multiplied by alpha, so result = src +
                // dst × (1 − srcAlpha). For example, a source alpha of 0.25 keeps 75% of what lies
                // behind. Alpha is blended with the same factors.
                RenderSystem.blendFuncSeparate(com.mojang.blaze3d.platform.GlStateManager.SourceFactor.ONE,
                        com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                        com.mojang.blaze3d.platform.GlStateManager.SourceFactor.ONE,
                        com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            },
            () -> {
                // Restores default blending so that render types drawn later don't inherit the
                // premultiplied function.
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    /**
     * The supplier defers the shader lookup to draw time, so this constant can be built before
     * registration assigns the field. The noise texture is blurred without mipmaps, and depth is
     * not written, so flame layers don't occlude each other.
     */
    private static final RenderType SHELL = RenderType.create("zenkai_aura_flame_shell", DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.QUADS, 256, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(new ShaderStateShard(() -> AuraFlameRenderType.shellShader))
                    .setTextureState(new TextureStateShard(NOISE_TEX, true, false))
                    .setTransparencyState(PREMULTIPLIED)
                    .setCullState(NO_CULL)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    public static RenderType shell() { return SHELL; }
}
