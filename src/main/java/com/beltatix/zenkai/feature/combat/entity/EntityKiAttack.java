package com.beltatix.zenkai.feature.combat.entity;

import com.beltatix.zenkai.feature.technique.KiTechniqueType;

/**
 * Un ataque de ki que un mob NPC usa en combate.
 *
 * @param type          tipo de ataque de ki.
 * @param size          tamaño del proyectil.
 * @param rgb           color del proyectil/partículas en 0xRRGGBB.
 * @param cooldownTicks enfriamiento propio del ataque.
 * @param range         distancia máxima para soltarlo.
 * @param damageMult    multiplicador del daño base.
 */
public record EntityKiAttack(KiTechniqueType type, int size, int rgb,
                             int cooldownTicks, double range, double damageMult) {

    /**
     * Only type is checked. Size, cooldown, range and multiplier are accepted with any value.
     */
    public boolean valid() { return type != null; }
}
