/*
 * Renders this block entity through GeckoLib, with a new AllDragonBallsModel supplying what the
 * GeoBlockRenderer draws.
 */
package com.beltatix.zenkai.client.render_and_model_entities.blockentity;

import com.beltatix.zenkai.content.blockentity.AllDragonBalls.AllDragonBallsEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class AllDragonBallsRenderer extends GeoBlockRenderer<AllDragonBallsEntity> {
    public AllDragonBallsRenderer(BlockEntityRendererProvider.Context context) {
        super(new AllDragonBallsModel());
    }
}
