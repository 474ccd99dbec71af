// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Draws the items held in hand, or the bare arm; drawing is a no-op here. */
public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                           PoseStack ps, MultiBufferSource buffers, int light) {}

    /**
     * The first-person hands: each hand's item, or the bare main arm where the game puts it, moved by the swing of its
     * hand (NeoForge's arm event first).
     */
    public void renderHandsWithItems(float partialTick, PoseStack ps, MultiBufferSource.BufferSource buffers,
                                     AbstractClientPlayer player, int light) {
        float attackAnim = player.getAttackAnim(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            float swing = hand == (player.swingingArm == null ? InteractionHand.MAIN_HAND : player.swingingArm) ? attackAnim : 0f;
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
            ItemStack stack = player.getItemInHand(hand);
            ps.pushPose();
            if (!stack.isEmpty()) {
                renderItem(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, arm == HumanoidArm.LEFT, ps, buffers, light);
            } else if (hand == InteractionHand.MAIN_HAND && !player.isInvisible()) {
                armPose(ps, swing, arm);
                NeoForge.EVENT_BUS.post(new RenderArmEvent(ps, buffers, light, player, arm));
            }
            ps.popPose();
        }
    }

    /** The game's pose of the bare arm in first person (fully raised), with the swing's arc at {@code swing} (0 to 1). */
    private static void armPose(PoseStack ps, float swing, HumanoidArm arm) {
        float f = arm != HumanoidArm.LEFT ? 1f : -1f;
        float root = (float) Math.sqrt(swing);
        ps.translate(f * (-0.3f * Math.sin(root * Math.PI) + 0.64f), 0.4f * Math.sin(root * Math.PI * 2) - 0.6f,
                -0.4f * Math.sin(swing * Math.PI) - 0.72f);
        ps.mulPose(Axis.YP.rotationDegrees(f * 45f));
        ps.mulPose(Axis.YP.rotationDegrees(f * (float) Math.sin(root * Math.PI) * 70f));
        ps.mulPose(Axis.ZP.rotationDegrees(f * (float) Math.sin(swing * swing * Math.PI) * -20f));
        ps.translate(f * -1f, 3.6f, 3.5f);
        ps.mulPose(Axis.ZP.rotationDegrees(f * 120f));
        ps.mulPose(Axis.XP.rotationDegrees(200f));
        ps.mulPose(Axis.YP.rotationDegrees(f * -135f));
        ps.translate(f * 5.6f, 0f, 0f);
    }
}
