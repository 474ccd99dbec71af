// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws the items held in hand; drawing is a no-op here. */
public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                           PoseStack ps, MultiBufferSource buffers, int light) {}
}
