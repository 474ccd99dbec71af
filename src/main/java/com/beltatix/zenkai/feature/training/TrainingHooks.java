package com.beltatix.zenkai.feature.training;

import com.beltatix.zenkai.api.event.TPGainedEvent;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.race.RacePassives;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/** Entrada única de TP ganado: la pasiva {@code tp_gain} de la raza, {@link TPGainedEvent} y luego al saldo. */
public final class TrainingHooks {

    private TrainingHooks() {}

    /**
     * Otorga TP con la categoría dada. El importe bruto sube con la pasiva de raza y se redondea; los
     * oyentes pueden cambiarlo o cancelarlo. Devuelve lo que de verdad entró al saldo (0 si se canceló
     * o no quedó nada).
     */
    public static int grant(ServerPlayer sp, String category, double rawTp) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        int level = SkillTreeNodes.passiveLevel(att);
        // Same fallback as the skill tree's tooltip: the Human passive is +15 % TP.
        double gain = level == 0 ? 0 : RacePassives.valueAt(att.getRace(), "tp_gain", level,
                att.getRace() == Race.HUMAN ? 0.15 : 0);
        int amount = (int) Math.round(Math.max(0, rawTp) * (1 + gain));
        TPGainedEvent event = NeoForge.EVENT_BUS.post(new TPGainedEvent(sp, category, amount));
        if (event.isCanceled() || event.amount() <= 0) return 0;
        att.addTP(event.amount());
        PlayerLifeCycle.syncIfServer(sp);
        return event.amount();
    }

    /** TP que otorga un addon por la API pública. */
    public static int grantFromAddon(ServerPlayer sp, double rawTp) {
        return grant(sp, "addon", rawTp);
    }
}
