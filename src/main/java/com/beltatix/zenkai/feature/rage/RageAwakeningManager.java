/*
 * Loads rage awakening definitions from datapack JSON files in FOLDER on every resource reload and
 * keeps them as one immutable list that any thread can read. The AddReloadListenerEvent handler
 * registers a Loader for each reload. Its prepare step reads and parses each .json file, and its
 * apply step then swaps the shared list in a single write. Readers use all() or forRace(), and
 * tests can install a list directly with setForTest.
 */
package com.beltatix.zenkai.feature.rage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beltatix.zenkai.feature.Race;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registro server-side de {@link RageAwakening} cargados desde los JSON del
 * datapack en {@value #FOLDER}.
 */
@EventBusSubscriber(modid = "zenkai")
public final class RageAwakeningManager {
    private RageAwakeningManager() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-RageAwakenings");

    private static final String FOLDER = "zenkai_rage_awakenings";

    /**
     * Replaced as a whole, never mutated in place; volatile so threads reading it see the list
     * published by apply or setForTest.
     */
    private static volatile List<RageAwakening> ALL = List.of();

    public static List<RageAwakening> all() { return ALL; }

    /**
     * Linear scan of the current snapshot; returns a new mutable list in load order, empty when no
     * definition matches.
     */
    public static List<RageAwakening> forRace(Race race) {
        List<RageAwakening> out = new ArrayList<>();
        for (RageAwakening a : ALL) if (a.race() == race) out.add(a);
        return out;
    }

    // ---- Test seam: carga directa de la lista ----
    public static void setForTest(List<RageAwakening> list) { ALL = List.copyOf(list); }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    // ---- Parsing (testeable); devuelve null si la definición no es válida ----
    static RageAwakening parse(ResourceLocation file, JsonObject o) {
        // A missing "form" reads as the empty string; tryParse gives null for malformed text, and
        // a location with an empty path is rejected too.
        ResourceLocation form = ResourceLocation.tryParse(GsonHelper.getAsString(o, "form", ""));
        if (form == null || form.getPath().isEmpty()) { LOGGER.warn("[Zenkai] {}: 'form' ausente o inválido", file); return null; }
        Race race;
        try {
            // Upper-cased with the root locale so lowercase names match; an unknown name makes
            // valueOf throw, and the definition is rejected.
            race = Race.valueOf(GsonHelper.getAsString(o, "race", "").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            LOGGER.warn("[Zenkai] {}: 'race' desconocida", file); return null;
        }
        Set<RageTrigger> triggers = EnumSet.noneOf(RageTrigger.class);
        // An absent "triggers" key acts as an empty array and so fails the check below; a
        // non-array value throws out of parse and is caught by the Loader.
        JsonArray arr = o.has("triggers") ? GsonHelper.getAsJsonArray(o, "triggers") : new JsonArray();
        for (JsonElement el : arr) {
            RageTrigger t = RageTrigger.parse(el.getAsString());
            // Unknown trigger names are only logged and skipped, so a definition survives while at
            // least one valid trigger remains.
            if (t == null) { LOGGER.warn("[Zenkai] {}: trigger desconocido '{}'", file, el.getAsString()); continue; }
            triggers.add(t);
        }
        if (triggers.isEmpty()) { LOGGER.warn("[Zenkai] {}: sin triggers válidos", file); return null; }
        // Defaults: min_intensity LOW (also when the text is unrecognized), min_parent_mastery
        // 0.0, awakens true; the trigger set is wrapped read-only.
        return new RageAwakening(form, race, Collections.unmodifiableSet(triggers),
            RageIntensity.parse(GsonHelper.getAsString(o, "min_intensity", "low"), RageIntensity.LOW),
            GsonHelper.getAsDouble(o, "min_parent_mastery", 0.0),
            GsonHelper.getAsBoolean(o, "awakens", true));
    }

    private static final class Loader extends SimplePreparableReloadListener<List<RageAwakening>> {
        @Override
        protected @NotNull List<RageAwakening> prepare(@NotNull ResourceManager rm,
                                                       @NotNull ProfilerFiller profiler) {
            List<RageAwakening> out = new ArrayList<>();
            for (Map.Entry<ResourceLocation, Resource> entry
                    : rm.listResources(FOLDER, loc -> loc.getPath().endsWith(".json")).entrySet()) {
                // Any failure here skips only this file and logs one error: IO, malformed JSON, a
                // non-object root or a wrongly typed field. The reader is closed in every case.
                try (BufferedReader reader = entry.getValue().openAsReader()) {
                    RageAwakening a = parse(entry.getKey(), JsonParser.parseReader(reader).getAsJsonObject());
                    if (a != null) out.add(a);
                } catch (Exception ex) {
                    LOGGER.error("[Zenkai] No se pudo leer el despertar {}: {}", entry.getKey(), ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(@NotNull List<RageAwakening> list, @NotNull ResourceManager rm,
                             @NotNull ProfilerFiller profiler) {
            // Copied into an unmodifiable list and published with one volatile write, so readers
            // see either the old list or the new one.
            ALL = List.copyOf(list);
            LOGGER.info("[Zenkai] {} despertares de Rage Forms cargados", list.size());
        }
    }
}
