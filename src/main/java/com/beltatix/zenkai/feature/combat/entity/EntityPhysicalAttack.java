package com.beltatix.zenkai.feature.combat.entity;

import com.beltatix.zenkai.feature.technique.PhysicalTechnique;

/**
 * Un ataque físico que un mob NPC usa en combate. {@code type} referencia un
 * {@link PhysicalTechnique}; el ataque solo es válido si lo tiene.
 *
 * @param type          técnica física a usar.
 * @param cooldownTicks enfriamiento propio del ataque.
 * @param range         distancia máxima para usarlo.
 * @param damageMult    multiplicador del daño base.
 */
public record EntityPhysicalAttack(PhysicalTechnique type, int cooldownTicks, double range, double damageMult) {

    /**
     * Only type is checked. Cooldown, range and multiplier are not range-checked here.
     */
    public boolean valid() { return type != null; }
}
