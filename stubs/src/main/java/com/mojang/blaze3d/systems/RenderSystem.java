// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

/** Holds the render state it is given; draws nothing. */
public class RenderSystem {
    private static final Matrix4f modelViewMatrix = new Matrix4f();
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static int boundTexture;
    private static float shaderGameTime;

    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static void bindTexture(int id) { boundTexture = id; }

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}

    /** Clears the given buffers (a GL bit mask); nothing to clear here. */
    public static void clear(int mask, boolean checkError) {}

    public static void setShaderGameTime(long ticks, float partialTick) {
        shaderGameTime = ((ticks % 24000L) + partialTick) / 24000.0F;
    }
}
