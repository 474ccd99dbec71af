// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    /** The level's own file: its clocks, its blocks and its entities. */
    private final Path file;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage, Path file) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
        this.file = file;
    }

    /**
     * Writes the level's game time and day time, its set blocks (with their block entities' data) and its entities, each
     * through its own save data under its kind's id (players are saved apart, by the player list).
     */
    public void save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Time", getGameTime());
        tag.putLong("DayTime", getDayTime());
        ListTag entities = new ListTag();
        for (Entity e : getAllEntities()) {
            if (e instanceof net.minecraft.world.entity.player.Player || e.getType() == null || !e.isAlive() || !e.shouldBeSaved()) continue;
            CompoundTag entity = e.saveWithoutId(new CompoundTag());
            entity.putString("id", EntityType.getKey(e.getType()).toString());
            entities.add(entity);
        }
        tag.put("Entities", entities);
        tag.put("Blocks", saveBlocks());
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the saved level back, if there is one: its clocks, and its blocks and entities in place of those its
     * generation placed again.
     */
    public void load() {
        if (!Files.exists(file)) return;
        CompoundTag tag;
        try {
            tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        gameTime = tag.getLong("Time");
        setDayTime(tag.getLong("DayTime"));
        if (tag.contains("Blocks")) loadBlocks(tag.getCompound("Blocks"));
        for (Entity e : getAllEntities()) if (!(e instanceof net.minecraft.world.entity.player.Player)) e.discard();
        ListTag entities = tag.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) EntityType.create(entities.getCompound(i), this).ifPresent(this::addFreshEntity);
    }

    public MinecraftServer getServer() { return server; }
    /** The world spawn: the top of the column at the origin. */
    public net.minecraft.core.BlockPos getSharedSpawnPos() {
        return getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, net.minecraft.core.BlockPos.ZERO);
    }
    public net.minecraft.world.level.chunk.LevelChunk getChunkAt(net.minecraft.core.BlockPos pos) {
        return new net.minecraft.world.level.chunk.LevelChunk(this, new net.minecraft.world.level.ChunkPos(pos));
    }
    public net.minecraft.world.level.GameRules getGameRules() { return server.getGameRules(); }
    public Entity getEntity(java.util.UUID uuid) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    /** Particles go to clients, which draw nothing here; returns how many were sent. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T particle, double x, double y, double z,
                                                                                    int count, double dx, double dy, double dz, double speed) {
        return count;
    }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public StructureManager structureManager() { return new StructureManager(this); }
    @Override public ServerLevel getLevel() { return this; }
    @Override public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(net.minecraft.core.BlockPos pos) { return new net.minecraft.world.DifficultyInstance(); }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }

    /** The chunk map's part: the entities each player here sees, by the player. */
    private final java.util.Map<ServerPlayer, java.util.Set<Entity>> seen = new java.util.HashMap<>();

    /** The level's tick, then the players start seeing the entities that came within range (NeoForge's StartTracking). */
    @Override
    public void tick() {
        super.tick();
        List<ServerPlayer> players = players();
        seen.keySet().retainAll(players);
        for (ServerPlayer player : players) {
            java.util.Set<Entity> set = seen.computeIfAbsent(player, p -> new java.util.HashSet<>());
            set.removeIf(e -> e.isRemoved() || e.level() != this || !inTrackingRange(player, e));
            for (Entity e : getAllEntities()) {
                if (e != player && inTrackingRange(player, e) && set.add(e))
                    net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking(player, e));
            }
        }
    }

    /** Within the entity kind's range and the server's view distance of 10 chunks, on x and z. */
    private static boolean inTrackingRange(ServerPlayer player, Entity e) {
        int chunks = e.getType() == null ? 10 : Math.min(10, e.getType().clientTrackingRange());
        double range = chunks * 16;
        return Math.abs(e.getX() - player.getX()) <= range && Math.abs(e.getZ() - player.getZ()) <= range;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
}
