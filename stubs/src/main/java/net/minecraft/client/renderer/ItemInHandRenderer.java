// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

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

    /** The first-person hands: each hand's item, or the bare main arm (NeoForge's arm event first). */
    public void renderHandsWithItems(float partialTick, PoseStack ps, MultiBufferSource.BufferSource buffers,
                                     AbstractClientPlayer player, int light) {
        for (InteractionHand hand : InteractionHand.values()) {
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
            ItemStack stack = player.getItemInHand(hand);
            ps.pushPose();
            if (!stack.isEmpty()) {
                renderItem(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                        : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, arm == HumanoidArm.LEFT, ps, buffers, light);
            } else if (hand == InteractionHand.MAIN_HAND && !player.isInvisible()) {
                NeoForge.EVENT_BUS.post(new RenderArmEvent(ps, buffers, light, player, arm));
            }
            ps.popPose();
        }
    }
}
