// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.HitResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_ALL = 3;

    private final String name;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    /**
     * This name-taking constructor exists only in the stub; the game's Block is built from
     * Properties alone.
     */
    public Block(String name) {
        this(BlockBehaviour.Properties.of(), name);
    }

    public Block(BlockBehaviour.Properties properties) {
        this(properties, null);
    }

    private Block(BlockBehaviour.Properties properties, String name) {
        super(properties);
        this.name = name;
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        this.defaultState = stateDefinition.any();
    }

    /** Lists the block's state properties; none unless the block adds some. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public BlockState defaultBlockState() { return defaultState; }
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }
    public boolean isRandomlyTicking(BlockState state) { return properties.hasRandomTicks(); }
    /** Client-side effects; none here. */
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return new ItemStack(asItem());
    }
    /** After a living entity (a player) placed the block; nothing unless the block acts. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}
    public RenderShape getRenderShape(BlockState state) { return this == Blocks.AIR ? RenderShape.INVISIBLE : RenderShape.MODEL; }

    /** The item of the same id, or air when the block has none. */
    @Override
    public Item asItem() {
        // The game takes the item from its block-to-item map, filled by block items, and caches
        // it, so sharing an id alone gives no item there.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null ? Items.AIR : item;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        // The game prints Block{id} rather than the bare name or id.
        return name != null ? name : id != null ? id.toString() : getClass().getSimpleName();
    }
}
