// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.vertex;

/** Uploads built meshes; there is no GPU here, so a mesh is only taken and released. */
public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {}
}
