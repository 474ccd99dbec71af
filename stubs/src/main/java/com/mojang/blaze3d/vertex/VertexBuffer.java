// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    @Nullable
    private static VertexBuffer bound;
    private final Usage usage;

    public VertexBuffer(Usage usage) { this.usage = usage; }

    public void bind() { bound = this; }

    public static void unbind() { bound = null; }

    /**
     * This stub only closes the mesh; Minecraft's VertexBuffer first uploads its data to the GPU.
     */
    public void upload(MeshData mesh) {
        mesh.close();
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {}

    @Override
    public void close() { if (bound == this) bound = null; }

    public enum Usage { STATIC, DYNAMIC }
}
