// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** Picks an animation each frame through its handler. */
public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    RawAnimation current;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() { return name; }

    /** Runs the handler once, as a frame would. */
    public PlayState process() { return handler.handle(new AnimationState<>(animatable, this)); }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
