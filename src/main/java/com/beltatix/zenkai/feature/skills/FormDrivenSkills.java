package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Skills cuyo tope y precio salen de las formas: super_forms tiene un nivel por peldaño de la
 * cadena de la raza, y cada nivel por encima del primero cuesta lo que la forma que abre.
 * El resto de skills usa su propia definición.
 */
public final class FormDrivenSkills {
    private FormDrivenSkills() {}

    public static int maxLevel(SkillDef def, @Nullable Race race) {
        return SuperForms.SKILL.equals(def.id()) ? SuperForms.maxLevel(race) : def.maxLevel();
    }

    public static int maxLevel(SkillDef def, @Nullable Player p) {
        return maxLevel(def, p == null ? null : PlayerStatsAttachment.get(p).getRace());
    }

    /** Precio en TP del nivel {@code level}; {@link Integer#MAX_VALUE} si no se vende. */
    public static int tpCostForLevel(SkillDef def, @Nullable Race race, int level) {
        if (level < 1 || level > maxLevel(def, race)) return Integer.MAX_VALUE;
        if (!SuperForms.SKILL.equals(def.id()) || level == 1) return def.tpCostFor(level);
        // El nivel n + 1 abre el peldaño n.
        List<ResourceLocation> chain = SuperForms.chain(race);
        FormDef form = FormDef.get(chain.get(level - 2));
        return form == null ? Integer.MAX_VALUE : form.tpCost();
    }

    public static int tpCostForLevel(SkillDef def, Player p, int level) {
        return tpCostForLevel(def, PlayerStatsAttachment.get(p).getRace(), level);
    }
}
