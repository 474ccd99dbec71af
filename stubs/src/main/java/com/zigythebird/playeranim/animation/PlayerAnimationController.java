// Stand-in of PlayerAnimationLib: only the members this mod calls, with plain bodies.
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.AnimationController;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** A player's animation layer: the clip it plays (by id) and the fade of the last change. */
public class PlayerAnimationController extends AnimationController {
    private final AbstractClientPlayer player;
    @Nullable private ResourceLocation current;
    private int fadeTicks;

    public PlayerAnimationController(AbstractClientPlayer player, AnimationStateHandler handler) {
        super(handler);
        this.player = player;
    }

    public AbstractClientPlayer getPlayer() { return player; }

    /** Starts {@code id}, blending from the current pose over {@code fadeTicks}. */
    public void triggerAnimation(ResourceLocation id, int fadeTicks) {
        this.current = id;
        this.fadeTicks = fadeTicks;
    }

    /** Stops the triggered clip, blending back over {@code fadeTicks}. */
    public void stopTriggeredAnimation(int fadeTicks) {
        this.current = null;
        this.fadeTicks = fadeTicks;
    }

    @Nullable
    public ResourceLocation getCurrentAnimationId() { return current; }
}
