/*
 * Draws the weighted straps on a player's torso when they are worn in the chest slot, as a render
 * layer attached to the player renderer. On each frame, render checks the player and the chest
 * item. It then moves the pose stack into the body part's space so the straps follow the animated
 * torso, draws the stack as a fixed item model, and restores the pose.
 */
package com.beltatix.zenkai.client;

import com.beltatix.zenkai.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Capa de peso del jugador: las correas lastradas puestas en el pecho se dibujan sobre el torso,
 * siguiendo su pose.
 */
public class WeightGeoLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public WeightGeoLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                          EntityModelSet models, ModelManager modelManager) {
        super(parent);
    }

    @Override
    public void render(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        ItemStack straps = player.getItemBySlot(EquipmentSlot.CHEST);
        // Returns before pushing a pose, so the early exit leaves no push without its pop.
        if (player.isInvisible() || !straps.is(ModItems.WEIGHTED_STRAPS.get())) return;
        ps.pushPose();
        // Applies the body part's current offset and rotation, so the straps lean and turn with
        // the animated torso rather than staying with the entity root.
        getParentModel().body.translateAndRotate(ps);
        // Del origen del torso (cuello) a su centro, con el modelo del objeto del derecho.
        ps.translate(0.0, 0.375, 0.0);
        // A half turn about Z flips both X and Y, so the item model is not drawn upside down in
        // the body part's coordinate space.
        ps.mulPose(Axis.ZP.rotationDegrees(180));
        // Shrinks the fixed-display model to 62% so it sits within the torso.
        ps.scale(0.62F, 0.62F, 0.62F);
        // The FIXED context uses the item model's fixed display transform, and the player id is
        // passed as the model seed.
        Minecraft.getInstance().getItemRenderer().renderStatic(straps, ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, ps, buffers, player.level(), player.getId());
        // Pops the pose pushed above, so later layers start again from the parent's transform.
        ps.popPose();
    }
}
