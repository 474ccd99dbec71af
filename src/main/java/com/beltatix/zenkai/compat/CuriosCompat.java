package com.beltatix.zenkai.compat;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Puente con Curios (ranuras extra de accesorios). Este build no trae la API de Curios, así que
 * el jugador no tiene ranuras de curio: nada equipado, nada que equipar, sin iconos.
 */
public final class CuriosCompat {
    private CuriosCompat() {}

    /** Un curio equipado: id de la ranura, índice dentro de ella y la pila. */
    public record Equipped(String id, int index, ItemStack stack) {}

    /** Las pilas de una ranura de curio. */
    public interface SlotHandler {
        void setStackInSlot(int index, ItemStack stack);
    }

    /** Cada ranura de curio del jugador, vacía o no. */
    public static List<Equipped> allSlots(Player p) { return List.of(); }

    /** Solo las ranuras con algo puesto. */
    public static List<Equipped> allEquipped(Player p) { return List.of(); }

    public static ItemStack findEquipped(Player p, String id) { return ItemStack.EMPTY; }

    public static Optional<SlotHandler> handler(Player p, String id) { return Optional.empty(); }

    public static boolean isValidFor(Player p, String id, ItemStack stack) { return false; }

    public static ResourceLocation slotIcon(String id) { return null; }

    /** Intenta ponerse {@code stack} en la ranura {@code id}; devuelve lo que no cupo. */
    public static ItemStack tryEquip(Player p, String id, ItemStack stack) { return stack; }
}
