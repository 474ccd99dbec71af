package com.beltatix.zenkai.worldgen.piecegraph;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;

/**
 * A placed piece: a structure NBT template, its template-space origin,
 * and the rotation applied to the whole piece.
 */
public record PlacedPiece(ResourceLocation nbt, BlockPos templatePosition, Rotation rotation) {}
