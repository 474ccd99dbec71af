// Stand-in of GeckoLib 4: a baked model, its bone tree with cubes (rendering is a no-op).
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/**
 * Unlike GeckoLib's, this record holds only the bones, no model properties.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone b : topLevelBones) {
            Optional<GeoBone> found = search(b, name);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }

    private static Optional<GeoBone> search(GeoBone bone, String name) {
        if (bone.getName().equals(name)) return Optional.of(bone);
        for (GeoBone c : bone.getChildBones()) {
            Optional<GeoBone> found = search(c, name);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }
}
