package com.beltatix.zenkai.feature.combat;

import net.minecraft.world.entity.LivingEntity;

/** Las stats de combate que leen las fórmulas, sea de un jugador o de un mob. */
public interface ZenkaiCombatStats {
    double computeMeleeFinal();
    double computeDefenseFinal();
    double computeKiPowerFinal();
    double computeKiPoolFinal();
    double computeConFinal();
    boolean isCombatActive();
    int getBodyMax();
    int getBody();
    void addBody(int delta);
    int getStamina();
    int getStaminaMax();
    void consumeStamina(int amount);
    int getEnergy();
    int getEnergyMax();
    /** Refleja el cuerpo en la vida vanilla de {@code le}. */
    void mirrorToVanilla(LivingEntity le);
}
