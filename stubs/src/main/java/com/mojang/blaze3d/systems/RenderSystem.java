// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

/** Holds the render state it is given; draws nothing. */
public class RenderSystem {
    /**
     * Both matrices start as identity and this stub never changes them, whereas Minecraft sets
     * them during each frame's rendering.
     */
    private static final Matrix4f modelViewMatrix = new Matrix4f();
    private static final Matrix4f projectionMatrix = new Matrix4f();

    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static void bindTexture(int id) {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}

    /** Clears the given buffers (a GL bit mask); nothing to clear here. */
    public static void clear(int mask, boolean checkError) {}

    public static void setShaderGameTime(long ticks, float partialTick) {}

    private static final float[] shaderColor = {1F, 1F, 1F, 1F};
    private static java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> shader = () -> null;
    private static final Object[] shaderTextures = new Object[12];

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> supplier) { shader = supplier; }
    public static void setShaderTexture(int unit, int textureId) { shaderTextures[unit] = textureId; }
    /**
     * Stores the location itself, while Minecraft resolves it to the texture's GL id through the
     * texture manager.
     */
    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) { shaderTextures[unit] = texture; }

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}
    public static void depthMask(boolean write) {}
    public static void depthFunc(int function) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void viewport(int x, int y, int width, int height) {}

    public static void blendFuncSeparate(com.mojang.blaze3d.platform.GlStateManager.SourceFactor srcRgb, com.mojang.blaze3d.platform.GlStateManager.DestFactor dstRgb,
                                         com.mojang.blaze3d.platform.GlStateManager.SourceFactor srcAlpha, com.mojang.blaze3d.platform.GlStateManager.DestFactor dstAlpha) {}
}
