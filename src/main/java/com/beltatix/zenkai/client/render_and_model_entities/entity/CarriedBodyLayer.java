package com.beltatix.zenkai.client.render_and_model_entities.entity;

import com.beltatix.zenkai.feature.player.death.CarriedBody;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Dibuja el cuerpo tendido que lleva un jugador sobre los hombros, con su skin y su equipo,
 * escalado en relación al tamaño del portador.
 */
public class CarriedBodyLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * These models are mutated on every draw (visibility, young flag), so this instance belongs to
     * this layer alone.
     */
    private final PlayerBodyRenderer.Models models;

    public CarriedBodyLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                            PlayerBodyRenderer.Models models) {
        super(parent);
        this.models = models;
    }

    @Override
    public void render(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        CarriedBody c = player.getData(ZenkaiDataAttachments.CARRIED_BODY.get());
        // Player is not carrying a body: nothing is drawn and no pose is pushed.
        if (c.isNone()) return;
        PlayerSkin skin = PlayerBodyRenderer.skinOf(c.owner(), c.ownerName(), c.skin());
        ps.pushPose();
        // Deshacer la transformada del modelo del jugador y colocar el cuerpo sobre los hombros
        ps.translate(0, 1.501, 0);
        // The negative X and Y scale undoes the flip the player model applies.
        ps.scale(-1, -1, 1);
        ps.translate(0.0, 1.05, -0.78);
        ps.mulPose(Axis.YP.rotationDegrees(90)); // atravesado sobre los hombros
        // Escala relativa entre el cuerpo cargado y el portador
        float ratio = c.scale() / Math.max(0.1F, player.getScale());
        ps.scale(ratio, ratio, ratio);
        // Centrar el cuerpo tendido sobre los hombros
        ps.translate(0, 0, 0.84);
        PlayerBodyRenderer.drawLying(ps, buffers, light, skin, models, c.gear(), player);
        ps.popPose();
    }

    @EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
    public static final class Hooks {
        private Hooks() {}

        @SubscribeEvent
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            // Adds the layer to every player skin model renderer, skipping any model with no
            // renderer.
            for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
                PlayerRenderer renderer = event.getSkin(skin);
                if (renderer != null) {
                    // Each renderer gets its own freshly baked Models, so visibility changes on
                    // one never leak into the other.
                    renderer.addLayer(new CarriedBodyLayer(renderer, PlayerBodyRenderer.Models.bake(event.getEntityModels())));
                }
            }
        }
    }
}
