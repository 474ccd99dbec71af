package com.beltatix.zenkai.feature.race.layer;

import com.beltatix.zenkai.client.FaceRemapTextures;
import com.beltatix.zenkai.client.face.BloodTextures;
import com.beltatix.zenkai.client.face.FaceExpression;
import com.beltatix.zenkai.client.hair.HairMotion;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.LegendaryEyes;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.RaceTextureUtil;
import com.beltatix.zenkai.feature.race.face.FaceCatalog;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.face.FaceLayer;
import com.beltatix.zenkai.feature.race.face.FacePartDef;
import com.beltatix.zenkai.feature.race.face.FaceRegion;
import com.beltatix.zenkai.feature.race.face.RaceFaceTraits;
import com.beltatix.zenkai.registry.ModItems;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Rasgos de la cara sobre la pieza de la cabeza: cada capa de la parte elegida en cada categoría, con la
 * expresión del momento ({@link FaceExpression}) y su color (los ojos legendarios si los hay), la sangre
 * según la vida ({@link BloodTextures}) y encima las marcas del jugador; todo recolocado a la región de la
 * cara del modelo.
 */
public class FaceOverlayGeoLayer extends GeoRenderLayer<GeoLayerArmorItem> {
    public FaceOverlayGeoLayer(GeoRenderer<GeoLayerArmorItem> renderer) {
        super(renderer);
    }

    /** Textura de una marca: {@code <ns>:textures/customization/markings/<ruta>.png}. */
    public static ResourceLocation markingTexture(ResourceLocation markId) {
        return ResourceLocation.fromNamespaceAndPath(markId.getNamespace(),
                "textures/customization/markings/" + markId.getPath() + ".png");
    }

    @Override
    public void render(PoseStack poseStack, GeoLayerArmorItem item, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        Player player = HairMotion.current;
        // El pelo también va en la cabeza, pero la cara va en la pieza de raza.
        if (item.getEquipmentSlot() != EquipmentSlot.HEAD || item == ModItems.HAIR.get() || player == null) return;
        Race race = PlayerStatsAttachment.get(player).getRace();
        if (race == null) return;
        PlayerVisualAttachment vis = PlayerVisualAttachment.get(player);
        FormDef form = FormDef.get(player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId());
        FaceRegion region = FaceRemapTextures.regionFor(item.getModelPath());
        FaceExpression.State state = FaceExpression.current(player, partialTick);
        int eyes = LegendaryEyes.rgb(player);
        int blood = BloodTextures.stageFor(player.getHealth() / player.getMaxHealth());
        for (FaceCategory c : FaceCategory.values()) {
            FacePartDef def = FaceCatalog.get(vis.getFacePart(c));
            if (def == null) continue;
            ResourceLocation base = null;
            for (FaceLayer layer : FaceExpression.layersFor(state, c, def, race)) {
                if (!RaceFaceTraits.shows(race, c, layer)) continue;
                draw(poseStack, item, bakedModel, bufferSource, layer.texture(), region,
                        0xFF000000 | layer.resolveRgb(vis, form, eyes, c == FaceCategory.EYES), partialTick, packedLight, packedOverlay);
                if (base == null && !layer.eyebrow()) base = layer.texture();
            }
            // La sangre según la vida, sacada de la textura base de la parte (morada en los namekianos).
            ResourceLocation mask = base == null ? null : BloodTextures.get(base, blood, race == Race.NAMEKIAN);
            if (mask != null) paint(poseStack, item, bakedModel, bufferSource, FaceRemapTextures.remap(mask, region), -1,
                    partialTick, packedLight, packedOverlay);
        }
        for (ResourceLocation mark : vis.getMarkings()) {
            draw(poseStack, item, bakedModel, bufferSource, markingTexture(mark), region, -1, partialTick, packedLight, packedOverlay);
        }
    }

    private void draw(PoseStack ps, GeoLayerArmorItem item, BakedGeoModel model, MultiBufferSource buffers,
                      ResourceLocation texture, FaceRegion region, int argb, float partialTick, int light, int overlay) {
        if (!RaceTextureUtil.resourceExists(texture)) return;
        paint(ps, item, model, buffers, FaceRemapTextures.remap(texture, region), argb, partialTick, light, overlay);
    }

    private void paint(PoseStack ps, GeoLayerArmorItem item, BakedGeoModel model, MultiBufferSource buffers,
                       @Nullable ResourceLocation tex, int argb, float partialTick, int light, int overlay) {
        // Sin textura recolocada (no se pudo leer) la capa no se dibuja.
        if (tex == null) return;
        RenderType type = RenderType.entityTranslucent(tex);
        getRenderer().reRender(model, ps, buffers, item, type, buffers.getBuffer(type), partialTick, light, overlay, argb);
    }
}
