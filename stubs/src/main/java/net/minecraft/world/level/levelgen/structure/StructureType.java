// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

/** A kind of structure, known by the codec that reads its data file. */
@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
