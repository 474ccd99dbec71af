// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

import org.jetbrains.annotations.Nullable;

/** How a group of particles is drawn: the buffer each frame's batch goes into. */
public interface ParticleRenderType {
    ParticleRenderType TERRAIN_SHEET = new Sheet("TERRAIN_SHEET");
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new Sheet("PARTICLE_SHEET_TRANSLUCENT");

    @Nullable
    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    record Sheet(String name) implements ParticleRenderType {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }
    }
}
