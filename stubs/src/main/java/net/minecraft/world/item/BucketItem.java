// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

/** A bucket holding a fluid. */
public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid content() { return content; }
}
