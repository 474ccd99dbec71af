package com.beltatix.zenkai.feature.skilltree;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.skills.SkillDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datos de un nodo del árbol de skills como DATO. Los carga
 * {@code data/<ns>/zenkai_skill_tree/**​/*.json} vía {@link SkillTreeDataManager}.
 *
 * <p>Campos:
 * <ul>
 *   <li>{@code requirements}: reglas del nodo ({@link SkillTreeRequirement}).</li>
 *   <li>{@code reveal}: cómo se DESCUBRE el nodo.</li>
 *   <li>{@code hint}: clave de la pista del nodo. Ausente → {@code skill_tree.<ns>.<path>.hint}.</li>
 *   <li>{@code acquisition}: vías de adquisición declaradas (en minúsculas).</li>
 *   <li>{@code race}: linaje exclusivo; ausente = compartido.</li>
 *   <li>{@code max_level / tp_cost / mind_req}: tramo del nodo, listas 1-indexadas por nivel.</li>
 *   <li>{@code values}: curvas de nivel por clave; lista 1-indexada por nivel, leída con {@link #value}.</li>
 * </ul>
 */
public record SkillTreeData(
        ResourceLocation node,
        List<SkillTreeRequirement> requirements,
        @Nullable String hint,
        boolean secret,
        List<SkillTreeRequirement> reveal,
        Set<String> acquisition,
        @Nullable Race race,
        int maxLevel,
        List<Integer> tpCost,
        List<Integer> mindReq,
        Map<String, List<Double>> values) {

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-SkillTree");

    // === Vías de adquisición declaradas por el nodo ===
    public static final String VIA_TP = "tp";
    public static final String VIA_RITUAL = "ritual";
    public static final String VIA_MASTER = "master";

    // Reemplazo atómico al recargar: nodos ya parseados, por id de nodo.
    private static volatile Map<ResourceLocation, SkillTreeData> ALL = Map.of();
    // Los JSON crudos válidos de la última recarga, por id de archivo: es lo que se sincroniza a los clientes.
    private static volatile Map<ResourceLocation, String> RAW = Map.of();

    @Nullable
    public static SkillTreeData get(@Nullable ResourceLocation node) {
        // The null check avoids a lookup with a null key, which Map.of() rejects by throwing
        // before the first load.
        return node == null ? null : ALL.get(node);
    }

    public static Map<ResourceLocation, SkillTreeData> all() {
        return ALL;
    }

    /** Los JSON crudos del último árbol cargado: los envía el sync a los clientes. */
    public static Map<ResourceLocation, String> raw() {
        return RAW;
    }

    /** Reemplaza el árbol completo con estos JSON crudos (lo llaman el listener de recarga y la llegada
     *  del sync): parsea cada uno, un error aislado se salta y no tumba el resto. */
    public static void replaceAllFromRaw(Map<ResourceLocation, String> raw) {
        // The new maps are filled first and published only at the end, so readers never see a
        // half-filled tree.
        Map<ResourceLocation, SkillTreeData> out = new LinkedHashMap<>();
        Map<ResourceLocation, String> kept = new LinkedHashMap<>();
        raw.forEach((file, json) -> {
            try {
                SkillTreeData d = SkillTreeData.parse(JsonParser.parseString(json).getAsJsonObject());
                out.put(d.node(), d);
                // Only JSON that parsed is kept, so clients receive just the files the server
                // accepted. If two files declare the same node, the later one wins in ALL, but
                // both stay in RAW.
                kept.put(file, json);
            } catch (Exception ex) {
                LOGGER.error("[Zenkai] Nodo del árbol inválido en {}: {}", file, ex.toString());
            }
        });
        ALL = Collections.unmodifiableMap(out);
        RAW = Collections.unmodifiableMap(kept);
    }

    /** ¿Declara alguna vía de adquisición distinta de "tp"? */
    public boolean hasSpecialVia() {
        // For example, ["tp", "ritual"] gives true, while ["tp"] or an empty set gives false.
        for (String v : acquisition) if (!VIA_TP.equals(v)) return true;
        return false;
    }

    /** ¿El nodo se compra por TP? Sin vías declaradas, o si declara "tp". */
    public boolean purchasableWithTp() {
        // An empty acquisition set counts as buyable by TP, and ["ritual"] alone gives false.
        return acquisition.isEmpty() || acquisition.contains(VIA_TP);
    }

    /** Coste en TP del tramo {@code level} (1-indexado), o {@code -1} si no hay coste para ese nivel. */
    public int tpCostFor(int level) {
        // With tpCost [100, 250], level 1 gives 100, level 2 gives 250, and level 0 or 3 gives -1.
        return level >= 1 && level <= tpCost.size() ? tpCost.get(level - 1) : -1;
    }

    /** Requisito de mente del tramo {@code level} (1-indexado); 0 = sin umbral. */
    public int mindReqFor(int level) {
        // A level without an entry gives no threshold rather than an error.
        return level >= 1 && level <= mindReq.size() ? mindReq.get(level - 1) : 0;
    }

    /** Valor de la curva {@code key} en el nivel {@code level} (1-indexado; satura en el último).
     *  {@code fallback} si el nodo no declara esa clave, la lista está vacía o el nivel es menor que 1. */
    public double value(String key, int level, double fallback) {
        List<Double> l = values.get(key);
        if (l == null || l.isEmpty() || level < 1) return fallback;
        // With [1.0, 1.5, 2.0] and level 5, min(5, 3) - 1 = 2, which gives 2.0.
        return l.get(Math.min(level, l.size()) - 1);
    }

    /** La pista de un nodo: {@code hint} del JSON si lo declara, o la clave derivada de su
     *  id ({@code skill_tree.<ns>.<path con puntos>.hint}). */
    public static String hintKey(ResourceLocation node) {
        SkillTreeData d = SkillTreeData.get(node);
        if (d != null && d.hint() != null) return d.hint();
        // For example, zenkai:node/kaioken becomes skill_tree.zenkai.node.kaioken.hint.
        return "skill_tree." + node.getNamespace() + "." + node.getPath().replace('/', '.') + ".hint";
    }

    /** Nombre visible de un nodo: el de la forma si el nodo es una forma, si no el de la skill
     *  cuyo id es el path sin "node/", y si no la clave traducible con la misma convención que
     *  {@link #hintKey}. */
    public static Component displayName(ResourceLocation node) {
        // The order matters: a form name wins over a skill name, which wins over the derived key.
        if (FormDef.get(node) != null) return Component.translatable(FormDef.nameKey(node));
        // replace removes every "node/" in the path, not only a leading one, so "node/kaioken"
        // becomes "kaioken".
        String path = node.getPath().replace("node/", "");
        SkillDef def = SkillDef.get(path);
        if (def != null) return Component.translatable(def.nameKey());
        return Component.translatable("skill_tree." + node.getNamespace() + "." + node.getPath().replace('/', '.')
                + ".name");
    }

    static SkillTreeData parse(JsonObject o) {
        // A missing "node" throws from GsonHelper. replaceAllFromRaw catches it and skips only
        // that file.
        ResourceLocation node = ResourceLocation.parse(GsonHelper.getAsString(o, "node"));
        Set<String> via = new LinkedHashSet<>();
        if (o.has("acquisition")) {
            for (JsonElement el : GsonHelper.getAsJsonArray(o, "acquisition"))
                via.add(el.getAsString().toLowerCase(Locale.ROOT));
        }
        // Linaje exclusivo por nombre de Race; ausente = compartido.
        Race race = null;
        // An unknown race name makes valueOf throw, which rejects the whole node.
        if (o.has("race")) race = Race.valueOf(GsonHelper.getAsString(o, "race").toUpperCase(Locale.ROOT));
        // Curvas de nivel: clave → lista 1-indexada por nivel.
        Map<String, List<Double>> values = new LinkedHashMap<>();
        if (o.has("values")) {
            JsonObject v = GsonHelper.getAsJsonObject(o, "values");
            for (String k : v.keySet()) {
                List<Double> l = new ArrayList<>();
                for (JsonElement el : v.getAsJsonArray(k)) l.add(el.getAsDouble());
                // A non-numeric entry throws while reading. copyOf stores an immutable list.
                values.put(k, List.copyOf(l));
            }
        }
        List<Integer> tp = ints(o, "tp_cost");
        return new SkillTreeData(
                node,
                List.copyOf(SkillTreeRequirement.parseList(o, "requirements")),
                o.has("hint") ? GsonHelper.getAsString(o, "hint") : null,
                GsonHelper.getAsBoolean(o, "secret", false),
                List.copyOf(SkillTreeRequirement.parseList(o, "reveal")),
                Collections.unmodifiableSet(via),
                race,
                // Sin max_level explícito: tantos niveles como costes declara (mínimo 1).
                GsonHelper.getAsInt(o, "max_level", Math.max(1, tp.size())),
                tp,
                ints(o, "mind_req"),
                Collections.unmodifiableMap(values));
    }

    private static List<Integer> ints(JsonObject o, String key) {
        // A missing key gives an empty list. A key that is present but not an array throws.
        if (!o.has(key)) return List.of();
        List<Integer> out = new ArrayList<>();
        JsonArray arr = GsonHelper.getAsJsonArray(o, key);
        for (JsonElement el : arr) out.add(el.getAsInt());
        return List.copyOf(out);
    }
}
