// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** What a controller's handler sees in one frame. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final AnimationController<T> controller;

    public AnimationState(T animatable, AnimationController<T> controller) { this.animatable = animatable; this.controller = controller; }

    /** Whether the animatable, an entity, walked since its last tick. */
    public boolean isMoving() {
        return animatable instanceof net.minecraft.world.entity.Entity e && (e.getX() != e.xo || e.getZ() != e.zo);
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.current = animation;
        return PlayState.CONTINUE;
    }
}
