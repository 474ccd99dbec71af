package com.beltatix.zenkai.feature.skills;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.FormRegistry;
import com.beltatix.zenkai.feature.forms.LegendaryForms;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * La doctrina "super_forms": la cadena mortal de cada raza y qué formas tiene el jugador.
 * El peldaño n de la cadena se desbloquea con super_forms al nivel n + 1.
 */
public final class SuperForms {
    private SuperForms() {}

    public static final String SKILL = "super_forms";

    /** La cadena mortal de la raza, del primer peldaño al último. */
    public static List<ResourceLocation> chain(@Nullable Race race) {
        return FormRegistry.chainFor(race);
    }

    /** Peldaño de la forma en la cadena de la raza (1 = el primero); 0 si no está en ella. */
    public static int depthOf(@Nullable Race race, @Nullable ResourceLocation form) {
        return chain(race).indexOf(form) + 1;
    }

    /** Nivel máximo de super_forms para la raza: uno por peldaño más el de la doctrina. */
    public static int maxLevel(@Nullable Race race) {
        return chain(race).size() + 1;
    }

    /** Nivel de super_forms que pide la divina: el peldaño mortal del que cuelga más uno; 0 si no cuelga de la cadena. */
    public static int mortalLevelNeededForDivine(@Nullable Race race, @Nullable ResourceLocation divine) {
        FormDef d = FormDef.get(divine);
        for (int n = 0; d != null && n < 32; d = FormDef.get(d.parent()), n++) {
            int depth = depthOf(race, d.parent());
            if (depth > 0) return depth + 1;
        }
        return 0;
    }

    public static int level(Player p) {
        return SkillEffects.level(p, SKILL);
    }

    /** ¿La forma está desbloqueada para el jugador? La base siempre; una forma de otra raza nunca. */
    public static boolean unlocked(Player p, @Nullable ResourceLocation form) {
        if (FormIds.BASE.equals(form)) return true;
        FormDef d = FormDef.get(form);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        Race race = att.getRace();
        if (d == null || !att.isRaceChosen() || !d.allows(race)) return false;
        if (d.endgamePath()) return EndgamePaths.unlocked(p, form);
        if (d.divineTier()) return DivineForms.unlocked(p, form);
        boolean legendary = LegendaryForms.ownerOf(form) != null;
        // Las legendarias solo existen con la marca legendaria.
        if (legendary && !att.isLegendary()) return false;
        if (FormIds.OOZARU.equals(form)) return true;
        if (FormIds.SUPER_OOZARU.equals(form)) return readyForSuperOozaru(p);
        if (FormIds.POTENTIAL_UNLOCK.equals(form)) return SkillEffects.level(p, "potential_unlock") > 0;
        int depth = depthOf(race, form);
        if (depth > 0) return level(p) >= depth + 1;
        // Ramas por dominio (y legendarias): su padre desbloqueado y el dominio que piden.
        if (legendary || !d.masteryReqs().isEmpty())
            return unlocked(p, d.parent() == null ? FormIds.BASE : d.parent()) && masteryMet(p, d);
        // El resto se posee por el árbol (compra, ritual, despertar).
        return att.skillTree().owns(form);
    }

    /**
     * Exclusividad legendaria: sin la marca, las legendarias quedan vetadas; con ella, los
     * peldaños de la cadena por encima del punto del que se separan las legendarias de la raza.
     */
    public static boolean legendaryBlocked(Player p, @Nullable ResourceLocation form) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        if (LegendaryForms.ownerOf(form) != null) return !att.isLegendary();
        Race race = att.getRace();
        int depth = depthOf(race, form);
        if (!att.isLegendary() || depth <= 0) return false;
        for (FormDef d : FormDef.all()) {
            if (LegendaryForms.ownerOf(d.id()) != race) continue;
            int fork = depthOf(race, d.parent());
            if (fork > 0 && depth > fork) return true;
        }
        return false;
    }

    /** ¿Puede llevarla ahora? Permitida a su raza, desbloqueada y sin veto legendario. */
    public static boolean usable(Player p, @Nullable ResourceLocation form) {
        return FormRegistry.isAllowed(PlayerStatsAttachment.get(p).getRace(), form)
                && unlocked(p, form) && !legendaryBlocked(p, form);
    }

    /** El Super Oozaru pide la primera super forma. */
    public static boolean readyForSuperOozaru(Player p) {
        return unlocked(p, FormIds.SSJ1);
    }

    private static boolean masteryMet(Player p, FormDef d) {
        PlayerFormAttachment forms = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        for (Map.Entry<ResourceLocation, Float> e : d.masteryReqs().entrySet())
            if (forms.getFormMastery(e.getKey()) < e.getValue()) return false;
        return true;
    }
}
