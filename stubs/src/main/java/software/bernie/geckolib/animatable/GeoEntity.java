// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.animatable;

/** An entity animated by GeckoLib. */
public interface GeoEntity extends GeoAnimatable {
}
