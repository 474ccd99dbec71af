/*
 * Checks whether a player meets a skill-tree requirement and describes that requirement as
 * translatable UI text. The requirements are built from JSON: `parse` lowercases the `type` field
 * and picks one of eight records, and `parseList` reads an optional array. `any_of` recurses
 * through `parseList`, so requirements can nest. Each record's `test` reads the player's data
 * attachments on every call, and its `describe` builds translation keys from its fields. The
 * `Flag` record resolves its name through the static `flag` method.
 */
package com.beltatix.zenkai.feature.skilltree;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.beltatix.zenkai.util.ZenkaiNumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.player.Player;

/**
 * Requisito evaluable contra un jugador, parseable desde JSON.
 * Los tipos son cerrados (sealed) y se eligen por nombre con el campo {@code type}.
 */
public sealed interface SkillTreeRequirement {

    /**
     * True when the player currently meets the requirement; the data is read fresh from the
     * player's attachments each time, with nothing cached.
     */
    boolean test(Player player);

    /**
     * Builds the UI text from translation keys and the record's own values, so each key it uses
     * must exist in the language files.
     */
    Component describe();

    /** ¿Cumple la bandera? Mapeo explícito nombre -> getter. */
    static boolean flag(Player player, String flag) {
        // Any unknown flag name falls to default and returns false, so a misspelled flag in JSON
        // gives a requirement that can never be met, with no parse error. Every case label is
        // lowercase, and `parse` lowercases the flag first.
        var att = PlayerStatsAttachment.get(player);
        return switch (flag) {
            case "ssj4_ritual"        -> att.hasSsj4Ritual();
            case "reached_super_oozaru"        -> att.hasReachedSuperOozaru();
            case "beast_fury"         -> att.hasBeastFury();
            case "divine"             -> att.isDivine();
            case "legendary"          -> att.isLegendary();
            case "immortal"           -> att.isImmortal();
            case "god_ki_audience"    -> att.hasGodKiAudience();
            case "tail"               -> att.hasTail();
            default                   -> false;
        };
    }

    // --- Tipos de requisito --------------------------------------------------------------

    /** PL liberable mínimo. */
    record Pl(long min) implements SkillTreeRequirement {
        @Override public boolean test(Player player) {
            // Inclusive comparison against the releasable power level, so a player exactly at
            // `min` passes.
            return PlayerStatsAttachment.get(player).getReleasablePowerLevel() >= min;
        }
        @Override public Component describe() {
            return Component.translatable("skill_tree.zenkai.req.pl", ZenkaiNumbers.format(min));
        }
    }

    /** Valor mínimo de un atributo Zenkai. */
    record Stat(ZenkaiAttributes stat, int min) implements SkillTreeRequirement {
        @Override public boolean test(Player player) {
            return PlayerStatsAttachment.get(player).getAttribute(stat) >= min;
        }
        @Override public Component describe() {
            // The key comes from the lowercased enum constant name, e.g. a constant named KI
            // becomes `attr.zenkai.ki.short`.
            return Component.translatable("skill_tree.zenkai.req.stat",
                    Component.translatable("attr.zenkai." + stat.name().toLowerCase(Locale.ROOT) + ".short"), min);
        }
    }

    /** Dominio mínimo de una forma. */
    record Mastery(ResourceLocation form, double min) implements SkillTreeRequirement {
        @Override public boolean test(Player player) {
            // Mastery lives in the form attachment, not in the stats attachment used by the other
            // records.
            PlayerFormAttachment f = player.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
            return f.getFormMastery(form) >= min;
        }
        @Override public Component describe() {
            // Only the display is rounded: with min 49.5 the text shows 50, while `test` accepts
            // 49.5.
            return Component.translatable("skill_tree.zenkai.req.mastery",
                    Component.translatable(FormDef.nameKey(form)), Math.round(min));
        }
    }

    /** Alineamiento dentro de un rango [min, max]. */
    record Alignment(int min, int max) implements SkillTreeRequirement {
        @Override public boolean test(Player player) {
            int a = PlayerStatsAttachment.get(player).getAlignment();
            // Both bounds are inclusive; if `min` is greater than `max`, no value passes.
            return a >= min && a <= max;
        }
        @Override public Component describe() {
            // `parse` defaults a missing bound to -100 or 100, which selects these branches:
            // `{min: 20}` gives max 100 and shows `alignment_min` with 20. With both bounds
            // missing, this first check wins and shows -100.
            if (max >= 100) return Component.translatable("skill_tree.zenkai.req.alignment_min", min);
            if (min <= -100) return Component.translatable("skill_tree.zenkai.req.alignment_max", max);
            return Component.translatable("skill_tree.zenkai.req.alignment_range", min, max);
        }
    }

