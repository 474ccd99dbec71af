package com.beltatix.zenkai.feature.race;

import com.beltatix.zenkai.client.kiweapon.KiWeaponFirstPerson;
import com.beltatix.zenkai.event.ZenkaiPalAnimations;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zigythebird.playeranim.animation.PlayerAnimationController;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderArmEvent;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.RenderUtil;

/** Qué dibuja el brazo en primera persona: el cuerpo PAL entero, el brazo de raza o el vanilla. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ZenkaiFirstPersonArmHooks {
    private ZenkaiFirstPersonArmHooks() {}

    /** Una animación PAL en curso posa el cuerpo entero, también en primera persona, mientras su capa suena (tiene su clip). */
    public static boolean palFullBodyActive(Player player) {
        PlayerAnimationController layer = ZenkaiPalAnimations.layer(player);
        return ZenkaiPalAnimations.current(player) != null && layer != null && layer.isActive();
    }

    /** El brazo lo pone el modelo de raza: piel de raza visible, raza elegida y pecho de raza resuelto. */
    public static boolean raceArmReplaced(Player player) {
        if (!PlayerVisualAttachment.get(player).shouldRenderRaceSkin()) return false;
        if (!PlayerStatsAttachment.get(player).isRaceChosen()) return false;
        return RaceBodyResolver.resolve(player, EquipmentSlot.CHEST).getItem() instanceof GeoLayerArmorItem;
    }

    /**
     * Brazo de raza: en lugar del brazo vanilla, el pecho de raza con su renderer GeckoLib, y el arma de
     * ki sobre el hueso del brazo ({@link KiWeaponFirstPerson#drawOnRaceArm}). Va tras el arma (HIGH),
     * que con brazo de raza le deja el dibujo.
     */
    @SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void onRenderArm(RenderArmEvent event) {
        AbstractClientPlayer player = event.getPlayer();
        if (palFullBodyActive(player) || !raceArmReplaced(player)) return;
        ItemStack chest = RaceBodyResolver.resolve(player, EquipmentSlot.CHEST);
        GeoLayerArmorItem item = (GeoLayerArmorItem) chest.getItem();
        HumanoidModel base = ((PlayerRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player)).getModel();
        if (!(GeoRenderProvider.of(chest).getGeoArmorRenderer(player, chest, EquipmentSlot.CHEST, base) instanceof GeoArmorRenderer r)) return;
        event.setCanceled(true);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        r.prepForRender(player, chest, EquipmentSlot.CHEST, base, buffers,
                Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false), 0, 0, 0, 0);
        r.renderToBuffer(pose, buffers.getBuffer(RenderType.armorCutoutNoCull(item.resolveTexture(chest))), event.getPackedLight(),
                OverlayTexture.NO_OVERLAY, -1);

        // Matriz del hueso del brazo: la raíz del renderer de armadura (24 px arriba, X e Y invertidos)
        // y la cadena de huesos desde la raíz hasta el brazo, con la pose con que se dibujó.
        BakedGeoModel geo = GeckoLibCache.getBakedModels().get(item.resolveModel(chest));
        GeoBone arm = geo == null ? null : geo.getBone(event.getArm() == HumanoidArm.RIGHT ? "armorRightArm" : "armorLeftArm").orElse(null);
        if (arm == null) return;
        Deque<GeoBone> chain = new ArrayDeque<>();
        for (GeoBone b = arm; b != null; b = b.getParent()) chain.push(b);
        pose.pushPose();
        pose.translate(0, 1.5f, 0);
        pose.scale(-1f, -1f, 1f);
        for (GeoBone b : chain) RenderUtil.prepMatrixForBone(pose, b);
        KiWeaponFirstPerson.drawOnRaceArm(player, event.getArm(), pose.last().pose(), pose.last().normal(), buffers);
        pose.popPose();
    }
}
