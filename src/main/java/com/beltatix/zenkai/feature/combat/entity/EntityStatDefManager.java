/*
 * Loads stat sheets for each entity type from datapack JSON on every reload and attaches them to
 * non-player living entities when they join a server level. Loader parses all files in the prepare
 * step, then apply swaps in the whole table at once, so get always reads one complete snapshot.
 * onJoin looks up the sheet by entity type, hands it to ZenkaiDefaultMob instances, and
 * initialises EntityStats only the first time, so stats restored from a save keep their bars.
 */
package com.beltatix.zenkai.feature.combat.entity;

import com.beltatix.zenkai.content.entity.ZenkaiDefaultMob;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fichas de stats de las entidades (datapack {@code data/<ns>/zenkai_entity_stats/<entidad>.json},
 * una por tipo de entidad: {@code power_level}, {@code archetype}, {@code transformations} y
 * {@code physical_attacks}, cada uno con el {@code type} de una técnica física). Al
 * entrar en un nivel, la entidad con ficha recibe sus {@link EntityStats}.
 */
@EventBusSubscriber(modid = "zenkai")
public final class EntityStatDefManager {
    private EntityStatDefManager() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-EntityStats");
    private static final String FOLDER = "zenkai_entity_stats";

    /**
     * Keyed by entity type id and empty until the first reload. It is replaced as a whole with an
     * immutable copy, and volatile so that readers on other threads see the new map.
     */
    private static volatile Map<ResourceLocation, EntityStatDef> DEFS = Map.of();

    /** La ficha del tipo de entidad, o null si no tiene. */
    public static EntityStatDef get(EntityType<?> type) { return DEFS.get(EntityType.getKey(type)); }

    /** Da a la entidad su ficha y, si aún no las tiene, sus stats con las barras llenas. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only server-side, non-player living entities get sheets; players read their stats from
        // their own attachment.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity le) || le instanceof Player) return;
        EntityStatDef def = get(le.getType());
        if (def == null) return;
        // This runs on every join, so a mob restored from a save still gets the current sheet.
        if (le instanceof ZenkaiDefaultMob mob) mob.setStatDef(def);
        EntityStats stats = le.getData(ZenkaiDataAttachments.ENTITY_STATS.get());
        // getData creates the attachment when it is absent; the isInitialized check keeps saved
        // bars and stage from being reset.
        if (!stats.isInitialized()) stats.init(def, le);
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    private static final class Loader extends SimplePreparableReloadListener<Map<ResourceLocation, EntityStatDef>> {
        @Override
        @NotNull
        protected Map<ResourceLocation, EntityStatDef> prepare(@NotNull ResourceManager manager, @NotNull ProfilerFiller profiler) {
            Map<ResourceLocation, EntityStatDef> out = new HashMap<>();
            for (var entry : manager.listResources(FOLDER, loc -> loc.getPath().endsWith(".json")).entrySet()) {
                ResourceLocation file = entry.getKey();
                String path = file.getPath();
                // For example, minecraft:zenkai_entity_stats/zombie.json becomes the key
                // minecraft:zombie; any subfolders stay in the path.
                ResourceLocation entity = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                        path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
                // A file that fails to open or parse is logged and left out while the other files
                // still load. This includes a transformation missing at_health_pct or power_mult.
                try (BufferedReader reader = entry.getValue().openAsReader()) {
                    JsonElement root = JsonParser.parseReader(reader);
                    out.put(entity, parse(entity, root.getAsJsonObject()));
                } catch (Exception ex) {
                    LOGGER.error("[Zenkai] No se pudo leer la ficha {}: {}", file, ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(Map<ResourceLocation, EntityStatDef> loaded, ResourceManager manager, ProfilerFiller profiler) {
            // Swapping in one immutable map means lookups never see a half-filled table.
            DEFS = Map.copyOf(loaded);
            LOGGER.info("[Zenkai] Fichas de entidad cargadas: {}.", DEFS.size());
        }
    }

    private static EntityStatDef parse(ResourceLocation entity, JsonObject json) {
        // Absent keys default to power level 1 and the "balanced" archetype.
        long pl = json.has("power_level") ? json.get("power_level").getAsLong() : 1L;
        String archetype = json.has("archetype") ? json.get("archetype").getAsString() : "balanced";
        List<EntityTransformation> stages = new ArrayList<>();
        if (json.has("transformations")) {
            for (JsonElement el : json.getAsJsonArray("transformations")) {
                JsonObject t = el.getAsJsonObject();
                EntityTransformation stage = new EntityTransformation(t.get("at_health_pct").getAsDouble(),
                        t.get("power_mult").getAsDouble(),
                        t.has("duration_ticks") ? t.get("duration_ticks").getAsInt() : EntityTransformation.DEFAULT_DURATION_TICKS,
                        t.has("heal_pct") ? t.get("heal_pct").getAsDouble() : 0.0);
                // A stage that fails EntityTransformation.valid is logged and dropped; the rest of
                // the sheet still loads.
                if (stage.valid()) stages.add(stage);
                else LOGGER.warn("[Zenkai] Transformación inválida en la ficha de {}: {}", entity, t);
            }
        }
        List<EntityPhysicalAttack> physical = new ArrayList<>();
        if (json.has("physical_attacks")) {
            for (JsonElement el : json.getAsJsonArray("physical_attacks")) {
                String type = el.getAsJsonObject().get("type").getAsString();
                // Types match PhysicalTechnique constant names in any letter case. Cooldown, range
                // and damage come from the technique itself, not from the JSON.
                PhysicalTechnique t = Arrays.stream(PhysicalTechnique.values()).filter(v -> v.name().equalsIgnoreCase(type)).findFirst().orElse(null);
                if (t != null) physical.add(new EntityPhysicalAttack(t, t.cooldownTicks(), t.range(), t.damageMult()));
                else LOGGER.warn("[Zenkai] Ataque físico desconocido en la ficha de {}: {}", entity, el);
            }
        }
        // Only the id, power level, archetype, physical attacks and transformations come from the
        // JSON; every other argument is a fixed value. Both lists are copied into immutable ones.
        return new EntityStatDef(entity, pl, false, archetype, null, null, 0.0, 0.0, List.of(),
                true, null, List.copyOf(physical), false, false, List.copyOf(stages));
    }
}
