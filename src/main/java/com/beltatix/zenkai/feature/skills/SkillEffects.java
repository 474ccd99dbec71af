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

    /** Nivel de Transmisión Instantánea (instant_transmission). */
    public static int instantTransmissionLevel(@Nullable Player p) {
        return level(p, "instant_transmission");
    }

    /** El menú de destinos se abre con la curva "menu" de la skill (desde el nivel 2 sin ella). */
    public static boolean instantTransmissionMenuUnlocked(@Nullable Player p) {
        int lvl = instantTransmissionLevel(p);
        SkillDef def = SkillDef.get("instant_transmission");
        return lvl > 0 && (def == null ? lvl >= 2 : def.value("menu", lvl, lvl >= 2 ? 1 : 0) > 0);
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

    /** Valor de la curva {@code key} de la skill al nivel que tiene; 0 sin aprender o sin definición. */
    private static double curve(Player p, String skill, String key) {
        int lvl = level(p, skill);
        SkillDef def = SkillDef.get(skill);
        return lvl <= 0 || def == null ? 0.0 : def.value(key, lvl, 0.0);
    }

    /** Ticks extra de ventana de parry (parry_mastery, "window_bonus"). */
    public static int parryWindowBonus(Player p) { return (int) Math.round(curve(p, "parry_mastery", "window_bonus")); }
    /** Suma al multiplicador del contraataque tras un parry ("counter_bonus"). */
    public static double parryCounterBonus(Player p) { return curve(p, "parry_mastery", "counter_bonus"); }
    /** Fracción del ki máximo que devuelve un parry ("ki_return"). */
    public static double parryKiReturn(Player p) { return curve(p, "parry_mastery", "ki_return"); }
    /** Fracción del cuerpo máximo que cura un parry ("body_heal"). */
    public static double parryBodyHeal(Player p) { return curve(p, "parry_mastery", "body_heal"); }
    /** Fracción del golpe que para la guardia (ki_block, "block_reduction"). */
    public static double blockReduction(Player p) { return curve(p, "ki_block", "block_reduction"); }
    /** Extra de bloqueo del escudo infundido de ki (ki_infuse, "shield_block_bonus"). */
    public static double kiInfuseShieldBonus(Player p) { return curve(p, "ki_infuse", "shield_block_bonus"); }
    /** Multiplicador del coste de ki del Paso Rápido (quick_step, "ki_cost_mult"); 1 sin curva. */
    public static double quickStepKiCostMult(Player p) { return curveOr(p, "quick_step", "ki_cost_mult", 1.0); }
    /** Multiplicador del enfriamiento del Paso Rápido (quick_step, "cooldown_mult"); 1 sin curva. */
    public static double quickStepCooldownMult(Player p) { return curveOr(p, "quick_step", "cooldown_mult", 1.0); }
    /** El fijado de objetivo pide Sentir el Ki: sin él, nada se dirige hacia un objetivo fijado. */
    public static boolean lockOnBlocked(Player p) { return senseLevel(p) <= 0; }

    private static double curveOr(Player p, String skill, String key, double fallback) {
        int lvl = level(p, skill);
        SkillDef def = SkillDef.get(skill);
        return lvl <= 0 || def == null ? fallback : def.value(key, lvl, fallback);
    }
}
