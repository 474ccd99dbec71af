// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/** Vertex buffers by render type; nothing is drawn here. */
public interface MultiBufferSource {
    com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(com.mojang.blaze3d.vertex.ByteBufferBuilder buffer) { return new BufferSource(); }

    /** One open buffer per render type until its batch ends; ending a batch builds it and draws nothing. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();

        @Override
        public com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type) {
            GameRenderer.Recording.asked(type);
            return open.computeIfAbsent(type, t -> new BufferBuilder(null, t.mode(), t.format()));
        }

        public void endBatch() { for (RenderType type : Map.copyOf(open).keySet()) endBatch(type); }

        public void endBatch(RenderType type) {
            BufferBuilder builder = open.remove(type);
            if (builder == null) return;
            type.setupRenderState();
            builder.build();
            type.clearRenderState();
        }
    }
}
