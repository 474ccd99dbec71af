package com.beltatix.zenkai.feature.race.face;

import com.beltatix.zenkai.feature.Race;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Catálogo de rasgos faciales, cargado desde
 * {@code data/<namespace>/zenkai_face_parts/<category>/<name>.json}.
 * Expone la lista filtrada por categoría y raza.
 *
 * <p>Se sustituye entero en cada reload y al recibir
 * {@code FaceCatalogSyncPacket}.
 *
 * @see FacePartDef
 * @see FaceCategory
 */
public final class FaceCatalog {
    private FaceCatalog() {}

    /**
     * Same ordering rule as the body catalog: sort first, then the id string for a stable
     * tie-break.
     */
    private static final Comparator<FacePartDef> ORDER =
            Comparator.comparingInt(FacePartDef::sort).thenComparing(d -> d.id().toString());

    /**
     * Volatile immutable snapshot; each reload or sync replaces it whole.
     */
    private static volatile Map<ResourceLocation, FacePartDef> parts = Map.of();

    /** Reemplaza el catálogo; se llama tras cada reload (y al sincronizar). */
    public static void replaceAll(Map<ResourceLocation, FacePartDef> newParts) {
        parts = Map.copyOf(newParts);
    }

    /** {@code true} si aún no hay rasgos cargados. */
    public static boolean isEmpty() {
        return parts.isEmpty();
    }

    /** Todos los rasgos cargados, sin filtrar. */
    public static Collection<FacePartDef> all() {
        return parts.values();
    }

    /** El rasgo con ese id, o {@code null} si no existe (o {@code id} es {@code null}). */
    @Nullable
    public static FacePartDef get(@Nullable ResourceLocation id) {
        // Maps from Map.copyOf throw on a null lookup key, so null is checked first.
        return id == null ? null : parts.get(id);
    }

    /**
     * Elegibles para una categoría y raza, ordenados para el selector.
     * La lista puede ser vacía.
     */
    public static List<FacePartDef> options(FaceCategory category, Race race) {
        List<FacePartDef> out = new ArrayList<>();
        // Categories are enum constants, so identity comparison is exact.
        for (FacePartDef d : parts.values()) if (d.category() == category && d.allows(race)) out.add(d);
        out.sort(ORDER);
        return out;
    }
}
