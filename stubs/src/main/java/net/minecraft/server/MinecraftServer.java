// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The game's server: its levels, its players, and the tick that moves them. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Path worldDir;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** Creates a level; its saved data and its own file (level.dat) live in the world folder under its dimension's name. */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        Path dir = key == Level.OVERWORLD ? worldDir
                : worldDir.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath());
        ServerLevel level = new ServerLevel(this, key, new DimensionDataStorage(dir.resolve("data"), registryAccess), dir.resolve("level.dat"));
        levels.put(key, level);
        return level;
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    /** Runs a task on the server thread: the stand-in has one thread, so it runs now. */
    public void execute(Runnable task) { task.run(); }

    public PlayerList getPlayerList() { return playerList; }
    private net.minecraft.commands.Commands commands;
    public net.minecraft.commands.Commands getCommands() { return commands; }
    /** The server's own command source (no player). */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() { return new net.minecraft.commands.CommandSourceStack(null, this, 4); }
    /** The stand-in reads all data from the class path, not from packs, so the repository is empty. */
    private final net.minecraft.server.packs.repository.PackRepository packRepository = new net.minecraft.server.packs.repository.PackRepository();
    public net.minecraft.server.packs.repository.PackRepository getPackRepository() { return packRepository; }
    /** The host hands over the dispatcher the mods registered their commands in. */
    public void useCommands(net.minecraft.commands.Commands commands) { this.commands = commands; }
    /** One set of game rules for the whole world, as in the level data. */
    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();
    public net.minecraft.world.level.GameRules getGameRules() { return gameRules; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public int getTickCount() { return tickCount; }
    public Path getWorldPath() { return worldDir; }

    /** One server tick: every level ticks, inside NeoForge's tick events as the patched game fires them. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Writes every player's data, every level's dirty saved data and every level's own file to disk. */
    public void saveAll() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.save();
        }
    }
}
