// Stand-in of GeckoLib 4: turns a geometry tree into a baked model.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public interface BakedModelFactory {
    BakedModelFactory DEFAULT = tree -> new BakedGeoModel(Map.copyOf(tree.cubesByBone()));

    BakedGeoModel constructGeoModel(GeometryTree tree);

    static BakedModelFactory getForNamespace(String namespace) { return DEFAULT; }
}
