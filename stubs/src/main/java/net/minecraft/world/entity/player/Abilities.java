// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity.player;

/** What a player may do: flying and its speed. */
public class Abilities {
    public boolean flying, mayfly;
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() { return flyingSpeed; }
}
