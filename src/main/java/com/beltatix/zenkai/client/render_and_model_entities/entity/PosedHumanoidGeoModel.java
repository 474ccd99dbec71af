package com.beltatix.zenkai.client.render_and_model_entities.entity;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** Modelo GeckoLib de un cuerpo humanoide (cabeza que sigue la mirada) posado por sus animaciones. */
public class PosedHumanoidGeoModel<T extends GeoAnimatable> extends GenericGeoModel<T> {
    public PosedHumanoidGeoModel(String name) {
        super(name, true, true);
    }
}
