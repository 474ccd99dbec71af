// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.configurations.DiskConfiguration;

/** Replaces the target blocks in a round disk around the origin, half_height up and down. */
public class DiskFeature extends Feature<DiskConfiguration> {
    public DiskFeature(Codec<DiskConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<DiskConfiguration> ctx) {
        DiskConfiguration c = ctx.config();
        WorldGenLevel level = ctx.level();
        int radius = c.minRadius() + ctx.random().nextInt(c.maxRadius() - c.minRadius() + 1);
        boolean placed = false;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int dy = -c.halfHeight(); dy <= c.halfHeight(); dy++) {
                    BlockPos p = ctx.origin().offset(dx, dy, dz);
                    Block here = level.getBlockState(p).getBlock();
                    if (!c.targets().contains(here)) continue;
                    // Always lays the fallback state, whereas Minecraft asks the disk's rule-based
                    // state provider at each position, and its rules may pick other states.
                    level.setBlock(p, c.state(), 2);
                    placed = true;
                }
            }
        }
        return placed;
    }
}
