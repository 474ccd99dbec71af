/*
 * Keeps a per-level set of string keys for placed structures, persisted in the level's data
 * storage. get loads or creates it via FACTORY; marking and unmarking flag it dirty only when the
 * set changes, and save and load round-trip the same "placed" list.
 */
package com.beltatix.zenkai.worldgen;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

/**
 * Per-dimension record of which structures have already been placed, keyed by string.
 * Stored as {@code SavedData} under {@code "zenkai_structures"} in each level's data storage.
 */
public class DimensionStructureData extends SavedData {
    private static final String ID = "zenkai_structures";

    private final Set<String> placed = new HashSet<>();

    public static DimensionStructureData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, ID);
    }

    public boolean isPlaced(String key) {
        return placed.contains(key);
    }

    public void markPlaced(String key) {
        // A duplicate key makes add return false, so nothing is marked dirty.
        if (placed.add(key)) setDirty();
    }

    /**
     * Removes the mark for {@code key}, so the structure can be placed again.
     */
    public void unmarkPlaced(String key) {
        if (placed.remove(key)) setDirty();
    }

    public static DimensionStructureData load(CompoundTag tag, HolderLookup.Provider registries) {
        DimensionStructureData d = new DimensionStructureData();
        // A missing "placed" entry yields an empty list, so the set starts empty.
        ListTag list = tag.getList("placed", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) d.placed.add(list.getString(i));
        return d;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        ListTag list = new ListTag();
        // HashSet order is unspecified, so the list order may differ between saves.
        for (String s : placed) list.add(StringTag.valueOf(s));
        tag.put("placed", list);
        return tag;
    }

    /**
     * The first function builds an empty record when nothing is stored; the second parses stored
     * data.
     */
    public static final SavedData.Factory<DimensionStructureData> FACTORY =
            new SavedData.Factory<>(DimensionStructureData::new, DimensionStructureData::load, null);
}
