package com.beltatix.zenkai.network.vehicle;

/**
 * Vehicles that consume Zenkai's vertical-flight input implement this. Inputs
 * arrive server-side from the {@link VehicleControlPayload} sent by the
 * driver's client.
 */
public interface VerticalControlVehicle {

    /**
     * Latest vertical-input state: {@code up} = climb, {@code down} = descend.
     */
    void setVerticalInput(boolean up, boolean down);
}
