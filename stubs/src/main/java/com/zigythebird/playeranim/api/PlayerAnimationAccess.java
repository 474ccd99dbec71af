// Stand-in of PlayerAnimationLib: only the members this mod calls, with plain bodies.
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Each player's layers, made on first use from the registered factories, and their pose of the player's model. */
public final class PlayerAnimationAccess {
    private PlayerAnimationAccess() {}

    private static final Map<AbstractClientPlayer, Map<ResourceLocation, AnimationController>> LAYERS = new WeakHashMap<>();

    /** The player's layer {@code id}, or null if no such layer is registered. */
    @Nullable
    public static AnimationController getPlayerAnimationLayer(AbstractClientPlayer player, ResourceLocation id) {
        PlayerAnimationFactory.Entry entry = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.layers.get(id);
        if (entry == null) return null;
        return LAYERS.computeIfAbsent(player, p -> new HashMap<>()).computeIfAbsent(id, k -> entry.factory().apply(player));
    }

    /** The model's bones by the names the layers know them. */
    private static final String[] BONES = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    /** Each part's rest position, which a bone's position offset is added to. */
    private static final Map<ModelPart, PartPose> REST = new WeakHashMap<>();

    /**
     * Stand-in only: the library's part of posing a player's model, after the game's own pose: every registered layer
     * of the player that is active, lowest priority first, transforms each bone in turn; the model takes the result.
     */
    public static void pose(AbstractClientPlayer player, PlayerModel<?> model) {
        List<AnimationController> active = new ArrayList<>();
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.layers.entrySet().stream()
                .sorted(Comparator.comparingInt(e -> e.getValue().priority()))
                .forEach(e -> {
                    AnimationController c = getPlayerAnimationLayer(player, e.getKey());
                    if (c != null && c.isActive()) active.add(c);
                });
        if (active.isEmpty()) return;
        ModelPart[] parts = {model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        for (int i = 0; i < BONES.length; i++) {
            ModelPart part = parts[i];
            PartPose rest = REST.computeIfAbsent(part, ModelPart::storePose);
            PlayerAnimBone bone = new PlayerAnimBone(BONES[i]);
            bone.rotX = part.xRot;
            bone.rotY = part.yRot;
            bone.rotZ = part.zRot;
            for (AnimationController c : active) bone = c.get3DTransformRaw(bone);
            part.xRot = bone.rotX;
            part.yRot = bone.rotY;
            part.zRot = bone.rotZ;
            part.setPos(rest.x() + bone.positionX, rest.y() + bone.positionY, rest.z() + bone.positionZ);
        }
        model.hat.copyFrom(model.head);
    }
}
