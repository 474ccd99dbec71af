// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/** A rough blob of about {@code size} cells around the origin; each cell holding a target block becomes that target's ore. */
public class OreFeature extends Feature<OreConfiguration> {
    public OreFeature(Codec<OreConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<OreConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        double radius = Math.cbrt(ctx.config().size() * 3.0 / (4.0 * Math.PI));
        int r = (int) Math.ceil(radius);
        boolean placed = false;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double rough = radius * (0.8 + random.nextFloat() * 0.4);
                    if (dx * dx + dy * dy + dz * dz > rough * rough) continue;
                    BlockPos p = ctx.origin().offset(dx, dy, dz);
                    BlockState here = level.getBlockState(p);
                    for (OreConfiguration.TargetBlockState t : ctx.config().targetStates()) {
                        if (!here.is(t.target())) continue;
                        level.setBlock(p, t.state(), 2);
                        placed = true;
                        break;
                    }
                }
            }
        }
        return placed;
    }
}
