// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.cache.object;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

/** One face of a cube. */
public record GeoQuad(GeoVertex[] vertices, Vector3f normal, Direction direction) {}
