package com.beltatix.zenkai.worldgen.structure;

import com.beltatix.zenkai.content.entity.otherworld.AngelEntity;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ModStructures;
import com.beltatix.zenkai.worldgen.LocalGroundProbe;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndRodBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.event.EventHooks;

/**
 * The Frieza cocoon: a large white cocoon hanging from a cherry tree over a
 * small flower meadow. The whole structure is hand-coded geometry, so there is
 * no template file.
 */
public class FriezaCocoonPiece extends StructurePiece {

    /**
     * {@code origin} is the tree base before ground probing; {@link #alongX}
     * picks whether the local along axis points east or south, so the whole
     * structure can be turned 90°.
     */
    private final BlockPos origin;
    private final boolean alongX;

    private static final int TRUNK_OFFSET = 6;       // |along| of the widened trunk
    private static final int TRUNK_TOP = 14;         // trunk top height
    private static final int BRANCH_Y = 12;          // suspension-branch height
    // The hanging cocoon: stacked discs that swell then taper. Local ys
    // COCOON_BOTTOM..COCOON_BOTTOM+len-1.
    private static final int COCOON_BOTTOM = 3;
    /**
     * Seven discs, so the cocoon spans local y 3..9; the widest radius, 2.5, gives a loop bound of
     * 3.
     */
    private static final double[] COCOON_RADII = {1.0, 1.8, 2.3, 2.5, 2.4, 2.0, 1.2};
    private static final int MEADOW_RADIUS = 7;      // lateral half-width of the meadow
    private static final int GROUND_SEARCH_RADIUS = 4; // ground probe search radius
    // Bounding box: ±HALF horizontally, from COCOON_BOTTOM below the origin up
    // to HEIGHT above it.
    private static final int HALF = 13;
    private static final int HEIGHT = 20;
    // Canopy lobes: local (along, lateral, y) centers, then horizontal and
    // vertical semi-axes.
    private static final double[][] CANOPY = {
        {-6, 0.5, 15.5, 5.2, 2.6},    // main mound over the trunk
        {-1, 0.0, 14.5, 4.2, 2.0},    // lobe over the cocoon
        {-10.5, 0.5, 14.0, 3.2, 2.0}, // outboard puff
        {-6, 4.5, 14.0, 3.2, 2.0},    // +lateral puff
        {-6, -3.5, 14.0, 3.2, 2.0},   // -lateral puff
    };
    /**
     * No lobe holds a whole-block point at y 12, because the lobes whose bottom reaches 12 are
     * centered between blocks, so scanning from 13 loses nothing.
     */
    private static final int CANOPY_MIN_Y = 13;      // lowest canopy layer scanned
    private static final List<Block> FLOWERS = List.of(
            Blocks.PINK_TULIP, Blocks.ALLIUM, Blocks.OXEYE_DAISY,
            Blocks.LILY_OF_THE_VALLEY, Blocks.AZURE_BLUET, Blocks.CORNFLOWER);

    public FriezaCocoonPiece(BlockPos origin, boolean alongX) {
        super(ModStructures.FRIEZA_COCOON_PIECE.get(), 0, new BoundingBox(
                origin.getX() - HALF, origin.getY() - COCOON_BOTTOM, origin.getZ() - HALF,
                origin.getX() + HALF, origin.getY() + HEIGHT, origin.getZ() + HALF));
        this.origin = origin;
        this.alongX = alongX;
    }

