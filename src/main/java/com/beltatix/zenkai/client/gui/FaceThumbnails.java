package com.beltatix.zenkai.client.gui;

import com.beltatix.zenkai.client.FaceRemapTextures;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.HairCode;
import com.beltatix.zenkai.feature.race.RaceBodyResolver;
import com.beltatix.zenkai.feature.race.RaceTextureUtil;
import com.beltatix.zenkai.feature.race.face.FaceCatalog;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.face.FaceLayer;
import com.beltatix.zenkai.feature.race.face.FacePartDef;
import com.beltatix.zenkai.feature.race.face.FaceRegion;
import com.beltatix.zenkai.feature.race.face.RaceFaceTraits;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;
import com.beltatix.zenkai.feature.race.hair.HairStyleDef;
import com.beltatix.zenkai.feature.race.layer.GeoLayerArmorItem;
import com.beltatix.zenkai.feature.race.layer.RaceLayerDiscovery;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

import org.jetbrains.annotations.Nullable;

/**
 * Miniaturas de cara (16x16 texels) para los pickers de rasgos faciales.
 *
 * <p>Se compone la base (cara del casco de raza equipado, color de piel
 * plano o la skin del jugador), encima el pelo si es de textura, y encima
 * cada capa de cada categoría del {@link FaceCatalog} con sus colores
 * resueltos del jugador.
 */
public final class FaceThumbnails {

    private FaceThumbnails() {}

    /** Lado de la cara en texels. */
    private static final int FACE_TEXELS = 16;

    /** Tamaño en píxeles de pantalla de una miniatura a escala
     *  {@code scale}. */
    public static int size(int scale) {
        // For example, scale 3 gives a 48 px square.
        return FACE_TEXELS * scale;
    }

    /**
     * Dibuja la miniatura en ({@code x},{@code y})
     * escalada a {@code scale} px por texel y anulando a la vez una
     * categoría: {@code overrideCategory} se pinta con {@code override}
     * en vez de la parte resuelta del jugador —la previsualización en
     * vivo del picker, sin tocar el estado real—. Categoría nula =
     * miniatura del estado actual.
     */
    public static void draw(GuiGraphics g, Player player,
                            @Nullable FaceCategory overrideCategory,
                            @Nullable ResourceLocation override,
                            int x, int y, int scale) {
        var vis = PlayerVisualAttachment.get(player);

        // BASE: el casco resuelto del jugador, sólo si su modelo existe.
        var head = com.beltatix.zenkai.feature.race.RaceBodyResolver.resolve(
                player, EquipmentSlot.HEAD);
        // The helmet is used only if its model file exists. Otherwise geo is null, so drawBase
        // uses the flat skin color and the region stays canonical.
        GeoLayerArmorItem geo = head.getItem() instanceof GeoLayerArmorItem gi
                && RaceTextureUtil.resourceExists(gi.getModelPath()) ? gi : null;
        // La región de la cara la da el remap del modelo; sin casco, la canónica.
        FaceRegion region = geo != null
                ? com.beltatix.zenkai.client.FaceRemapTextures.regionFor(geo.getModelPath())
                : FaceRegion.CANONICAL;

        drawBase(g, player, vis, head, geo, region, x, y, scale);

        // PELO: sólo cuando el estilo efectivo es de textura.
        var form = com.beltatix.zenkai.feature.forms.FormDef.get(
                player.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get())
                        .getFormId());
        var race = com.beltatix.zenkai.feature.player.PlayerStatsAttachment.get(player).getRace();
        // El pelo custom no tiene textura que pintar.
        if (!com.beltatix.zenkai.feature.race.HairCode.isCustom(vis.getHairStyleId())) {
            var hair = com.beltatix.zenkai.feature.race.hair.HairCatalog.effectiveStyle(
                    vis.getHairStyle(), form == null ? null : form.id(), race);
            // Draw order is base, then hair, then categories. Each later blit covers the earlier
            // ones.
            if (hair != null && hair.representation()
                    == com.beltatix.zenkai.feature.race.hair.HairStyleDef.Representation.TEXTURE
                    && RaceTextureUtil.resourceExists(hair.texture())) {
                blitFace(g, hair.texture(),
                        com.beltatix.zenkai.feature.race.hair.HairCatalog.tintRgb(
                                hair, vis.getHairColorRgb(), form),
                        FaceRegion.CANONICAL, x, y, scale);
            }
        }

