package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerSkillTree;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * La cadena divina (formas {@code divine}, tras el Ki Dios). Cada forma tiene una profundidad
 * (1 = la primera divina); lo que se posee es la profundidad, y entre hermanas divinas alternativas
 * el jugador lleva la que le corresponde: la {@code divine_only} si es divino, la otra si es mortal.
 */
public final class DivineForms {
    private DivineForms() {}

    /** Formas divinas seguidas desde esta hacia la base (ella incluida); 0 si no es divina. */
    public static int depthOf(@Nullable Race race, @Nullable ResourceLocation form) {
        int n = 0;
        for (FormDef d = FormDef.get(form); d != null && isDivine(d, race) && n < 32; d = FormDef.get(d.parent())) n++;
        return n;
    }

    /** ¿Posee el jugador alguna forma divina de la raza a la profundidad de esta? */
    public static boolean ownsDepth(Player p, @Nullable Race race, @Nullable ResourceLocation form) {
        int depth = depthOf(race, form);
        if (depth <= 0) return false;
        PlayerSkillTree tree = PlayerStatsAttachment.get(p).skillTree();
        for (FormDef d : FormDef.all())
            if (tree.owns(d.id()) && depthOf(race, d.id()) == depth) return true;
        return false;
    }

    /** La alternativa divina que corresponde al jugador entre las hermanas de esta; la misma si no hay otra. */
    @Nullable
    public static ResourceLocation resolveForPlayer(Player p, @Nullable ResourceLocation form) {
        FormDef d = FormDef.get(form);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        if (d == null || !isDivine(d, att.getRace()) || d.divineOnly() == att.isDivine()) return form;
        for (FormDef s : FormDef.all())
            if (isDivine(s, att.getRace()) && Objects.equals(s.parent(), d.parent()) && s.divineOnly() == att.isDivine())
                return s.id();
        return form;
    }

    /** Con Ki Dios, poseída su profundidad y siendo la alternativa del jugador. */
    public static boolean unlocked(Player p, @Nullable ResourceLocation form) {
        Race race = PlayerStatsAttachment.get(p).getRace();
        return depthOf(race, form) > 0 && EndgamePaths.hasGodKi(p) && ownsDepth(p, race, form)
                && Objects.equals(form, resolveForPlayer(p, form));
    }

    private static boolean isDivine(FormDef d, @Nullable Race race) {
        return d.divineTier() && !d.endgamePath() && d.allows(race);
    }
}
