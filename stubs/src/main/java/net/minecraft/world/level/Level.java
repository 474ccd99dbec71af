// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;

/** A level: a map of block states and a list of entities. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected long gameTime;
    private long dayTime;
    private int minBuildHeight = -64, maxBuildHeight = 320;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    /**
     * Always the empty registries here, not the server's, so block entity saving and loading below
     * get no registry data.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    @Override public int getMinBuildHeight() { return minBuildHeight; }
    @Override public int getMaxBuildHeight() { return maxBuildHeight; }
    /** The host sets a dimension's build height from its dimension type. */
    public void setBuildHeight(int minY, int height) { minBuildHeight = minY; maxBuildHeight = minY + height; }
    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }
    /** The server this level runs on; null on the client. */
    public MinecraftServer getServer() { return null; }
    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();
    public net.minecraft.world.damagesource.DamageSources damageSources() { return damageSources; }

    /** Day while the sky is bright (no weather here): from about tick 23460 to 12540 of each day, never in the Nether or End. */
    public boolean isDay() {
        if (dimension == NETHER || dimension == END) return false;
        double d = dayTime / 24000.0 - 0.25;
        d -= Math.floor(d);
        double timeOfDay = (d * 2.0 + (0.5 - Math.cos(d * Math.PI) / 2.0)) / 3.0;
        double bright = 0.5 + 2.0 * Math.max(-0.25, Math.min(0.25, Math.cos(timeOfDay * Math.PI * 2)));
        return (int) ((1.0 - bright) * 11.0) < 4;
    }

    /** 0 (full moon) to 7, one phase a day. */
    public int getMoonPhase() { return (int) (dayTime / 24000L % 8L + 8L) % 8; }

    /** True when no block stands anywhere above the position. */
    public boolean canSeeSky(BlockPos pos) {
        for (long key : blocks.keySet()) {
            if (BlockPos.getX(key) == pos.getX() && BlockPos.getZ(key) == pos.getZ() && BlockPos.getY(key) > pos.getY()) return false;
        }
        return true;
    }

    /** The overworld's flat floor, stone at y 63 where no block was set: as a flat world's ground, it lies wherever a player goes. */
    private boolean onFloor(BlockPos pos) { return dimension == OVERWORLD && pos.getY() == 63; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), (onFloor(pos) ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    /**
     * Flags are ignored: no neighbour or shape updates and nothing sent to clients, and it returns
     * true even when the state is unchanged or outside the build height, where the game returns
     * false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState oldState = getBlockState(pos);
        boolean sameBlock = oldState.getBlock() == state.getBlock();
        // Air on the floor is kept: a hole in it.
        if (state.isAir() && !onFloor(pos)) blocks.remove(pos.asLong());
        else blocks.put(pos.asLong(), state);
        // Only the new state's onPlace runs; the old state's onRemove is never called, unlike the
        // game.
        if (oldState != state) state.onPlace(this, pos.immutable(), oldState, false);
        if (sameBlock) return true;
        // A new block drops the old block entity; an EntityBlock brings its own.
        BlockEntity old = blockEntities.remove(pos.asLong());
        if (old != null) old.setRemoved();
        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = eb.newBlockEntity(pos, state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(pos.asLong(), be);
            }
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** Stand-in only: the level's loaded block entities, as the chunks hold them. */
    public List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    /**
     * Stand-in only: the set blocks as the level's save keeps them (the game's chunks): a palette of states (id and
     * property values), then x, y, z and palette index a block, and each block entity's own data at its position.
     */
    protected CompoundTag saveBlocks() {
        Map<BlockState, Integer> palette = new java.util.LinkedHashMap<>();
        int[] placed = new int[blocks.size() * 4];
        int i = 0;
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            placed[i++] = BlockPos.getX(e.getKey());
            placed[i++] = BlockPos.getY(e.getKey());
            placed[i++] = BlockPos.getZ(e.getKey());
            placed[i++] = palette.computeIfAbsent(e.getValue(), s -> palette.size());
        }
        ListTag states = new ListTag();
        for (BlockState state : palette.keySet()) {
            CompoundTag t = new CompoundTag(), values = new CompoundTag();
            t.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            state.getValues().forEach((p, v) -> values.putString(p.getName(), valueName(p, v)));
            t.put("Properties", values);
            states.add(t);
        }
        ListTag data = new ListTag();
        for (BlockEntity be : blockEntities.values()) {
            CompoundTag t = be.saveWithoutMetadata(registryAccess());
            t.put("Pos", NbtUtils.writeBlockPos(be.getBlockPos()));
            data.add(t);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Palette", states);
        tag.putIntArray("Placed", placed);
        tag.put("BlockEntities", data);
        return tag;
    }

    /** Stand-in only: the saved blocks in place of those the level has, their block entities made anew and given their data. */
    protected void loadBlocks(CompoundTag tag) {
        blocks.clear();
        blockEntities.values().forEach(BlockEntity::setRemoved);
        blockEntities.clear();
        ListTag states = tag.getList("Palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < states.size(); i++) {
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(states.getCompound(i).getString("Name")));
            BlockState state = (block == null ? Blocks.AIR : block).defaultBlockState();
            CompoundTag values = states.getCompound(i).getCompound("Properties");
            for (String name : values.getAllKeys()) {
                var property = state.getBlock().getStateDefinition().getProperty(name);
                if (property != null) state = withValue(state, property, values.getString(name));
            }
            palette.add(state);
        }
        int[] placed = tag.getIntArray("Placed");
        for (int i = 0; i + 3 < placed.length; i += 4) {
            BlockPos pos = new BlockPos(placed[i], placed[i + 1], placed[i + 2]);
            BlockState state = palette.get(placed[i + 3]);
            blocks.put(pos.asLong(), state);
            BlockEntity be = state.getBlock() instanceof EntityBlock eb ? eb.newBlockEntity(pos, state) : null;
            if (be == null) continue;
            be.setLevel(this);
            blockEntities.put(pos.asLong(), be);
        }
        ListTag data = tag.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < data.size(); i++) {
            BlockEntity be = NbtUtils.readBlockPos(data.getCompound(i), "Pos").map(this::getBlockEntity).orElse(null);
            if (be != null) be.loadWithComponents(data.getCompound(i), registryAccess());
        }
    }

    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName(property.getValueClass().cast(value));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(v -> state.setValue(property, v)).orElse(state);
    }

    public int getHeight(Heightmap.Types type, int x, int z) { return getHeightmapPos(type, new BlockPos(x, 0, z)).getY(); }
    /** The block above the highest non-air block of the column (the overworld's floor included), or the level's bottom when it is empty. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored: every type counts any non-air block, where the game's
        // types differ over leaves, fluids and blocks that do not stop motion.
        BlockPos floor = new BlockPos(pos.getX(), 63, pos.getZ());
        int top = onFloor(floor) && !getBlockState(floor).isAir() ? 64 : getMinBuildHeight();
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            long key = e.getKey();
            if (BlockPos.getX(key) == pos.getX() && BlockPos.getZ(key) == pos.getZ() && !e.getValue().isAir())
                top = Math.max(top, BlockPos.getY(key) + 1);
        }
        return new BlockPos(pos.getX(), top, pos.getZ());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    /**
     * Always leaves air, where the game leaves the block's fluid, so a waterlogged block would
     * become water there.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /** Sounds and particles are not played here. */
    public void playSound(Player except, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
                          net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean force, double x, double y, double z,
                            double dx, double dy, double dz) {}
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
                            double dx, double dy, double dz) {}

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (entities.contains(entity)) return true;
        entities.add(entity);
        // Posted after the entity is added, and a cancelled event keeps it in the level, unlike
        // the game, where cancelling stops the join; a second add also returns true here, where
        // the game refuses a duplicate.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this));
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity))
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(entity, this));
    }

    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    /** Entities of the class whose box meets {@code box} and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, net.minecraft.world.phys.AABB box,
                                                         java.util.function.Predicate<? super T> filter) {
        List<T> out = new java.util.ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (cls.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        }
        return out;
    }
    public List<Entity> getEntities(Entity except, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** Every live entity of the type that passes the filter. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(net.minecraft.world.entity.EntityType<T> type, java.util.function.Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (e.getType() == type && !e.isRemoved() && filter.test((T) e)) out.add((T) e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, net.minecraft.world.phys.AABB box) {
        return getEntitiesOfClass(cls, box, e -> true);
    }

    /** True when no solid block fills the box (blocks count as full cubes here). */
    public boolean noCollision(Entity entity, net.minecraft.world.phys.AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (!getBlockState(new BlockPos(x, y, z)).isAir()) return false;
        return true;
    }

    /** Walks the segment in small steps and stops at the first non-air block. */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext ctx) {
        net.minecraft.world.phys.Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double len = from.distanceTo(to);
        // Steps of at most 0.1 blocks: a segment of length 1.05 gives ceil(10.5) = 11 steps and 12
        // samples, so a block met only at a thin corner can fall between two samples.
        int steps = Math.max(1, (int) Math.ceil(len / 0.1));
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 p = from.lerp(to, i / (double) steps);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!getBlockState(pos).isAir()) {
                // The face is always UP and blocks count as full cubes, whatever the ClipContext's
                // block and fluid modes; the game reports the face the ray entered and traces real
                // shapes.
                return new net.minecraft.world.phys.BlockHitResult(p, net.minecraft.core.Direction.UP, pos, false);
            }
        }
        return net.minecraft.world.phys.BlockHitResult.miss(to, net.minecraft.core.Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    private final LevelTicks<Block> blockTicks = new LevelTicks<>();

    @Override public LevelTicks<Block> getBlockTicks() { return blockTicks; }
    @Override public RandomSource getRandom() { return random; }

    /** One tick of the level: time moves on, due block ticks and random block ticks run, block entities with a ticker and every entity tick. */
    public void tick() {
        gameTime++;
        dayTime++;
        if (this instanceof ServerLevel server) {
            blockTicks.tick(gameTime, (pos, block) -> {
                BlockState state = getBlockState(pos);
                if (state.is(block)) state.tick(server, pos, random);
            });
            // About three random ticks per 4096 blocks each tick, as the game's chunk sections get.
            for (Map.Entry<Long, BlockState> e : List.copyOf(blocks.entrySet())) {
                if (e.getValue().isRandomlyTicking() && random.nextInt(4096) < 3) {
                    e.getValue().randomTick(server, BlockPos.of(e.getKey()), random);
                }
            }
        }
        for (BlockEntity be : List.copyOf(blockEntities.values())) tickBlockEntity(be);
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved()) continue;
            // Cancelling the Pre event does not stop the tick here, unlike NeoForge.
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(e));
            e.tick();
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(e));
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock eb)) return;
        net.minecraft.world.level.block.entity.BlockEntityTicker<T> ticker = eb.getTicker(this, be.getBlockState(),
                (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }
}
