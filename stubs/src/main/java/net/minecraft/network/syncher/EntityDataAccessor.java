// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.network.syncher;

/** A key into an entity's synced data: its slot id and serializer. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
