/*
 * Builds translucent emissive entity render types for aura energy and caches one per texture. The
 * class extends RenderType only to reach its protected state shards and is never instantiated.
 */
package com.beltatix.zenkai.client.aura;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Render types de energía del aura: textura nítida, translúcida, a luz plena y sin escribir profundidad. */
public final class ModAuraRenderType extends RenderType {
    private ModAuraRenderType() { super("", null, null, 0, false, false, null, null); }

    /**
     * Keyed by texture, so repeated calls with the same texture return the same RenderType
     * instance. It is a plain HashMap with no synchronization.
     */
    private static final Map<ResourceLocation, RenderType> CRISP = new HashMap<>();

    /** Energía nítida (sin filtrado) con la textura dada, en formato de entidad. */
    public static RenderType energyCrisp(ResourceLocation tex) {
        // Blur and mipmaps are both off, which gives crisp texels. The colour-only write mask
        // leaves depth untouched, so overlapping aura quads don't hide each other, while LEQUAL
        // still hides them behind solid geometry. No culling draws both faces.
        return CRISP.computeIfAbsent(tex, t -> RenderType.create("zenkai_energy_crisp", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 256, false, true,
                RenderType.CompositeState.builder()
                        .setShaderState(new ShaderStateShard(GameRenderer::getRendertypeEntityTranslucentEmissiveShader))
                        .setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setDepthTestState(LEQUAL_DEPTH_TEST)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(false)));
    }
}
