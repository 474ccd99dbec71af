// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An entity's width and height. */
public record EntityDimensions(float width, float height) {
    /** The box of these dimensions standing at {@code pos}. */
    public EntityDimensions scale(float f) { return new EntityDimensions(width * f, height * f); }
    public AABB makeBoundingBox(Vec3 pos) {
        double w = width / 2.0;
        return new AABB(pos.x - w, pos.y, pos.z - w, pos.x + w, pos.y + height, pos.z + w);
    }
}