        // CATEGORÍAS: cada capa de la parte elegida (o de la anulada),
        // filtrada por RaceFaceTraits.shows.
        for (FaceCategory c : FaceCategory.values()) {
            // Only the overridden category takes the preview id. Every other category still comes
            // from the player's state.
            ResourceLocation id = c == overrideCategory
                    ? override : vis.getFacePart(c);
            FacePartDef def = FaceCatalog.get(id);
            // Ids the catalog doesn't resolve draw nothing for that category.
            if (def == null) continue;
            for (FaceLayer layer : def.layersFor(race)) {
                if (!RaceFaceTraits.shows(race, c, layer)) continue;
                if (!RaceTextureUtil.resourceExists(layer.texture())) continue;
                // The last flag is true only for EYES.
                int rgb = layer.resolveRgb(vis, form,
                        com.beltatix.zenkai.feature.forms.LegendaryEyes.rgb(player), c == FaceCategory.EYES);
                // Las capas de piel se sombrean según la raza.
                if (layer.color() == FaceLayer.Color.SKIN) {
                    // geo may be null here. Skin-colored layers get their color from
                    // skinFeatureRgb first, then race shading.
                    rgb = com.beltatix.zenkai.feature.race.face.RaceFaceTraits.shadeSkin(
                            race, com.beltatix.zenkai.client.FaceRemapTextures.skinFeatureRgb(geo, player, rgb));
                }
                // Category and hair layers always use the canonical region; only the helmet base
                // and its layers use the model's remapped region.
                blitFace(g, layer.texture(), rgb, FaceRegion.CANONICAL, x, y, scale);
            }
        }
    }

    // ══════════════════════════════════════════════════════════════

    /** Base de la cara: la skin del jugador si no se pinta la de raza;
     *  sin casco de raza, el color de piel plano; con él, su textura
     *  tintada y sus capas visibles. */
    private static void drawBase(GuiGraphics g, Player player,
                                 PlayerVisualAttachment vis, ItemStack head,
                                 @Nullable GeoLayerArmorItem geo,
                                 FaceRegion region,
                                 int x, int y, int scale) {
        int px = size(scale);
        // The vanilla skin path needs an AbstractClientPlayer. Any other Player falls through to
        // race rendering even when the race skin is off.
        if (!vis.shouldRenderRaceSkin() && player instanceof AbstractClientPlayer acp) {
            PlayerFaceRenderer.draw(g, acp.getSkin(), x, y, px);
            return;
        }
        if (geo == null) {
            // fill takes ARGB, so alpha is forced to 0xFF. Without it, an RGB value with a zero
            // top byte would draw transparent.
            g.fill(x, y, x + px, y + px, 0xFF000000 | vis.getSkinColorRgb());
            return;
        }
        int rgb;
        // A dye component overrides the helmet's color channel.
        if (head.has(DataComponents.DYED_COLOR)) {
            rgb = DyedItemColor.getOrDefault(head, 0xFFFFFF);
        } else {
            rgb = switch (geo.getColorChannel()) {
                case SKIN -> {
                    // El color de la forma activa manda sobre el del
                    // jugador (-1 = sin color de forma).
                    com.beltatix.zenkai.feature.forms.FormDef f =
                            com.beltatix.zenkai.feature.forms.FormDef.get(
                                    player.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM
                                            .get()).getFormId());
                    // A negative layer color means the form has none, so the player's skin color
                    // is used.
                    int tint = f == null ? -1 : f.layerColor(0);
                    yield tint >= 0 ? tint : vis.getSkinColorRgb();
                }
                case HAIR -> vis.getHairColorRgb();
                // Other channels are untinted (white multiplier).
                default -> 0xFFFFFF;
            };
        }
        blitFace(g, geo.resolveTexture(head), rgb, region, x, y, scale);
        // Encima, las capas visibles del casco con su propio color.
        if (geo.hasBodyTint()) { // capa 0 excluida: la pinta el casco.
            for (com.beltatix.zenkai.feature.race.layer.RaceLayerDiscovery.Layer l
                    : com.beltatix.zenkai.feature.race.layer.RaceLayerDiscovery.layersFor(geo)) {
                // Layer 0 is skipped because the helmet texture drawn just above already covers
                // it.
                if (l.index() == 0 || !l.visibleFor(player, geo)) continue;
                blitFace(g, l.texture(), l.argb(player), region, x, y, scale);
            }
        }
    }

    /** Stampa una textura tintada recortando sólo la región
     *  {@code r} (en texels) escalada a {@code size(scale)} px. */
    private static void blitFace(GuiGraphics g, ResourceLocation tex, int rgb,
                                 FaceRegion r, int x, int y, int scale) {
        // setColor is a multiplier applied to every later blit. Only the RGB bytes of rgb are
        // used; its top byte is ignored.
        g.setColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f, 1f);
        // Crops the region (x0, y0, width, height) of a texSize-square texture into a size(scale)
        // square. For example, scale 4 gives 64 px.
        g.blit(tex, x, y, size(scale), size(scale),
                r.x0(), r.y0(), r.width(), r.height(), r.texSize(), r.texSize());
        // Reset to white so the tint does not leak into whatever is drawn next.
        g.setColor(1f, 1f, 1f, 1f);
    }
}
