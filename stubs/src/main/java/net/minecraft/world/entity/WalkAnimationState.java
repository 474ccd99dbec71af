// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** How fast a living entity's limbs swing, between the last tick and this one. */
public class WalkAnimationState {
    private float speedOld, speed;

    /** One tick: the speed eases toward {@code target} by {@code factor}. */
    public void update(float target, float factor) {
        speedOld = speed;
        speed += (Math.min(target, 1.0F) - speed) * factor;
    }

    public float speed(float partialTick) { return Mth.lerp(partialTick, speedOld, speed); }
}