    /** Bandera lógica única del personaje, p. ej. {@code reached_super_oozaru}. */
    record Flag(String flag) implements SkillTreeRequirement {
        @Override public boolean test(Player player) { return SkillTreeRequirement.flag(player, flag); }
        @Override public Component describe() {
            // The key is built from the raw flag string, so every flag used in JSON needs its own
            // `req.flag.<name>` translation.
            return Component.translatable("skill_tree.zenkai.req.flag." + flag);
        }
    }

    /** Nivel mínimo de una habilidad. */
    record Skill(String skill, int level) implements SkillTreeRequirement {
        @Override public boolean test(Player player) {
            return PlayerStatsAttachment.get(player).skills().level(skill) >= level;
        }
        @Override public Component describe() {
            return Component.translatable("skill_tree.zenkai.req.skill",
                    Component.translatable("skill.zenkai." + skill), level);
        }
    }

    /** Nivel mínimo de otro nodo del árbol. */
    record Node(ResourceLocation node, int level) implements SkillTreeRequirement {
        @Override public boolean test(Player player) {
            return PlayerStatsAttachment.get(player).skillTree().level(node) >= level;
        }
        @Override public Component describe() {
            // Only the node's name is shown; the required level is left out of the text.
            return Component.translatable("skill_tree.zenkai.req.node", SkillTreeData.displayName(node));
        }
    }

    /** Se cumple si basta con uno de los sub-requisitos, o si la lista está vacía. */
    record AnyOf(List<SkillTreeRequirement> of) implements SkillTreeRequirement {
        @Override public boolean test(Player player) {
            // Stops at the first sub-requirement that passes. If none pass, the result is true
            // only for an empty list, so a missing `of` array always passes.
            for (SkillTreeRequirement r : of) if (r.test(player)) return true;
            return of.isEmpty();
        }
        @Override public Component describe() {
            // An empty list gives empty text, even though its `test` passes.
            MutableComponent out = Component.empty();
            for (int i = 0; i < of.size(); i++) {
                // The "or" separator goes only between entries; a nested `AnyOf` is appended
                // inline with its own separators.
                if (i > 0) out.append(Component.translatable("skill_tree.zenkai.req.or"));
                out.append(of.get(i).describe());
            }
            return out;
        }
    }

    // --- Parseo desde JSON ---------------------------------------------------------------

    static List<SkillTreeRequirement> parseList(JsonObject o, String key) {
        // A missing key gives an empty list. A key that is not an array, or an element that is not
        // an object, throws.
        List<SkillTreeRequirement> out = new ArrayList<>();
        if (!o.has(key)) return out;
        for (JsonElement el : GsonHelper.getAsJsonArray(o, key))
            out.add(parse(el.getAsJsonObject()));
        return out;
    }

    static SkillTreeRequirement parse(JsonObject o) {
        // The type is lowercased, so "PL" and "pl" are the same; a missing `type` throws through
        // `GsonHelper`.
        String type = GsonHelper.getAsString(o, "type").toLowerCase(Locale.ROOT);
        return switch (type) {
            case "pl"        -> new Pl(GsonHelper.getAsLong(o, "min"));
            case "stat"      -> new Stat(ZenkaiAttributes.fromString(GsonHelper.getAsString(o, "stat")),
                    GsonHelper.getAsInt(o, "min"));
            case "mastery"   -> new Mastery(ResourceLocation.parse(GsonHelper.getAsString(o, "form")),
                    GsonHelper.getAsDouble(o, "min"));
            // The defaults -100 and 100 make either bound optional; the describe text depends on
            // these same values.
            case "alignment" -> new Alignment(GsonHelper.getAsInt(o, "min", -100),
                    GsonHelper.getAsInt(o, "max", 100));
            case "flag"      -> new Flag(GsonHelper.getAsString(o, "flag").toLowerCase(Locale.ROOT));
            // `skill` and `node` default to level 1 when `level` is absent.
            case "skill"     -> new Skill(GsonHelper.getAsString(o, "skill"), GsonHelper.getAsInt(o, "level", 1));
            case "node"      -> new Node(ResourceLocation.parse(GsonHelper.getAsString(o, "node")),
                    GsonHelper.getAsInt(o, "level", 1));
            // Recurses through `parseList`; a bad sub-requirement throws out of the whole parse.
            case "any_of"    -> new AnyOf(parseList(o, "of"));
            // An unknown type aborts parsing instead of being skipped.
            default          -> throw new IllegalArgumentException("Tipo de requisito desconocido: " + type);
        };
    }
}
