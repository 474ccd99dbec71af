// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block.state;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerLevel;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does, overridden per block. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    public Properties properties() { return properties; }

    /** Water in a water block or a waterlogged one, else none. */
    protected net.minecraft.world.level.material.FluidState getFluidState(BlockState state) {
        boolean water = this == net.minecraft.world.level.block.Blocks.WATER || state.getValues().entrySet().stream()
                .anyMatch(e -> e.getKey().getName().equals("waterlogged") && Boolean.TRUE.equals(e.getValue()));
        return (water ? net.minecraft.world.level.material.Fluids.WATER : net.minecraft.world.level.material.Fluids.EMPTY).defaultFluidState();
    }

    /** A player's right-click on the block with nothing used from the hand; PASS unless the block acts. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** After the state was set in the level (also when only its values changed). */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    /** Each tick for every entity whose feet are in the block. */
    protected void entityInside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {}

    /** A tick the block scheduled. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    /** A random tick, for blocks whose properties ask for them. */
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    /** A player's right-click on the block with an item; without a block action the hand-less use runs. */
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** The shape entities collide with; a full cube unless the block says otherwise. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.isAir() || !hasCollision ? Shapes.empty() : Shapes.block();
    }

    /** A block's settings. */
    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        float destroyTime, explosionResistance;
        boolean hasCollision = true, requiresTool, randomTicks, canOcclude = true, replaceable, liquid;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float friction = 0.6F;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = resist; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
        public Properties randomTicks() { randomTicks = true; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties friction(float f) { friction = f; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }

        public boolean hasRandomTicks() { return randomTicks; }
        public int lightEmission(BlockState state) { return lightEmission.applyAsInt(state); }
    }
}
