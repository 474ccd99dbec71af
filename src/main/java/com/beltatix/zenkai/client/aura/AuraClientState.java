package com.beltatix.zenkai.client.aura;

import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Lo que el cliente sabe del aura de cada jugador: si carga ki y si va en turbo. */
public final class AuraClientState {

    private AuraClientState() {}

    /** Turbo del jugador local. */
    public static boolean localTurbo;

    /** Cargando ki (el aura crece mientras dure). */
    public static boolean isChargingOrTransforming(Player p) {
        return PlayerStatsAttachment.get(p).isChargingKi();
    }

    /** Solo el jugador local conoce su turbo. */
    public static boolean isTurbo(Player p) {
        return localTurbo && p == Minecraft.getInstance().player;
    }

    /** El aura se enciende al cargar o en turbo. */
    public static boolean isAuraActive(Player p) {
        return isChargingOrTransforming(p) || isTurbo(p);
    }
}
