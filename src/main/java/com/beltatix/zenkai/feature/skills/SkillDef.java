package com.beltatix.zenkai.feature.skills;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Una skill como DATO: {@code data/<ns>/zenkai_skills/<id>.json} (el id es el nombre del archivo).
 * La cargan {@link SkillDefManager} (servidor) y {@link SkillDefSyncPacket} (cliente).
 *
 * <p>Campos: {@code max_level} (por defecto, tantos niveles como costes), {@code tp_cost} y
 * {@code mind_req} (listas 1-indexadas por nivel; la mente es la acumulada hasta ese nivel),
 * {@code masters} (maestros que la enseñan) y {@code values} (curvas por clave, 1-indexadas).
 */
public record SkillDef(String id, int maxLevel, List<Integer> tpCost, List<Integer> mindReq,
                       List<String> masters, Map<String, List<Double>> values) {

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-Skills");

    private static volatile Map<String, SkillDef> ALL = Map.of();
    private static volatile Map<ResourceLocation, String> RAW = Map.of();

    @Nullable
    public static SkillDef get(@Nullable String id) {
        return id == null ? null : ALL.get(id);
    }

    public static Collection<SkillDef> all() {
        return ALL.values();
    }

    public static Map<ResourceLocation, String> raw() {
        return RAW;
    }

    public String nameKey() {
        return "skill.zenkai." + id;
    }

    public String descKey() {
        return nameKey() + ".desc";
    }

    /** Se compra con TP: tiene precio para algún nivel. */
    public boolean purchasable() {
        return !tpCost.isEmpty();
    }

    public boolean hasMaster() {
        return !masters.isEmpty();
    }

    /** Coste en TP del nivel (1-indexado); {@link Integer#MAX_VALUE} si ese nivel no se vende. */
    public int tpCostFor(int level) {
        return level >= 1 && level <= tpCost.size() && level <= maxLevel ? tpCost.get(level - 1) : Integer.MAX_VALUE;
    }

    /** Mente ocupada con la skill a ese nivel (acumulada; satura en el último; 0 a nivel 0). */
    public int mindReqFor(int level) {
        return level < 1 || mindReq.isEmpty() ? 0 : mindReq.get(Math.min(level, mindReq.size()) - 1);
    }

    /** Valor de la curva {@code key} a ese nivel (satura en el último); {@code fallback} si no hay. */
    public double value(String key, int level, double fallback) {
        List<Double> l = values.get(key);
        if (l == null || l.isEmpty() || level < 1) return fallback;
        return l.get(Math.min(level, l.size()) - 1);
    }

    /** Reemplaza todas las skills con estos JSON crudos (id de archivo → JSON); uno inválido se salta. */
    public static void replaceAllFromRaw(Map<ResourceLocation, String> raw) {
        Map<String, SkillDef> out = new LinkedHashMap<>();
        Map<ResourceLocation, String> kept = new LinkedHashMap<>();
        raw.forEach((file, json) -> {
            try {
                out.put(file.getPath(), parse(file.getPath(), JsonParser.parseString(json).getAsJsonObject()));
                kept.put(file, json);
            } catch (Exception ex) {
                LOGGER.error("[Zenkai] Skill inválida {}: {}", file, ex.toString());
            }
        });
        ALL = Collections.unmodifiableMap(out);
        RAW = Collections.unmodifiableMap(kept);
    }

    static SkillDef parse(String id, JsonObject o) {
        List<Integer> tp = new ArrayList<>();
        List<Integer> mind = new ArrayList<>();
        List<String> masters = new ArrayList<>();
        if (o.has("tp_cost")) for (JsonElement el : GsonHelper.getAsJsonArray(o, "tp_cost")) tp.add(el.getAsInt());
        if (o.has("mind_req")) for (JsonElement el : GsonHelper.getAsJsonArray(o, "mind_req")) mind.add(el.getAsInt());
        if (o.has("masters")) for (JsonElement el : GsonHelper.getAsJsonArray(o, "masters")) masters.add(el.getAsString());
        Map<String, List<Double>> values = new LinkedHashMap<>();
        if (o.has("values")) {
            JsonObject v = GsonHelper.getAsJsonObject(o, "values");
            for (String k : v.keySet()) {
                List<Double> l = new ArrayList<>();
                for (JsonElement el : (JsonArray) v.get(k)) l.add(el.getAsDouble());
                values.put(k, List.copyOf(l));
            }
        }
        return new SkillDef(id, GsonHelper.getAsInt(o, "max_level", Math.max(1, tp.size())), List.copyOf(tp),
                List.copyOf(mind), List.copyOf(masters), Collections.unmodifiableMap(values));
    }
}
