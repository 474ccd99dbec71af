package com.beltatix.zenkai.feature.race.layer;

import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.RaceTextureUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Capas de color de una pieza de raza, descubiertas por sus texturas: la capa 0 es la textura de
 * la pieza y la capa N es {@code <textura>_layerN.png} mientras exista. Cada capa toma el color
 * que el jugador le dio, o el de su piel.
 */
public final class RaceLayerDiscovery {
    private RaceLayerDiscovery() {}

    /** Tantas capas como colores guarda el jugador. */
    private static final int MAX_LAYERS = 16;

    public record Layer(int index, ResourceLocation texture) {
        public int rgb(Player player) {
            PlayerVisualAttachment vis = PlayerVisualAttachment.get(player);
            return vis.hasLayerColor(index) ? vis.getLayerColorRgb(index) : vis.getSkinColorRgb();
        }

        public int argb(Player player) { return 0xFF000000 | rgb(player); }

        /** Visible si la pieza tiñe el cuerpo y la textura de la capa existe. */
        public boolean visibleFor(Player player, GeoLayerArmorItem geo) {
            return geo.hasBodyTint() && RaceTextureUtil.resourceExists(texture);
        }
    }

    public static List<Layer> layersFor(GeoLayerArmorItem geo) {
        // RaceTextureUtil guarda qué texturas existen, así que descubrirlas cada vez es barato.
        ResourceLocation base = geo.resolveTexture(null);
        List<Layer> out = new ArrayList<>();
        out.add(new Layer(0, base));
        String stem = base.getPath().endsWith(".png") ? base.getPath().substring(0, base.getPath().length() - 4) : base.getPath();
        for (int i = 1; i < MAX_LAYERS; i++) {
            ResourceLocation tex = ResourceLocation.fromNamespaceAndPath(base.getNamespace(), stem + "_layer" + i + ".png");
            if (!RaceTextureUtil.resourceExists(tex)) break;
            out.add(new Layer(i, tex));
        }
        return List.copyOf(out);
    }
}
