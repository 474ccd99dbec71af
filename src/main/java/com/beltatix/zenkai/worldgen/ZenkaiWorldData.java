/*
 * Keeps a set of string keys in saved data and writes it out as a list of strings under "placed".
 * get returns the single instance through FACTORY. markPlaced and unmarkPlaced call setDirty only
 * when the set really changes, so a repeated mark or a missing key causes no extra write.
 */
package com.beltatix.zenkai.worldgen;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

/**
 * Datos del mundo guardados en el Overworld. Las marcas de estructura colocada vivían aquí antes de
 * pasar a {@link DimensionStructureData}; las que quedan se migran desde {@link ZenkaiStructurePlacement}.
 */
public class ZenkaiWorldData extends SavedData {
    private static final String ID = "zenkai_world";

    private final Set<String> placed = new HashSet<>();

    public static ZenkaiWorldData get(MinecraftServer server) {
        // computeIfAbsent builds a fresh empty instance with the constructor when nothing is
        // stored, and rebuilds it with load when saved data exists.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, ID);
    }

    public boolean isPlaced(String key) {
        return placed.contains(key);
    }

    public void markPlaced(String key) {
        if (placed.add(key)) setDirty();
    }

    public void unmarkPlaced(String key) {
        if (placed.remove(key)) setDirty();
    }

    public static ZenkaiWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        ZenkaiWorldData d = new ZenkaiWorldData();
        // If "placed" is missing or holds other tags, getList gives an empty list, so an old or
        // foreign save loads as an empty set.
        ListTag list = tag.getList("placed", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) d.placed.add(list.getString(i));
        return d;
    }

    @Override
    public @NotNull CompoundTag save(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        ListTag list = new ListTag();
        for (String s : placed) list.add(StringTag.valueOf(s));
        tag.put("placed", list);
        return tag;
    }

    /**
     * The null third argument gives no data-fixer type, so the stored tag is read as it stands.
     */
    public static final SavedData.Factory<ZenkaiWorldData> FACTORY =
            new SavedData.Factory<>(ZenkaiWorldData::new, ZenkaiWorldData::load, null);
}
