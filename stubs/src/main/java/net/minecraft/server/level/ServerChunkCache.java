// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

/** A level's chunk source; here it only keeps the generator (the host sets a dimension's). */
public class ServerChunkCache {
    private ChunkGenerator generator = ChunkGenerator.EMPTY;

    public ChunkGenerator getGenerator() { return generator; }
    public void setGenerator(ChunkGenerator generator) { this.generator = generator; }
}
