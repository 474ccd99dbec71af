package com.beltatix.zenkai.api.training;

import com.beltatix.zenkai.feature.training.TrainingHooks;

import net.minecraft.server.level.ServerPlayer;

/**
 * API pública de entrenamiento (TP) para addons.
 * <p>
 * Permite que un addon otorgue TP por una acción.
 */
public final class TrainingApi {

    private TrainingApi() {}

    /**
     * Otorga TP bruto al jugador.
     *
     * @return el TP efectivamente ganado.
     */
    public static int award(ServerPlayer player, double rawTp) {
        // The return value is whatever grantFromAddon reports as gained, and it can differ from
        // rawTp.
        return TrainingHooks.grantFromAddon(player, rawTp);
    }
}
