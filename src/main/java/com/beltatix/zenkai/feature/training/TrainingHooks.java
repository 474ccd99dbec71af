package com.beltatix.zenkai.feature.training;

import com.beltatix.zenkai.api.event.TPGainedEvent;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/** Entrada única de TP ganado: pasa por {@link TPGainedEvent} y luego al saldo. */
public final class TrainingHooks {

    private TrainingHooks() {}

    /**
     * Otorga TP con la categoría dada. El importe bruto se redondea; los oyentes pueden cambiarlo o
     * cancelarlo. Devuelve lo que de verdad entró al saldo (0 si se canceló o no quedó nada).
     */
    public static int grant(ServerPlayer sp, String category, double rawTp) {
        int amount = (int) Math.round(Math.max(0, rawTp));
        TPGainedEvent event = NeoForge.EVENT_BUS.post(new TPGainedEvent(sp, category, amount));
        if (event.isCanceled() || event.amount() <= 0) return 0;
        PlayerStatsAttachment.get(sp).addTP(event.amount());
        PlayerLifeCycle.syncIfServer(sp);
        return event.amount();
    }

    /** TP que otorga un addon por la API pública. */
    public static int grantFromAddon(ServerPlayer sp, double rawTp) {
        return grant(sp, "addon", rawTp);
    }
}
