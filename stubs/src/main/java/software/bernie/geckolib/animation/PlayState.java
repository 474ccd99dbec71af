// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.animation;

public enum PlayState { CONTINUE, STOP }
