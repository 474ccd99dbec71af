// Stand-in of GeckoLib 4: a baked model, kept as its bone names and cube counts (rendering is a no-op).
package software.bernie.geckolib.cache.object;

import java.util.Map;

public record BakedGeoModel(Map<String, Integer> cubesByBone) {}
