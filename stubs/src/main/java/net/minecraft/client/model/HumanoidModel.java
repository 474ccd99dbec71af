// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/** The biped: head, hat, body, arms and legs. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    protected List<ModelPart> parts() { return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg); }

    public void setAllVisible(boolean visible) { for (ModelPart p : parts()) p.visible = visible; }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Each frame starts from a fresh pose: what the last frame turned (a layer's tilt) does not stay.
        for (ModelPart p : parts()) p.xRot = p.yRot = p.zRot = 0f;
        // ageInTicks is ignored. This stub has none of Minecraft's idle arm sway, crouching,
        // riding, swimming or held-item arm poses.
        head.yRot = netHeadYaw * ((float) Math.PI / 180f);
        head.xRot = headPitch * ((float) Math.PI / 180f);
        hat.copyFrom(head);
        rightArm.xRot = (float) Math.cos(limbSwing * 0.6662f + Math.PI) * 2f * limbSwingAmount * 0.5f;
        leftArm.xRot = (float) Math.cos(limbSwing * 0.6662f) * 2f * limbSwingAmount * 0.5f;
        rightLeg.xRot = (float) Math.cos(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(limbSwing * 0.6662f + Math.PI) * 1.4f * limbSwingAmount;
        rightArm.x = -5f;
        rightArm.z = 0f;
        leftArm.x = 5f;
        leftArm.z = 0f;
        setupAttackAnimation(entity);
    }

    /** The game's attack swing: the body turns and the swinging hand's arm comes down in an arc, by {@link #attackTime}. */
    protected void setupAttackAnimation(T entity) {
        if (attackTime <= 0f) return;
        HumanoidArm side = entity.swingingArm == net.minecraft.world.InteractionHand.OFF_HAND ? entity.getMainArm().getOpposite() : entity.getMainArm();
        ModelPart arm = side == HumanoidArm.LEFT ? leftArm : rightArm;
        body.yRot = (float) Math.sin(Math.sqrt(attackTime) * Math.PI * 2) * 0.2f;
        if (side == HumanoidArm.LEFT) body.yRot *= -1f;
        rightArm.z = (float) Math.sin(body.yRot) * 5f;
        rightArm.x = (float) -Math.cos(body.yRot) * 5f;
        leftArm.z = (float) -Math.sin(body.yRot) * 5f;
        leftArm.x = (float) Math.cos(body.yRot) * 5f;
        rightArm.yRot += body.yRot;
        leftArm.yRot += body.yRot;
        leftArm.xRot += body.yRot;
        float f = 1f - attackTime;
        f *= f;
        f *= f;
        f = 1f - f;
        float down = (float) Math.sin(f * Math.PI);
        float lift = (float) Math.sin(attackTime * Math.PI) * -(head.xRot - 0.7f) * 0.75f;
        arm.xRot -= down * 1.2f + lift;
        arm.yRot += body.yRot * 2f;
        arm.zRot += (float) Math.sin(attackTime * Math.PI) * -0.4f;
    }

    public void translateToHand(HumanoidArm arm, PoseStack ps) {
        (arm == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(ps);
    }

    @Override
    public void renderToBuffer(PoseStack ps, VertexConsumer vc, int light, int overlay, int color) {
        // The young flag is ignored here. Minecraft's ageable model draws a baby's head and body
        // at a smaller scale.
        for (ModelPart p : parts()) p.render(ps, vc, light, overlay, color);
    }
}
