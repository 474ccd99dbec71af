package com.beltatix.zenkai.worldgen;

import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.registry.ModEntities;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.ScaffoldingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Drops an oni's boiling cauldron camp.
 *
 * <p>Footprint (radius 3): a round polished-blackstone pot with a magma floor and a bubble column
 * boiling inside, a lit campfire on each side, a scaffolding tower beside it, a dark-oak fence paddle
 * standing in the pot, and a red and a blue ogre posted as guards.
 *
 * <p>Fail-closed: one bounded probe under the footprint; nothing is written if the ground steps more
 * than {@link #MAX_STEP} from the origin surface.
 */
public class HfilOniCauldronFeature extends Feature<NoneFeatureConfiguration> {
    private static final int RADIUS = 3;
    private static final int HEIGHT = 4;
    private static final int GROUND_SEARCH_RADIUS = 4;
    private static final int MAX_STEP = 1;

    public HfilOniCauldronFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        int g0 = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(),
                GROUND_SEARCH_RADIUS);
        // There is no ground near the origin, so there is no camp.
        if (g0 == Integer.MIN_VALUE) return false;

        // probe a square pad two blocks wider than the pot on each side
        int pad = RADIUS + 2;
        // pad is 5, giving an 11×11 square of 121 probes. It covers the pot, the campfires at 4,
        // the tower at (4, 2) and the guards at 5.
        for (int dx = -pad; dx <= pad; dx++) {
            for (int dz = -pad; dz <= pad; dz++) {
                int g = LocalGroundProbe.findGroundY(level, origin.getX() + dx, g0, origin.getZ() + dz,
                        GROUND_SEARCH_RADIUS);
                if (g == Integer.MIN_VALUE) return false;
                // MAX_STEP is 1, so any column more than one block off g0 rejects the whole site
                // before any write.
                if (Math.abs(g - g0) > MAX_STEP) return false;
            }
        }

        // This is read before the footprint loop overwrites g0 - 1 with it.
        BlockState ground = level.getBlockState(new BlockPos(origin.getX(), g0 - 1, origin.getZ()));
        BlockPos base = new BlockPos(origin.getX(), g0, origin.getZ());

        BlockState wall = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();
        // DRAG_DOWN true is the column variant that pulls downward, the one that forms over magma.
        BlockState boiling = Blocks.BUBBLE_COLUMN.defaultBlockState()
                .setValue(BubbleColumnBlock.DRAG_DOWN, true);
        BlockState air = Blocks.AIR.defaultBlockState();

        // footprint: ground below, magma floor and bubble column inside, blackstone rim wall,
        // air cleared above.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // d2 ≤ 9 is the pot. d2 ≤ 4 is the boiling interior; 4 < d2 ≤ 9 is the blackstone
                // rim.
                int d2 = dx * dx + dz * dz;
                if (d2 > RADIUS * RADIUS) continue;
                boolean inside = d2 <= (RADIUS - 1) * (RADIUS - 1);
                int x = base.getX() + dx;
                int z = base.getZ() + dz;
                set(level, x, g0 - 1, z, ground); // under the pad: no mid-air squares
                set(level, x, g0 - 2, z, ground);
                set(level, x, g0, z, inside ? magma : wall);
                // The interior boils from g0 + 1 to g0 + 3. At g0 + HEIGHT the interior is air and
                // the rim continues, so the rim is five blocks tall.
                for (int y = 1; y < HEIGHT; y++) set(level, x, g0 + y, z, inside ? boiling : wall);
                set(level, x, g0 + HEIGHT, z, inside ? air : wall);
                // Three more layers of air above the rim top are cleared for every pot cell.
                for (int y = HEIGHT + 1; y <= HEIGHT + 3; y++) set(level, x, g0 + y, z, air);
            }
        }

        // a lit campfire just outside the rim on each side, facing outward
        BlockState campfire = Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, true);
        // Campfires stand four blocks out on each axis (d2 = 16, outside the rim) at g0. They are
        // placed only where that cell is air.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = base.relative(d, RADIUS + 1);
            if (level.getBlockState(p).isAir()) {
                set(level, p.getX(), p.getY(), p.getZ(),
                        campfire.setValue(CampfireBlock.FACING, d));
            }
        }

        // a scaffolding tower beside the rim, up to five blocks tall
        Direction side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // The tower is shifted two blocks clockwise from the campfire on the same side, so the two
        // never share a cell.
        BlockPos tower = base.relative(side, RADIUS + 1).relative(side.getClockWise(), 2);
        // This places at most five blocks (y 0..4).
        for (int y = 0; y <= 4; y++) {
            BlockPos p = tower.above(y);
            if (!level.getBlockState(p).isAir()) break; // stop at the first non-air block
            set(level, p.getX(), p.getY(), p.getZ(),
                    Blocks.SCAFFOLDING.defaultBlockState()
                            .setValue(ScaffoldingBlock.DISTANCE, 0)
                            .setValue(ScaffoldingBlock.BOTTOM, false));
        }

        // the stirring paddle: a dark-oak fence standing in the pot, waterlogged where it is in the boil
        BlockPos paddle = base.relative(side.getOpposite(), 1);
        // The paddle is one block from the centre (d2 = 1), inside the boil. It replaces the
        // bubble column cells there.
        BlockState fence = Blocks.DARK_OAK_FENCE.defaultBlockState();
        // It is waterlogged only from g0 + 1 to g0 + 3, where the boil is. From g0 + 4 to g0 + 6
        // it rises dry above the pot.
        for (int y = 1; y < HEIGHT; y++)
            set(level, paddle.getX(), g0 + y, paddle.getZ(), fence.setValue(FenceBlock.WATERLOGGED, true));
        for (int y = HEIGHT; y <= HEIGHT + 2; y++)
            set(level, paddle.getX(), g0 + y, paddle.getZ(), fence);
        set(level, paddle.getX(), g0, paddle.getZ(), magma);

        // two guards posted beside the pot
        spawnGuard(level, ModEntities.RED_OGRE.get(),
                base.relative(side.getClockWise(), RADIUS + 2), base);
        // The guards are posted five blocks out on the two sides perpendicular to the tower's
        // side, inside the probed pad.
        spawnGuard(level, ModEntities.BLUE_OGRE.get(),
                base.relative(side.getCounterClockWise(), RADIUS + 2), base);
        return true;
    }

    private static void spawnGuard(WorldGenLevel level, EntityType<OgreEntity> type,
                                   BlockPos at, BlockPos post) {
        // The search is centred on the guard spot's Y, which is g0. No ground means no guard, and
        // the camp still counts as placed.
        int g = LocalGroundProbe.findGroundY(level, at.getX(), at.getY(), at.getZ(),
                GROUND_SEARCH_RADIUS);
        if (g == Integer.MIN_VALUE) return;
        OgreEntity ogre = type.create(level.getLevel());
        // create can return null, in which case that guard is skipped.
        if (ogre == null) return;
        // The guard is centred on the block at the probed surface with a random yaw.
        ogre.moveTo(at.getX() + 0.5, g, at.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        // The spawn is finalised as a structure spawn before the entity joins the level.
        EventHooks.finalizeMobSpawn(ogre, level,
                level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        // This keeps the guard from despawning like an ordinary mob.
        ogre.setPersistenceRequired();
        ogre.guard(post);
        level.addFreshEntityWithPassengers(ogre);
    }

    private static void set(WorldGenLevel level, int x, int y, int z, BlockState state) {
        // Writes below the world's bottom are dropped, not clamped.
        if (y < level.getMinBuildHeight()) return;
        level.setBlock(new BlockPos(x, y, z), state, JanembaShapes.FLAGS);
    }
}
