/*
 * Adds a glow pass to held-item rendering by injecting into ItemInHandRenderer.renderItem and
 * handing that call's arguments to KiWeaponVfx.firstPersonItemGlow.
 */
package com.beltatix.zenkai.mixin.client;

import com.beltatix.zenkai.client.kiweapon.KiWeaponVfx;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandGlowMixin {
    /**
     * TAIL runs the hook at the end of renderItem, after the vanilla item has been submitted to
     * the buffer. The packed light value is received here but not passed on.
     */
    @Inject(method = "renderItem", at = @At("TAIL"))
    private void zenkai$infuseGlow(LivingEntity entity, ItemStack stack, ItemDisplayContext ctx,
                                   boolean left, PoseStack pose, MultiBufferSource buffer, int light,
                                   CallbackInfo ci) {
        KiWeaponVfx.firstPersonItemGlow(entity, stack, ctx, left, pose, buffer);
    }
}
