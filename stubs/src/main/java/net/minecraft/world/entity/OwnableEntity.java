// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** An entity that can have an owner (a tamed animal). */
public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();
}
