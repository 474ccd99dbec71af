// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record FeaturePlaceContext<FC extends FeatureConfiguration>(WorldGenLevel level, ChunkGenerator chunkGenerator,
                                                                  RandomSource random, BlockPos origin, FC config) {}
