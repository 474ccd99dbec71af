package com.beltatix.zenkai.feature.race.body;

import com.beltatix.zenkai.feature.Race;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Catálogo de opciones de cuerpo, cargado desde
 * {@code data/<ns>/zenkai_body_options/<category>/<name>.json}. Aporta la
 * lista de variantes para el selector y para que el servidor valide la
 * elección del jugador y resuelva un valor por defecto.
 *
 * <p>Se sustituye entero en cada reload y al recibir
 * {@code BodyCatalogSyncPacket}.
 *
 * @see BodyOptionDef
 */
public final class BodyCatalog {
    private BodyCatalog() {}

    /** Categoría de la cabeza. */
    public static final String HEAD = "head";

    /**
     * Ties on sort are broken by the full id string, so the order is the same on server and client
     * and across reloads. For example, two head options with sort 10 list "zenkai:head/a" before
     * "zenkai:head/b".
     */
    private static final Comparator<BodyOptionDef> ORDER =
            Comparator.comparingInt(BodyOptionDef::sort).thenComparing(d -> d.id().toString());

    /**
     * Volatile so another thread sees the whole new map after replaceAll. The map is replaced,
     * never changed in place.
     */
    private static volatile Map<ResourceLocation, BodyOptionDef> options = Map.of();

    /** Reemplaza el catálogo; se llama tras cada reload y al sincronizar. */
    public static void replaceAll(Map<ResourceLocation, BodyOptionDef> newOptions) {
        // Map.copyOf takes an immutable snapshot, so later changes to the caller's map never reach
        // the catalog.
        options = Map.copyOf(newOptions);
    }

    /** {@code true} si aún no hay opciones cargadas. */
    public static boolean isEmpty() {
        return options.isEmpty();
    }

    /** Todas las opciones cargadas, de cualquier categoría y raza. */
    public static Collection<BodyOptionDef> all() {
        return options.values();
    }

    /** Opciones de {@code category} válidas para {@code race}, ordenadas como en el selector. */
    public static List<BodyOptionDef> options(String category, Race race) {
        List<BodyOptionDef> out = new ArrayList<>();
        for (BodyOptionDef d : options.values()) {
            if (d.category().equals(category) && d.allows(race)) out.add(d);
        }
        out.sort(ORDER);
        return out;
    }

    /** La opción con el {@code name} dado en {@code category} (cualquier raza), o {@code null}. */
    @Nullable
    public static BodyOptionDef get(String category, @Nullable String name) {
        // A null name matches no option, so the scan is skipped.
        if (name == null) return null;
        for (BodyOptionDef d : options.values()) {
            // Matching uses category and name only, not namespace. If two namespaces share a name
            // in one category, the one returned depends on the map's unspecified iteration order.
            if (d.category().equals(category) && d.name().equals(name)) return d;
        }
        return null;
    }

    /**
     * {@code true} si {@code name} es una opción jugable (existe en
     * {@code category} y no es placeholder).
     */
    public static boolean exists(String category, String name) {
        BodyOptionDef d = get(category, name);
        return d != null && !d.comingSoon();
    }

    /**
     * Resuelve una elección persistida a una opción concreta: usa
     * {@code chosen} si sigue siendo válida para {@code race} y jugable;
     * si no, cae a la marcada {@code default}, y de no haberla a la
     * primera jugable en orden. {@code null} solo si la categoría no
     * tiene ninguna opción jugable para esa raza.
     */
    @Nullable
    public static String resolve(Race race, String category, @Nullable String chosen) {
        List<BodyOptionDef> opts = options(category, race);
        if (opts.isEmpty()) return null;
        // The stored choice survives only if it is still allowed for this race and is not
        // comingSoon.
        for (BodyOptionDef d : opts) if (!d.comingSoon() && d.name().equals(chosen)) return d.name();
        for (BodyOptionDef d : opts) if (!d.comingSoon() && d.isDefault()) return d.name();
        for (BodyOptionDef d : opts) if (!d.comingSoon()) return d.name();
        return null;
    }

    /**
     * Resuelve cada categoría del catálogo aplicable a {@code race} a
     * su opción jugable ({@link #resolve}).
     */
    public static Map<String, String> resolveAll(Race race, Map<String, String> chosen) {
        Map<String, String> out = new LinkedHashMap<>();
        for (BodyOptionDef d : options.values()) {
            // Each category is resolved once, the first time an allowed option of it appears.
            // Categories with no option for the race are left out. A category whose options are
            // all comingSoon maps to null.
            if (!d.allows(race) || out.containsKey(d.category())) continue;
            out.put(d.category(), resolve(race, d.category(), chosen.get(d.category())));
        }
        return out;
    }
}
