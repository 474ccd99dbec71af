package com.beltatix.zenkai.feature.player;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Skill-node state with TWO layers:
 * <ul>
 *   <li><b>derived</b> — levels replaced wholesale through
 *       {@link #replaceWith}.</li>
 *   <li><b>owned</b> — levels set one node at a time through
 *       {@link #setOwned}.</li>
 * </ul>
 * {@link #level} returns {@code max(derived, owned)}. Both layers are
 * saved and loaded.
 */
public final class PlayerSkillTree {

    public static final int VERSION = 3;

    /** Levels set through {@link #replaceWith}. */
    private final Map<ResourceLocation, Integer> derived = new LinkedHashMap<>();
    /** Levels set through {@link #setOwned}. */
    private final Map<ResourceLocation, Integer> owned = new LinkedHashMap<>();
    private int version = 0;

    /** Effective level = best of derived and owned. */
    public int level(ResourceLocation id) {
        return Math.max(derived.getOrDefault(id, 0), owned.getOrDefault(id, 0));
    }

    public boolean owns(ResourceLocation id) { return level(id) > 0; }

    /** Level in the owned layer (0 when only derived). */
    public int ownedLevel(ResourceLocation id) { return owned.getOrDefault(id, 0); }

    /** Effective levels of both layers merged. */
    public Map<ResourceLocation, Integer> all() {
        Map<ResourceLocation, Integer> out = new LinkedHashMap<>(derived);
        // A node in both layers keeps the higher level, e.g. derived 2 and owned 3 gives 3.
        owned.forEach((k, v) -> out.merge(k, v, Math::max));
        return Collections.unmodifiableMap(out);
    }

    /** Owned layer only. */
    public Map<ResourceLocation, Integer> ownedNodes() {
        return Collections.unmodifiableMap(owned);
    }

    public int version() { return version; }
    public void setVersion(int v) { version = v; }

    /** Replaces the derived layer exactly. Returns true when the
     *  derived layer differed from {@code fresh}. */
    public boolean replaceWith(Map<ResourceLocation, Integer> fresh) {
        // Computed before the clear below, which would otherwise wipe the state being compared.
        boolean changed = !derived.equals(fresh);
        derived.clear();
        derived.putAll(fresh);
        return changed;
    }

    /** Sets an owned level (0 / negative removes the entry). */
    public void setOwned(ResourceLocation id, int level) {
        if (level <= 0) owned.remove(id);
        else owned.put(id, level);
    }

    /**
     * The version is left unchanged.
     */
    public void clear() {
        derived.clear();
        owned.clear();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("version", version);
        // The derived layer is stored under "nodes"; load must read the same keys.
        tag.put("nodes", write(derived));
        tag.put("owned", write(owned));
        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing version reads as 0.
        version = tag.getInt("version");
        read(tag.getCompound("nodes"), derived);
        read(tag.getCompound("owned"), owned);
    }

    private static CompoundTag write(Map<ResourceLocation, Integer> m) {
        CompoundTag n = new CompoundTag();
        m.forEach((id, lvl) -> n.putInt(id.toString(), lvl));
        return n;
    }

    private static void read(CompoundTag n, Map<ResourceLocation, Integer> into) {
        // Cleared first so a load replaces the layer. A missing compound reads as empty and
        // empties the layer.
        into.clear();
        for (String k : n.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(k);
            int lvl = n.getInt(k);
            // Unparseable keys and levels of zero or less are dropped; a missing or non-numeric
            // entry reads as 0, so it is dropped too.
            if (id != null && lvl > 0) into.put(id, lvl);
        }
    }
}
