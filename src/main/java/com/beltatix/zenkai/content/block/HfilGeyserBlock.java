package com.beltatix.zenkai.content.block;

import com.beltatix.zenkai.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Hfil Geyser: a vent that periodically erupts, shooting anything standing on it into
 * the air.
 *
 * <p>The {@code GROUND} state, set from the terrain beneath at placement, picks which terrain
 * the vent is rendered against (scorched / pale / cinder).
 *
 * <p>{@code STAGE} states (3 ticks per stage, first eruption 100–200 ticks after idling):
 * <ul>
 *   <li><b>0 — resting</b>: just the vent block; idle cloud particles curl over the rim.
 *   <li><b>1–15 — erupting</b>: each step buffets entities standing on the vent with upward
 *       velocity and ejects cloud puffs.
 * </ul>
 */
public class HfilGeyserBlock extends Block {

    /**
     * Stage 0 rests; a scheduled tick at 0 only hisses and moves to 1, so stages 1 to 15 each
     * launch once: 15 launches 3 ticks apart, about 45 ticks of eruption.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 15);

    /**
     * Which floor the Geyser erupts from. Set at placement from the block below.
     */
    public enum Ground implements StringRepresentable {
        SCORCHED("scorched"),
        PALE("pale"),
        CINDER("cinder");

        private final String name;

        Ground(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public static final EnumProperty<Ground> GROUND = EnumProperty.create("ground", Ground.class);

    private static final int IDLE_MIN = 100;
    private static final int IDLE_MAX = 200;
    private static final int ERUPT_STEP_TICKS = 3;

    /** How far above the vent the eruption column lifts anything standing in it. */
    private static final int COLUMN_HEIGHT = 8;
    /** Upward velocity handed to entities caught in the column. */
    private static final double LAUNCH_SPEED = 1.1;

    /** The vent ground presentation for the block beneath. */
    public static Ground groundFor(BlockState ground) {
        // Any ground not matched here, including air, falls through to SCORCHED.
        if (ground.is(ModBlocks.HFIL_PALE_STONE.get())) return Ground.PALE;
        if (ground.is(ModBlocks.HFIL_CINDER_SAND.get()) || ground.is(ModBlocks.HFIL_CINDER_SANDSTONE.get())) {
            return Ground.CINDER;
        }
        return Ground.SCORCHED;
    }

    public HfilGeyserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(STAGE, 0)
                .setValue(GROUND, Ground.SCORCHED));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE, GROUND);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The clicked position of a place context is where the geyser will stand, so this reads
        // the block directly under the new vent.
        return defaultBlockState().setValue(
                GROUND, groundFor(ctx.getLevel().getBlockState(ctx.getClickedPos().below())));
    }

    /** Schedules the next blast a uniform-random idle time out. */
    public static void scheduleIdle(LevelAccessor level, BlockPos pos, Block block, RandomSource random) {
        // nextInt(101) yields 0 to 100, so the delay is 100 to 200 ticks, both ends included.
        level.scheduleTick(pos, block, IDLE_MIN + random.nextInt(IDLE_MAX - IDLE_MIN + 1));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Changing STAGE also calls onPlace with the old state being this block; without this
        // check every stage change would start a second, parallel idle schedule.
        if (level.isClientSide() || oldState.is(this)) return;
        scheduleIdle(level, pos, this, level.getRandom());
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Restarts the cycle if a vent has no pending tick. During an eruption a step tick is
        // always pending, so a random tick never disturbs one.
        if (!level.getBlockTicks().hasScheduledTick(pos, this)) {
            scheduleIdle(level, pos, this, random);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int stage = state.getValue(STAGE);

        // The opening tick launches nothing; the first push comes one step later, at stage 1.
        if (stage == 0) {
            // The vent opens: a deep hiss, then the column begins to climb.
            level.playSound(null, pos, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS,
                    1.4F, 0.5F + random.nextFloat() * 0.2F);
            // Clients only need the new stage, so neighbours are not notified.
            level.setBlock(pos, state.setValue(STAGE, 1), Block.UPDATE_CLIENTS);
            level.scheduleTick(pos, this, ERUPT_STEP_TICKS);
            return;
        }

        erupt(level, pos, random);

        // Stage 15 still erupts before resetting to 0 and going back to idle timing.
        if (stage >= 15) {
            level.setBlock(pos, state.setValue(STAGE, 0), Block.UPDATE_CLIENTS);
            scheduleIdle(level, pos, this, random);
        } else {
            level.setBlock(pos, state.setValue(STAGE, stage + 1), Block.UPDATE_CLIENTS);
            level.scheduleTick(pos, this, ERUPT_STEP_TICKS);
        }
    }

    /**
     * Buffets anything standing on the vent skyward and plumes cloud over the rim. Launches
     * are carried by {@code hurtMarked}, which makes the server send the new motion to the
     * client.
     */
    private static void erupt(ServerLevel level, BlockPos pos, RandomSource random) {
        // One block wide, from the vent's top face up to 8 blocks above it (y+1 to y+9).
        AABB column = new AABB(pos.getX(), pos.getY() + 1, pos.getZ(),
                pos.getX() + 1, pos.getY() + 1 + COLUMN_HEIGHT, pos.getZ() + 1);
        for (Entity e : level.getEntities((Entity) null, column, ent -> !ent.isSpectator())) {
            Vec3 v = e.getDeltaMovement();
            // Max keeps a faster upward motion rather than slowing an entity already rising;
            // horizontal motion is left alone.
            e.setDeltaMovement(v.x, Math.max(v.y, LAUNCH_SPEED), v.z);
            // Clears fall distance built up before the push, so the fall counts only from the top
            // of the launch.
            e.resetFallDistance();
            e.hurtMarked = true;
        }

        // Column of cloud rising from the vent.
        for (int i = 0; i < 4; i++) {
            // Spreads the puffs up to 0.2 blocks either side of the vent's centre.
            double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.4;
            double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.4;
            // With a count of 0 the offsets act as one direction scaled by the last argument,
            // giving a rise of 0.55 to 0.8 with slight sideways drift.
            level.sendParticles(ParticleTypes.CLOUD,
                    x, pos.getY() + 1.05, z,
                    0, (random.nextDouble() - 0.5) * 0.1, 1.0, (random.nextDouble() - 0.5) * 0.1,
                    0.55 + random.nextDouble() * 0.25);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Between eruptions the vent just sighs cloud puffs — and only while the block above is
        // air; a covered vent stays quiet until the next blast.
        if (state.getValue(STAGE) == 0 && random.nextInt(3) == 0) {
            if (!level.getBlockState(pos.above()).isAir()) return;
            level.addParticle(ParticleTypes.CLOUD,
                    pos.getX() + 0.3 + random.nextDouble() * 0.4, pos.getY() + 1.02,
                    pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0.03, 0);
        }
    }
}
