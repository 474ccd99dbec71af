// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    /** UUID lookups read this map first, then the list. */
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        ServerPlayer mapped = playersByUUID.get(id);
        if (mapped != null) return mapped;
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player's data file: the world's playerdata folder, one file a player. */
    private static Path file(ServerPlayer player) {
        return player.getServer().getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    /**
     * Reads back a joining player's saved data, if it has any: its position and rotation and its data attachments, then
     * its dimension (when that level exists).
     */
    public void load(ServerPlayer player) {
        if (!Files.exists(file(player))) return;
        try {
            CompoundTag tag = NbtIo.readCompressed(file(player), NbtAccounter.unlimitedHeap());
            player.load(tag);
            ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("Dimension"));
            ServerLevel level = dimension == null ? null : player.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
            if (level != null && level != player.level()) {
                player.level().removeEntity(player);
                level.addFreshEntity(player);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a player's data: its position and rotation, its data attachments and its dimension. */
    public void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        try {
            Files.createDirectories(file(player).getParent());
            NbtIo.writeCompressed(tag, file(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes every player's data. */
    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }
}
