// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

/** Turns one position into the positions a placed feature tries (count, spread, surface, rarity). */
@FunctionalInterface
public interface PlacementModifier {
    Stream<BlockPos> getPositions(WorldGenLevel level, RandomSource random, BlockPos pos);
}
