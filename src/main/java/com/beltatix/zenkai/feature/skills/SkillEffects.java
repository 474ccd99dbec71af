package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Lo que las skills aprendidas le dan al jugador, leído de sus niveles y de las curvas de su definición. */
public final class SkillEffects {
    private SkillEffects() {}

    /** Nivel de la skill; 0 sin jugador o sin aprender. */
    public static int level(@Nullable Player p, String skill) {
        return p == null ? 0 : PlayerStatsAttachment.get(p).skills().level(skill);
    }

    /** Nivel de Sentir el Ki (ki_sense). */
    public static int senseLevel(@Nullable Player p) {
        return level(p, "ki_sense");
    }

    /** Poder máximo en % que permite el Control del Ki (curva "max_power_percent"); 100 sin ella. */
    public static int maxPowerPercent(Player p) {
        return maxPowerPercent(PlayerStatsAttachment.get(p));
    }

    public static int maxPowerPercent(PlayerStatsAttachment att) {
        SkillDef def = SkillDef.get("ki_control");
        int lvl = att.skills().level("ki_control");
        return (int) Math.round(def == null ? 100 : def.value("max_power_percent", lvl, 100));
    }
}
