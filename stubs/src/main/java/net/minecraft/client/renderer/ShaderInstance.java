// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A shader program; nothing is compiled, and its uniforms keep the values they are given. */
public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    /** Needs the program's definition at {@code shaders/core/<path>.json}, as the host does; nothing is compiled. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        provider.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json"));
    }

    public Uniform getUniform(String uniform) { return uniforms.computeIfAbsent(uniform, Uniform::new); }

    public Uniform safeGetUniform(String uniform) { return getUniform(uniform); }
}
