package com.beltatix.zenkai.feature.combat;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** Infusión de ki en el arma: qué arma lleva el jugador y cuánto pega con ella. */
public final class KiInfusion {
    private KiInfusion() {}

    /** Un arma de verdad (espada o hacha) en la mano principal. */
    public static boolean hasWeapon(Player p) { return GuardHands.isWeapon(p.getMainHandItem()); }

    /** Daño de ataque del jugador con lo que lleva en la mano (el atributo ya suma el arma). */
    public static double attackDamageOf(Player p) {
        AttributeInstance dmg = p.getAttribute(Attributes.ATTACK_DAMAGE);
        return dmg == null ? 0.0 : dmg.getValue();
    }
}
