// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

/** Vertex buffers by render type; nothing is drawn here. */
public interface MultiBufferSource {
    /** Buffers drawn when a batch ends. */
    class BufferSource implements MultiBufferSource {
        public void endBatch() {}
    }
}
