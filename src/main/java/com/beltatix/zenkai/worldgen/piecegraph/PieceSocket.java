package com.beltatix.zenkai.worldgen.piecegraph;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * A connector on a piece: its socket id, its position in the piece's template
 * coordinates, and its facing.
 */
public record PieceSocket(ResourceLocation socket, BlockPos localPos, Direction localFacing) {}
