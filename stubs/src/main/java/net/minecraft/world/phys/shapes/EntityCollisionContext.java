// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** The collision context of an entity, or of no entity. */
public class EntityCollisionContext implements CollisionContext {
    protected static final CollisionContext EMPTY = new EntityCollisionContext(null);

    private final boolean descending;
    @Nullable
    private final Entity entity;

    protected EntityCollisionContext(@Nullable Entity entity) {
        this.entity = entity;
        this.descending = entity != null && entity.isDescending();
    }

    @Override
    public boolean isDescending() { return descending; }

    @Nullable
    public Entity getEntity() { return entity; }
}
