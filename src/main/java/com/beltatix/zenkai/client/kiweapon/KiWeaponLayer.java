package com.beltatix.zenkai.client.kiweapon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix4f;

/**
 * Arma de Ki sobre el modelo de cuerpo entero (tercera persona o cuerpo PAL): en la mano de cada brazo
 * que la lleva, con la calibración de 3ª persona y la estela en el mundo ({@link KiWeaponVfx#drawNow}).
 */
public final class KiWeaponLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public KiWeaponLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (HumanoidArm arm : HumanoidArm.values()) {
            ps.pushPose();
            getParentModel().translateToHand(arm, ps);
            Matrix4f armFrame = new Matrix4f(ps.last().pose());
            KiWeaponFirstPerson.itemFrame(ps, arm == HumanoidArm.LEFT);
            KiWeaponVfx.drawNow(ps, buffers, player, partialTick, arm, armFrame, false);
            ps.popPose();
        }
    }
}
