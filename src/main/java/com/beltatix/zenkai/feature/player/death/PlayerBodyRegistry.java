/*
 * Keeps two persisted collections for the server: a list of body entries (id, owner, dimension,
 * position, creation time) and a map of condemned body ids to a spill flag. Both live in the
 * overworld's saved data, so every dimension shares one registry. Callers add or replace entries
 * with put, update them with move, and retire them with condemn, which moves a body from the list
 * into the condemned map until takeCondemned claims it once. Changes call setDirty so they are
 * written on the next save; save and load round-trip both collections through NBT lists.
 */
package com.beltatix.zenkai.feature.player.death;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent registry of player bodies, stored with the overworld. One entry per
 * body, keyed by its UUID; also tracks condemned bodies awaiting their spill.
 */
public class PlayerBodyRegistry extends SavedData {
    private static final String ID = "zenkai_player_bodies";

    public record Entry(UUID bodyId, UUID owner, ResourceKey<Level> dimension, BlockPos pos, long createdAt) {}

    private final List<Entry> entries = new ArrayList<>();
    /**
     * Death-spill requests for bodies whose chunks weren't loaded at
     * retirement, mapped to whether their contents spill.
     */
    private final Map<UUID, Boolean> condemned = new HashMap<>();

    /**
     * Builds an empty registry when no saved file exists; otherwise load rebuilds it from the
     * stored tag.
     */
    public static final SavedData.Factory<PlayerBodyRegistry> FACTORY =
            new SavedData.Factory<>(PlayerBodyRegistry::new, PlayerBodyRegistry::load, null);

    public static PlayerBodyRegistry get(MinecraftServer server) {
        // Looking up storage on the overworld, not the body's level, is what makes this registry
        // shared across dimensions.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, ID);
    }

    public void put(Entry e) {
        // Removing any entry with the same body id first keeps at most one entry per body; a
        // re-put entry moves to the end of the list.
        entries.removeIf(o -> o.bodyId.equals(e.bodyId));
        entries.add(e);
        setDirty();
    }

    /** Update a known body's recorded dimension/position. */
    public void move(UUID bodyId, ResourceKey<Level> dim, BlockPos pos) {
        for (int i = 0; i < entries.size(); i++) {
            Entry o = entries.get(i);
            if (o.bodyId.equals(bodyId)) {
                // An unchanged location returns without setDirty, so repeated updates cost no
                // save. An unknown id falls through the loop and changes nothing.
                if (o.dimension.equals(dim) && o.pos.equals(pos)) return;
                entries.set(i, new Entry(o.bodyId, o.owner, dim, pos, o.createdAt));
                setDirty();
                return;
            }
        }
    }

    public void remove(UUID bodyId) {
        if (entries.removeIf(o -> o.bodyId.equals(bodyId))) setDirty();
    }

    /** Drop the body's entry and queue a death-spill request for it. */
    public void condemn(UUID bodyId, boolean spill) {
        // remove marks dirty only when an entry existed, so condemn marks dirty itself: the
        // condemned map changes even for an id with no entry.
        remove(bodyId);
        condemned.put(bodyId, spill);
        setDirty();
    }

    /** Claim a pending condemnation (or null) — the spill runs exactly once. */
    @Nullable
    public Boolean takeCondemned(UUID bodyId) {
        // Fast path for the common case of nothing pending.
        if (condemned.isEmpty()) return null;
        // Removing, not reading, makes the claim one-shot: a second call for the same id returns
        // null.
        Boolean spill = condemned.remove(bodyId);
        if (spill != null) setDirty();
        return spill;
    }

    public List<Entry> all() {
        // Returns a copy, so callers may sort or edit the list without changing the registry.
        return new ArrayList<>(entries);
    }

    public List<Entry> of(UUID owner) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries) if (e.owner.equals(owner)) out.add(e);
        // Sorted oldest first; List.sort is stable, so equal timestamps keep insertion order.
        // newest relies on this order and takes the last element.
        out.sort(Comparator.comparingLong(Entry::createdAt));
        return out;
    }

    /** Newest body for an owner, or null. */
    @Nullable
    public Entry newest(UUID owner) {
        List<Entry> l = of(owner);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag t = new CompoundTag();
            t.put("body", NbtUtils.createUUID(e.bodyId));
            t.put("owner", NbtUtils.createUUID(e.owner));
            // The dimension is stored as its resource-location string and the position packed into
            // one long.
            t.putString("dim", e.dimension.location().toString());
            t.putLong("pos", e.pos.asLong());
            t.putLong("at", e.createdAt);
            list.add(t);
        }
        tag.put("bodies", list);
        ListTag dead = new ListTag();
        for (Map.Entry<UUID, Boolean> condemnedEntry : condemned.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.put("id", NbtUtils.createUUID(condemnedEntry.getKey()));
            t.putBoolean("spill", condemnedEntry.getValue());
            dead.add(t);
        }
        tag.put("condemned", dead);
        return tag;
    }

    public static PlayerBodyRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerBodyRegistry r = new PlayerBodyRegistry();
        for (Tag element : tag.getList("bodies", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            ResourceLocation dim = ResourceLocation.tryParse(t.getString("dim"));
            // An unparsable dimension string drops that entry silently instead of failing the
            // whole load.
            if (dim == null) continue;
            r.entries.add(new Entry(
                    NbtUtils.loadUUID(t.get("body")),
                    NbtUtils.loadUUID(t.get("owner")),
                    ResourceKey.create(Registries.DIMENSION, dim),
                    BlockPos.of(t.getLong("pos")),
                    t.getLong("at")));
        }
        for (Tag element : tag.getList("condemned", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) element;
            // Condemned ids load without any dimension check, so pending spills survive even when
            // their entries were dropped.
            r.condemned.put(NbtUtils.loadUUID(t.get("id")), t.getBoolean("spill"));
        }
        return r;
    }
}
