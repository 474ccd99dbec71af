package com.beltatix.zenkai.feature.race;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

/** Las capas de raza que se añadieron a cada renderer de jugador, para volver a pintarlas en los fantasmas. */
public final class RaceSkinRenderHooks {

    private RaceSkinRenderHooks() {}

    private static final Map<PlayerRenderer, List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>>> LAYERS = new WeakHashMap<>();

    /** Anota la capa de raza del renderer y la devuelve, para añadirla a la vez. */
    public static <L extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> L track(PlayerRenderer renderer, L layer) {
        LAYERS.computeIfAbsent(renderer, r -> new ArrayList<>()).add(layer);
        return layer;
    }

    public static List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> ghostLayers(PlayerRenderer renderer) {
        return LAYERS.getOrDefault(renderer, List.of());
    }
}
