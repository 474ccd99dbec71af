// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.GeoBone;

public final class RenderUtil {
    private RenderUtil() {}

    /** Moves the pose onto the bone: position, pivot, rotation, scale, back from the pivot. */
    public static void prepMatrixForBone(PoseStack ps, GeoBone bone) {
        ps.translate(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        ps.translate(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        optionalRotateZYX(ps, bone.getRotZ(), bone.getRotY(), bone.getRotX());
        ps.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        ps.translate(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    /** Rotates about Z, then Y, then X, skipping zero angles. */
    public static void optionalRotateZYX(PoseStack ps, float z, float y, float x) {
        if (z != 0) ps.mulPose(new Quaternionf().rotationZ(z));
        if (y != 0) ps.mulPose(new Quaternionf().rotationY(y));
        if (x != 0) ps.mulPose(new Quaternionf().rotationX(x));
    }
}
