package com.beltatix.zenkai.client.face;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.race.face.FaceCatalog;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.face.FacePartDef;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Caras atadas a una forma.
 *
 * <p>Cada archivo JSON de {@code zenkai_form_faces} indica, por categoría, qué
 * parte de la cara fuerza la forma y qué categorías brillan. Una forma sin
 * archivo usa la cara elegida.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "zenkai")
public final class FormFaces extends SimpleJsonResourceReloadListener {

    private record Entry(Map<FaceCategory, ResourceLocation> parts, Set<FaceCategory> emissive) {}

    /** {@code volatile} porque se reemplaza entero en cada recarga. */
    private static volatile Map<ResourceLocation, Entry> entries = Map.of();

    public static final FormFaces INSTANCE = new FormFaces();

    private FormFaces() {
        super(new Gson(), "zenkai_form_faces");
    }

    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // Registered as a client reload listener, so entries are rebuilt on every resource reload.
        event.registerReloadListener(INSTANCE);
    }

    /**
     * Si esta forma obliga una parte, esa; si no, la que iba a salir.
     *
     * <p>Una parte que no existe o que la raza no admite deja la elegida.
     */
    public static FacePartDef override(@Nullable ResourceLocation form, FaceCategory category,
                                       FacePartDef chosen, Race race) {
        Entry entry = form == null ? null : entries.get(form);
        if (entry == null) return chosen;

        ResourceLocation id = entry.parts().get(category);
        if (id == null) return chosen;

        FacePartDef forced = FaceCatalog.get(id);
        return forced != null && forced.allows(race) ? forced : chosen;
    }

    /** Si esta forma hace brillar esta categoría de la cara. */
    public static boolean emissive(@Nullable ResourceLocation form, FaceCategory category) {
        Entry entry = form == null ? null : entries.get(form);
        return entry != null && entry.emissive().contains(category);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        Map<ResourceLocation, Entry> out = new HashMap<>();
        for (var file : files.entrySet()) {
            try {
                JsonObject obj = file.getValue().getAsJsonObject();
                EnumMap<FaceCategory, ResourceLocation> parts = new EnumMap<>(FaceCategory.class);
                for (FaceCategory category : FaceCategory.values()) {
                    // Categories absent from the file keep the chosen part.
                    if (obj.has(category.key())) {
                        parts.put(category, ResourceLocation.parse(obj.get(category.key()).getAsString()));
                    }
                }
                // Claves desconocidas en "emissive" se ignoran.
                Set<FaceCategory> glow = EnumSet.noneOf(FaceCategory.class);
                if (obj.has("emissive")) {
                    for (JsonElement el : obj.getAsJsonArray("emissive")) {
                        for (FaceCategory category : FaceCategory.values()) {
                            if (category.key().equals(el.getAsString())) glow.add(category);
                        }
                    }
                }
                // Keyed by the file's id under zenkai_form_faces without the .json extension, so a
                // form matches the file with the same id.
                out.put(file.getKey(), new Entry(Map.copyOf(parts), Set.copyOf(glow)));
            } catch (RuntimeException ex) {
                Zenkai.LOGGER.warn("[Zenkai] Cara de forma {}: JSON inválido ({})",
                        file.getKey(), ex.toString());
            }
        }
        // The map is built aside and swapped in with one write. Readers on other threads see the
        // old set or the new one, never a half-filled map.
        entries = Map.copyOf(out);
    }
}
