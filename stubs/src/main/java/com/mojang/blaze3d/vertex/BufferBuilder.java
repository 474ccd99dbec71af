// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.vertex;

import org.jetbrains.annotations.Nullable;

/** Counts the vertices it is given; nothing is drawn. */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Nullable
    public MeshData build() { return vertices == 0 ? null : new MeshData(vertices, mode, format); }

    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) throw new IllegalStateException("BufferBuilder was empty");
        return data;
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
    /**
     * This stub drops colour, texture, light and normal values; Minecraft's BufferBuilder writes
     * each of them into the vertex data.
     */
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setUv1(int u, int v) { return this; }
    @Override public VertexConsumer setUv2(int u, int v) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
