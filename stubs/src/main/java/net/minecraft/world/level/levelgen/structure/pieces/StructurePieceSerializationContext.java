// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure.pieces;

/** What a piece may need while it is saved or loaded (nothing, in the stand-in). */
public record StructurePieceSerializationContext() {}
