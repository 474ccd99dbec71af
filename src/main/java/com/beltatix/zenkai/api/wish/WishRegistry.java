package com.beltatix.zenkai.api.wish;

import com.beltatix.zenkai.Zenkai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Registro de deseos personalizados: se registran una vez al cargar y el dominio
 * los consulta.
 */
public final class WishRegistry {

    private WishRegistry() {}

    private static final Map<ResourceLocation, CustomWish> WISHES = new ConcurrentHashMap<>();

    /** Registra un deseo. Un id duplicado sustituye al anterior (avisa). */
    public static void register(CustomWish wish) {
        // put returns the previous value for the id. Non-null means the last registration replaced
        // an earlier one and wins.
        if (WISHES.put(wish.id(), wish) != null) {
            Zenkai.LOGGER.warn("[Zenkai] El deseo {} ya estaba registrado: se sustituye.", wish.id());
        }
    }

    /** Deseo por id (para conceder), o null si no existe. */
    @Nullable
    public static CustomWish get(ResourceLocation id) {
        return WISHES.get(id);
    }

    /**
     * Deseos personalizados ofrecibles para un jugador y dragón concretos: los que
     * aceptan ese dragón y cuya disponibilidad para el jugador es cierta. Ordenados
     * por id para un orden estable.
     */
    public static List<CustomWish> availableFor(ServerPlayer player, DragonKind dragon) {
        List<CustomWish> out = new ArrayList<>();
        for (CustomWish w : WISHES.values()) {
            try {
                // dragons() is checked first, so availableTo only runs for wishes that accept this
                // dragon. An exception in either call hides only that wish.
                if (w.dragons().contains(dragon) && w.availableTo(player, dragon)) {
                    out.add(w);
                }
            } catch (Exception ex) {
                // un addon defectuoso no debe romper el popup de deseos
                Zenkai.LOGGER.warn("[Zenkai] El deseo {} falló en availableTo y se oculta", w.id(), ex);
            }
        }
        // ConcurrentHashMap iterates in no fixed order, so results are sorted by the full id
        // string, namespace first. For example, "a:z" comes before "b:a".
        out.sort(Comparator.comparing(w -> w.id().toString()));
        return out;
    }
}
