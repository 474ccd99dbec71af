package com.beltatix.zenkai.client.hair;

import com.google.gson.JsonObject;
import com.beltatix.zenkai.feature.race.hair.strand.CustomHairCodes;
import com.beltatix.zenkai.feature.race.hair.strand.StrandGeoWriter;
import com.beltatix.zenkai.feature.race.hair.strand.StrandSet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;

/** Registers user-imported hair models with GeckoLib's cache for rendering. */
public final class CustomHairModels {
    private CustomHairModels() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-CustomHair");
    private static BakedGeoModel empty;

    /** Cache cap for blend styles: past it the least-recently-used bake is
     *  evicted (it rebuilds on demand). */
    private static final int MAX_BLENDS = 256;

    /** Least-recently-used blend ResourceLocations; evicting a key also
     *  drops the baked model so the next use re-bakes from the code. */
    private static final Map<ResourceLocation, Boolean> BLENDS =
            new LinkedHashMap<>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<ResourceLocation, Boolean> eldest) {
                    // Evicts only the one entry that pushed the size past 256, once per put.
                    if (size() <= MAX_BLENDS) return false;
                    // An immutable model cache can't evict: just stop tracking.
                    try {
                        // With the bake removed, a later ensure on that id misses the cache and
                        // bakes again.
                        GeckoLibCache.getBakedModels().remove(eldest.getKey());
                    } catch (UnsupportedOperationException ignored) {}
                    return true;
                }
            };

    /** Makes sure the baked model for this style id exists, building it
     *  from the code's strands. */
    public static void ensure(ResourceLocation id) {
        Map<ResourceLocation, BakedGeoModel> models = GeckoLibCache.getBakedModels();
        // Track blends for LRU eviction.
        if (CustomHairCodes.isBlend(id)) {
            // Put before the cache check so that a hit still refreshes the id's recency.
            BLENDS.put(id, Boolean.TRUE);
        }
        if (models.containsKey(id)) return;
        BakedGeoModel baked = bake(id);
        // An immutable model cache rejects the put; the model is then left out.
        try {
            models.put(id, baked);
        } catch (UnsupportedOperationException expected) {
            // Immutable cache: nothing to register.
        }
    }

    private static BakedGeoModel bake(ResourceLocation id) {
        StrandSet set = CustomHairCodes.strandsFor(id);
        if (set != null) {
            try {
                // '/' in the path becomes '_' in the name handed to the writer.
                return fromJson(id, StrandGeoWriter.write(id.getPath().replace('/', '_'), set).geo());
            } catch (RuntimeException e) {
                LOGGER.warn("[Zenkai] No se pudo construir el peinado importado {}: {}", id, e.toString());
            }
        }
        // An unknown or failing code falls back to the shared empty model. ensure caches it under
        // id, so later calls don't retry while it stays cached.
        return emptyModel(id);
    }

    /** Bakes a GeckoLib model from raw Geo JSON. */
    private static BakedGeoModel fromJson(ResourceLocation id, JsonObject json) {
        Model model = KeyFramesAdapter.GEO_GSON
                .fromJson(json, Model.class);
        return BakedModelFactory
                .getForNamespace(id.getNamespace())
                .constructGeoModel(GeometryTree.fromModel(model));
    }

    private static BakedGeoModel emptyModel(ResourceLocation id) {
        // Built on first need and shared by every id. The namespace used is that of the first id.
        if (empty == null) {
            empty = fromJson(id, StrandGeoWriter.write(
                    "zenkai_empty_hair", new StrandSet(null, List.of())).geo());
        }
        return empty;
    }
}
