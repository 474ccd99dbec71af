// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final int vertexCount;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;

    public MeshData(int vertexCount, VertexFormat.Mode mode, VertexFormat format) {
        this.vertexCount = vertexCount;
        this.mode = mode;
        this.format = format;
    }

    public int vertexCount() { return vertexCount; }

    public VertexFormat.Mode mode() { return mode; }

    public VertexFormat format() { return format; }

    @Override
    public void close() {}
}
