// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

/** Vertex buffers by render type; nothing is drawn here. */
public interface MultiBufferSource {
    com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type);

    /** Buffers drawn when a batch ends. */
    class BufferSource implements MultiBufferSource {
        @Override
        public com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type) {
            return new com.mojang.blaze3d.vertex.BufferBuilder(null, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                    com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL);
        }

        public void endBatch() {}
        public void endBatch(RenderType type) {}
    }
}
