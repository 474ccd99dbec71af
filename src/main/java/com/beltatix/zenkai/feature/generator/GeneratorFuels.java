/*
 * Holds the generator fuel table as one list that is replaced whole on every datapack reload and
 * pushed to clients on each datapack sync. On reload, the Loader's prepare step reads every .json
 * under the fuel folder and turns each into an entry; a file that fails is logged and skipped. Its
 * apply step then installs the list through replaceAll. The find method scans that list in order
 * and returns the first row whose item id or item tag matches the stack. Clients get the same rows
 * through GeneratorFuelsSyncPacket, so client-side lookups follow the server's table.
 */
package com.beltatix.zenkai.feature.generator;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * La tabla de combustibles del generador, una fila por JSON de {@value #FOLDER}:
 * {@code item} (o {@code tag}), {@code fe_per_tick} y {@code ticks}.
 */
@EventBusSubscriber(modid = "zenkai")
public final class GeneratorFuels {
    private GeneratorFuels() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-GeneratorFuels");

    private static final String FOLDER = "zenkai_generator_fuels";

    /**
     * The list is never changed in place, because replaceAll stores an unmodifiable copy. That
     * lets find and all() iterate a snapshot without locking, and volatile makes the newest swap
     * visible to every thread that reads it.
     */
    private static volatile List<GeneratorFuel.Entry> ALL = List.of();

    public static List<GeneratorFuel.Entry> all() { return ALL; }

    /** La tabla entera de una vez (la recarga del servidor o la sincronización del cliente). */
    public static void replaceAll(List<GeneratorFuel.Entry> entries) { ALL = List.copyOf(entries); }

    /** Lo que rinde la pila como combustible (la primera fila que la nombra); null si no arde. */
    public static @Nullable GeneratorFuel find(ItemStack stack) {
        // An empty stack returns null before the scan, so no row can ever match it.
        if (stack.isEmpty()) return null;
        for (GeneratorFuel.Entry e : ALL) {
            // The row's key is read as an item tag id when isTag is set, and as an item id
            // otherwise. If a stack matches several rows, the earliest one in the list wins.
            boolean match = e.isTag() ? stack.is(TagKey.create(Registries.ITEM, e.key())) : stack.getItemHolder().is(e.key());
            if (match) return e.fuel();
        }
        return null;
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    /** El cliente la necesita para saber qué admite la ranura del generador. */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        GeneratorFuelsSyncPacket pkt = new GeneratorFuelsSyncPacket(ALL);
        // A non-null player means one player is joining, so only they get the table. A null player
        // means a reload, so every connected player gets it.
        if (event.getPlayer() != null) PacketDistributor.sendToPlayer(event.getPlayer(), pkt);
        else PacketDistributor.sendToAllPlayers(pkt);
    }

    /**
     * If "tag" is present it is used and any "item" field is ignored. A missing or mistyped field,
     * or a malformed id, throws here, and the Loader catches it. For example,
     * {"tag":"c:coal","fe_per_tick":40,"ticks":1600} becomes a tag row giving 40 per tick for 1600
     * ticks.
     */
    static GeneratorFuel.Entry parse(JsonObject o) {
        boolean tag = o.has("tag");
        ResourceLocation key = ResourceLocation.parse(GsonHelper.getAsString(o, tag ? "tag" : "item"));
        return new GeneratorFuel.Entry(key, tag,
                new GeneratorFuel(GsonHelper.getAsInt(o, "fe_per_tick"), GsonHelper.getAsInt(o, "ticks")));
    }

    private static final class Loader extends SimplePreparableReloadListener<List<GeneratorFuel.Entry>> {
        @Override
        protected @NotNull List<GeneratorFuel.Entry> prepare(@NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            List<GeneratorFuel.Entry> out = new ArrayList<>();
            for (Map.Entry<ResourceLocation, Resource> entry
                    : rm.listResources(FOLDER, loc -> loc.getPath().endsWith(".json")).entrySet()) {
                try (BufferedReader reader = entry.getValue().openAsReader()) {
                    out.add(parse(JsonParser.parseReader(reader).getAsJsonObject()));
                } catch (Exception ex) {
                    LOGGER.error("[Zenkai] No se pudo leer el combustible {}: {}", entry.getKey(), ex.toString());
                }
            }
            return out;
        }

        @Override
        protected void apply(@NotNull List<GeneratorFuel.Entry> list, @NotNull ResourceManager rm, @NotNull ProfilerFiller profiler) {
            // The table is replaced even when the list is empty, so a reload with no fuel files
            // clears every fuel.
            replaceAll(list);
            LOGGER.info("[Zenkai] {} combustibles del generador cargados", list.size());
        }
    }
}
