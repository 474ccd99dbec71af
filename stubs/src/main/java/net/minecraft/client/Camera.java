// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public Quaternionf rotation() { return rotation; }

    public Vec3 getPosition() { return position; }

    public net.minecraft.core.BlockPos getBlockPosition() { return net.minecraft.core.BlockPos.containing(position.x, position.y, position.z); }

    /** Puts the camera at the entity's eyes, looking where it looks. */
    public void setup(net.minecraft.world.level.BlockGetter level, net.minecraft.world.entity.Entity entity, boolean detached,
                      boolean mirrored, float partialTick) {
        // The stub ignores detached, mirrored and partialTick, unlike the game, which moves the
        // camera out for third person and interpolates between ticks.
        position = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(entity.getYRot()), (float) -Math.toRadians(entity.getXRot()), 0F);
    }

    public org.joml.Vector3f getLookVector() { return rotation.transform(new org.joml.Vector3f(0, 0, -1)); }

    public org.joml.Vector3f getUpVector() { return rotation.transform(new org.joml.Vector3f(0, 1, 0)); }

    public org.joml.Vector3f getLeftVector() { return rotation.transform(new org.joml.Vector3f(-1, 0, 0)); }
}
