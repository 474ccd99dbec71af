// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    private ModelLayers() {}
    public static final ModelLayerLocation PLAYER = of("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = of("player_slim", "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = of("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = of("player", "outer_armor");

    private static ModelLayerLocation of(String model, String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
    }
}
