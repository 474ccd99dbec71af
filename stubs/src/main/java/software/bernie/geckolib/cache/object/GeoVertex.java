// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

/** One corner of a quad: position in block units and texture UV as fractions. */
public record GeoVertex(Vector3f position, float texU, float texV) {}
