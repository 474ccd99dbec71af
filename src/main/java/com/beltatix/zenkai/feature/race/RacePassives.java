package com.beltatix.zenkai.feature.race;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.skilltree.SkillTreeData;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;

import java.util.Locale;

/** Pasiva de raza: su nombre, su descripción y sus valores por nivel (curvas {@code values} del nodo race_<raza>). */
public final class RacePassives {

    private RacePassives() {}

    public static String nameKey(Race race) { return key(race) + ".name"; }

    public static String descKey(Race race) { return key(race) + ".desc"; }

    /** Valor de {@code key} en el nivel dado; {@code fallback} si el nodo no lo declara. */
    public static double valueAt(Race race, String key, int level, double fallback) {
        SkillTreeData d = SkillTreeData.get(SkillTreeNodes.passiveNode(race));
        return d == null ? fallback : d.value(key, level, fallback);
    }

    private static String key(Race race) {
        return "skill_tree.zenkai.node.race_" + race.name().toLowerCase(Locale.ROOT);
    }
}
