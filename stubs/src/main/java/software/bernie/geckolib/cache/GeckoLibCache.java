// Stand-in of GeckoLib 4: the baked models by id, baked from the geo files at the client's resource load.
package software.bernie.geckolib.cache;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;

public final class GeckoLibCache {
    private GeckoLibCache() {}

    private static final Map<ResourceLocation, BakedGeoModel> BAKED_MODELS = new ConcurrentHashMap<>();

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() { return BAKED_MODELS; }

    /** GeckoLib's reload: bakes every {@code assets/<ns>/geo/...json} file under its own id. */
    public static void loadModels(ResourceManager resources) {
        resources.listResources("geo", id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                Model model = KeyFramesAdapter.GEO_GSON.fromJson(reader, Model.class);
                // Entries are only ever added, so a geo file removed by a resource reload keeps
                // its old model here, whereas GeckoLib builds a new model map on each reload and
                // replaces the old one.
                BAKED_MODELS.put(id, BakedModelFactory.getForNamespace(id.getNamespace()).constructGeoModel(GeometryTree.fromModel(model)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