    /**
     * Reads the keys written by addAdditionalSaveData; renaming a key on either side breaks saved
     * structures.
     */
    public FriezaCocoonPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.FRIEZA_COCOON_PIECE.get(), tag);
        this.origin = new BlockPos(tag.getInt("OX"), tag.getInt("OY"), tag.getInt("OZ"));
        this.alongX = tag.getBoolean("AlongX");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putInt("OX", origin.getX());
        tag.putInt("OY", origin.getY());
        tag.putInt("OZ", origin.getZ());
        tag.putBoolean("AlongX", alongX);
    }

    /** World position for local (along, lateral, y); lateral runs clockwise of along. */
    private BlockPos at(BlockPos base, int a, int l, int y) {
        Direction along = alongX ? Direction.EAST : Direction.SOUTH;
        // Lateral +1 is south when along is east, and west when along is south.
        return base.relative(along, a).relative(along.getClockWise(), l).above(y);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Re-anchor to the ground probed near the origin, falling back to the
        // origin's own height when no ground is found.
        int g0 = LocalGroundProbe.findGroundY(level, origin.getX(), origin.getY(), origin.getZ(), GROUND_SEARCH_RADIUS);
        if (g0 == Integer.MIN_VALUE) g0 = origin.getY();
        BlockPos base = new BlockPos(origin.getX(), g0, origin.getZ());

        final Direction along = alongX ? Direction.EAST : Direction.SOUTH;
        final Direction.Axis alongAxis = along.getAxis();
        final Direction.Axis sideAxis = along.getClockWise().getAxis();

        // The meadow goes first, so the trunk and roots placed afterwards replace any grass or
        // flower in their columns.
        meadow(level, chunkBox, base, g0);

        final BlockState trunk = Blocks.CHERRY_LOG.defaultBlockState();
        final BlockState wood = Blocks.CHERRY_WOOD.defaultBlockState();

        // A straight 2x2 cherry-log trunk at along -7..-6, from three blocks
        // below ground up to TRUNK_TOP.
        for (int a = -7; a <= -6; a++) {
            for (int l = 0; l <= 1; l++) {
                // Starting at y -3 sinks the trunk into the ground; set() drops any part below the
                // world's minimum build height.
                for (int y = -3; y <= TRUNK_TOP; y++) {
                    set(level, chunkBox, at(base, a, l, y), trunk);
                }
            }
        }
        // Splayed wood roots bracing the widened base.
        int[][] roots = {{-5, 0}, {-8, 1}, {-6, -1}, {-7, 2}};
        for (int[] r : roots) {
            set(level, chunkBox, at(base, r[0], r[1], 0), wood);
            set(level, chunkBox, at(base, r[0], r[1], -1), wood);
        }

        // Suspension branch running from the trunk to the point above the
        // cocoon, plus a back limb and side limbs reaching into the crown.
        final BlockState branchLog = Blocks.CHERRY_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, alongAxis);

        // Console stepping up from the trunk's side to the branch.
        set(level, chunkBox, at(base, -5, 0, 10), wood); // joint on the trunk
        set(level, chunkBox, at(base, -4, 0, 11), wood); // step up
        set(level, chunkBox, at(base, -4, 0, 10), wood); // fill under the step
        // Main span (a=-3..2 at BRANCH_Y), ending above the cocoon.
        for (int a = -3; a <= 2; a++) set(level, chunkBox, at(base, a, 0, BRANCH_Y), branchLog);
        set(level, chunkBox, at(base, -3, 0, 11), wood);   // step from the console up to the span
        // Back limb past the trunk, rising one block at its tip.
        for (int a = -8; a >= -10; a--) {
            set(level, chunkBox, at(base, a, 0, BRANCH_Y - 1 + (a <= -10 ? 1 : 0)), branchLog);
        }
        // Side limbs on both lateral sides, rising one block at their tips.
        final BlockState sideLog = Blocks.CHERRY_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, sideAxis);
        for (int l = 2; l <= 4; l++) {
            set(level, chunkBox, at(base, -6, l, BRANCH_Y - 2 + (l == 4 ? 1 : 0)), sideLog);
        }
        for (int l = -1; l >= -3; l--) {
            set(level, chunkBox, at(base, -7, l, BRANCH_Y - 2 + (l == -3 ? 1 : 0)), sideLog);
        }

        // Runs after every log: leaves go only into air, so they never replace wood.
        canopy(level, chunkBox, base);

        // The cocoon hangs under the end of the span; a column of downward end
        // rods links its top to the branch.
        final int cocoonTop = COCOON_BOTTOM + COCOON_RADII.length - 1;
        final BlockState thread = Blocks.END_ROD.defaultBlockState()
                .setValue(EndRodBlock.FACING, Direction.DOWN);
        for (int y = cocoonTop + 1; y < BRANCH_Y; y++) set(level, chunkBox, at(base, 0, 0, y), thread); // thread cocoon -> branch
        cocoon(level, chunkBox, base);

        // Two angels on opposite sides of the orbit (phase 0 and pi).
        BlockPos orbitCenter = at(base, 0, 0, COCOON_BOTTOM);
        angel(level, chunkBox, orbitCenter, 0.0, 0);
        angel(level, chunkBox, orbitCenter, Math.PI, 1);
    }

    /**
     * The cocoon: stacked discs that swell then taper, white wool with a
     * concrete fold pattern, and a small quartz-and-purple face.
     */
    private void cocoon(WorldGenLevel level, BoundingBox chunkBox, BlockPos base) {
        final BlockState silk = Blocks.WHITE_WOOL.defaultBlockState();
        final BlockState fold = Blocks.WHITE_CONCRETE.defaultBlockState();
        final BlockState face = Blocks.SMOOTH_QUARTZ.defaultBlockState();
        final BlockState head = Blocks.PURPLE_CONCRETE.defaultBlockState();

        // Each disc is solid; every third angular band, shifted with height,
        // is concrete so the surface reads as spiralling folds.
        for (int i = 0; i < COCOON_RADII.length; i++) {
            double r = COCOON_RADII[i];
            int y = COCOON_BOTTOM + i;
            int ri = (int) Math.ceil(r);
            for (int a = -ri; a <= ri; a++) {
                for (int l = -ri; l <= ri; l++) {
                    // The 0.3 slack rounds the disc out: radius 1.0 keeps a five-block plus, and
                    // radius 2.5 keeps offset (2,1) but not (3,0).
                    if (a * a + l * l > r * r + 0.3) continue; // disc footprint only
                    double ang = Math.atan2(l, a);
                    // floorMod keeps the band index non-negative for the negative angles atan2
                    // returns.
                    boolean isFold = Math.floorMod((int) Math.floor(ang * 2.5 + y * 0.9), 3) == 0;
                    set(level, chunkBox, at(base, a, l, y), isFold ? fold : silk);
                }
            }
        }
        // Face on the lateral +2 side: a quartz center flanked by purple on
        // both sides, with purple above it.
        final int faceY = 5 + 2;
        set(level, chunkBox, at(base, 0, 2, faceY), face);
        set(level, chunkBox, at(base, -1, 2, faceY), head);
        set(level, chunkBox, at(base, 1, 2, faceY), head);
        set(level, chunkBox, at(base, 0, 2, faceY + 1), head);
    }

    /**
     * Fills the canopy lobes with persistent cherry leaves (only into air),
     * then hangs short leaf drips under the outer canopy columns.
     */
    private void canopy(WorldGenLevel level, BoundingBox chunkBox, BlockPos base) {
        final BlockState leaves = Blocks.CHERRY_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true); // no decay
        for (int a = -HALF; a <= HALF; a++) {
            for (int l = -HALF; l <= HALF; l++) {
                int lowest = Integer.MAX_VALUE;
                for (int y = CANOPY_MIN_Y; y <= HEIGHT; y++) {
                    BlockPos p = at(base, a, l, y);
                    if (inCanopy(a, l, y, p)) {
                        // lowest counts canopy cells even where a block was already present, so
                        // drips follow the lobe shape rather than the leaves actually placed.
                        if (level.getBlockState(p).isAir()) set(level, chunkBox, p, leaves);
                        lowest = Math.min(lowest, y);
                    }
                }
                // Ragged drips of one or two leaves under the outer canopy,
                // picked by a position hash.
                if (lowest != Integer.MAX_VALUE && Math.abs(a) + Math.abs(l) > 3) {
                    // Hashing world positions instead of the chunk's RandomSource gives every
                    // chunk the same answer for a column, so shapes crossing chunk edges stay
                    // whole. h 0 gives two leaves, 1..2 one, and 3..6 none.
                    int h = Math.floorMod(at(base, a, l, 0).hashCode() * 31, 7);
                    int drop = h == 0 ? 2 : h <= 2 ? 1 : 0;
                    for (int d = 1; d <= drop; d++) {
                        BlockPos p = at(base, a, l, lowest - d);
                        if (level.getBlockState(p).isAir()) set(level, chunkBox, p, leaves);
                    }
                }
            }
        }
    }

    private static boolean inCanopy(int a, int l, int y, BlockPos p) {
        // Position-hashed noise erodes the lobe edges reproducibly.
        double noise = Math.floorMod(p.hashCode() * 17, 100) / 100.0 * 0.22;
        for (double[] c : CANOPY) {
            double dx = (a - c[0]) / c[3];
            double dz = (l - c[1]) / c[3];
            double dy = (y - c[2]) / c[4];
            if (dx * dx + dz * dz + dy * dy <= 1.0 - noise) return true;
        }
        return false;
    }

    /**
     * Small meadow: an irregular grass ellipse shifted toward the trunk, with
     * hashed flowers, pink petals and short grass. Each column probes its own
     * ground level.
     */
    private void meadow(WorldGenLevel level, BoundingBox chunkBox, BlockPos base, int g0) {
        final BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
        for (int a = -13; a <= 7; a++) {
            for (int l = -7; l <= 7; l++) {
                // Ellipse centered at along -3, with a hashed ragged edge.
                double da = (a + 3) / 9.0, dl = l / 7.0;
                int h = Math.floorMod(at(base, a, l, 0).hashCode() * 131, 100);
                // h 0..99 lowers the threshold from 1.0 to 0.7525, raggedly trimming the edge.
                if (da * da + dl * dl > 1.0 - h / 400.0) continue; // outside the ellipse
                BlockPos col = at(base, a, l, 0);
                int g = LocalGroundProbe.findGroundY(level, col.getX(), g0, col.getZ(), GROUND_SEARCH_RADIUS);
                if (g == Integer.MIN_VALUE) continue; // no ground found — leave the column as is
                BlockPos top = new BlockPos(col.getX(), g, col.getZ());
                set(level, chunkBox, top.below(), grass);
                if (level.getBlockState(top).isAir()) {
                    // h also picks the decoration: 0..21 a flower (h % 6), 22..39 petals with
                    // amount 1..4, 40..54 short grass, and the rest stays bare.
                    if (h < 22) {
                        set(level, chunkBox, top, FLOWERS.get(h % FLOWERS.size()).defaultBlockState());
                    } else if (h < 40) {
                        set(level, chunkBox, top, Blocks.PINK_PETALS.defaultBlockState()
                                .setValue(PinkPetalsBlock.AMOUNT, 1 + h % 4)
                                .setValue(PinkPetalsBlock.FACING, Direction.from2DDataValue(h % 4)));
                    } else if (h < 55) {
                        set(level, chunkBox, top, Blocks.SHORT_GRASS.defaultBlockState());
                    }
                }
            }
        }
    }

    private static void angel(WorldGenLevel level, BoundingBox chunkBox, BlockPos center, double phase, int voice) {
        double x = center.getX() + 0.5 + Math.cos(phase) * AngelEntity.ORBIT_RADIUS;
        double y = center.getY() + AngelEntity.ORBIT_HEIGHT;
        double z = center.getZ() + 0.5 + Math.sin(phase) * AngelEntity.ORBIT_RADIUS;
        // Only the chunk whose box holds the spawn point adds the angel, so each one appears once
        // even though postProcess runs per chunk.
        if (!chunkBox.isInside(BlockPos.containing(x, y, z))) return;
        AngelEntity angel = ModEntities.ANGEL.get().create(level.getLevel());
        // create() can return null, in which case no angel is added.
        if (angel == null) return;
        angel.moveTo(x, y, z, 0.0f, 0.0f);
        angel.orbit(center, phase, voice);
        angel.setPersistenceRequired();
        EventHooks.finalizeMobSpawn(angel, level, level.getCurrentDifficultyAt(angel.blockPosition()),
                MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(angel);
    }

    // Places a block only inside the current chunk's box and at or above the
    // world's minimum build height.
    private static void set(WorldGenLevel level, BoundingBox chunkBox, BlockPos p, BlockState state) {
        if (chunkBox.isInside(p)) {
            // The trunk reaches three blocks below the base, which can fall under the minimum
            // build height.
            if (p.getY() < level.getMinBuildHeight()) return;
            // Without UPDATE_NEIGHBORS, neighbours are not notified as each block is written.
            level.setBlock(p, state, Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
        }
    }
}
