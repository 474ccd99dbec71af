// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.model.geom;

/** A part's offset and rotation, as stored and restored by {@link ModelPart}. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {}
