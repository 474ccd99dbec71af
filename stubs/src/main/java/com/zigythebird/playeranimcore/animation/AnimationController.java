// Stand-in of PlayerAnimationLib (core): only the members this mod calls, with plain bodies.
package com.zigythebird.playeranimcore.animation;

import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

/** One animation layer: which clip it plays, fading in or out over some ticks. Poses nothing. */
public abstract class AnimationController {

    /** Asked each frame whether the layer keeps animating. */
    @FunctionalInterface
    public interface AnimationStateHandler {
        boolean handle(AnimationController controller);
    }

    protected final AnimationStateHandler handler;

    protected AnimationController(AnimationStateHandler handler) { this.handler = handler; }

    /** Whether the layer keeps animating this frame, as its handler says; only an active layer poses the model. */
    public boolean isActive() { return handler.handle(this); }

    /** The bone as this layer leaves it; the stand-in has no clips to apply. */
    public PlayerAnimBone get3DTransformRaw(PlayerAnimBone bone) { return bone; }
}
