/*
 * Points a GeckoLib model at the all_dragon_balls geo, texture and animation assets, with the
 * animation file turned on and head turning turned off.
 */
package com.beltatix.zenkai.client.render_and_model_entities.blockentity;

import com.beltatix.zenkai.client.render_and_model_entities.entity.GenericGeoModel;
import com.beltatix.zenkai.content.blockentity.AllDragonBalls.AllDragonBallsEntity;

/** Modelo animado de las siete esferas reunidas. */
public class AllDragonBallsModel extends GenericGeoModel<AllDragonBallsEntity> {
    public AllDragonBallsModel() {
        super("all_dragon_balls", false, true);
    }
}
