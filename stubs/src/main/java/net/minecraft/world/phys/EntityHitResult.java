// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A look or shot that ends on an entity. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) { super(location); this.entity = entity; }
    public EntityHitResult(Entity entity) { this(entity, entity.position()); }

    public Entity getEntity() { return entity; }
    @Override public Type getType() { return Type.ENTITY; }
}
