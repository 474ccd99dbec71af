package com.beltatix.zenkai.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Puente con Curios (ranuras extra de accesorios). Solo con Curios cargado se pregunta a su API por el
 * inventario de curios del jugador; sin él no hay ranuras: nada equipado, nada que equipar, sin iconos.
 */
public final class CuriosCompat {
    private CuriosCompat() {}

    /** Un curio equipado: id de la ranura, índice dentro de ella y la pila. */
    public record Equipped(String id, int index, ItemStack stack) {}

    /** Las pilas de una ranura de curio. */
    public interface SlotHandler {
        void setStackInSlot(int index, ItemStack stack);
    }

    private static Optional<ICurioStacksHandler> stacks(Player p, String id) {
        if (!ModList.get().isLoaded("curios")) return Optional.empty();
        return CuriosApi.getCuriosInventory(p).flatMap(i -> i.getStacksHandler(id));
    }

    /** Cada ranura de curio del jugador, vacía o no. */
    public static List<Equipped> allSlots(Player p) {
        List<Equipped> out = new ArrayList<>();
        if (!ModList.get().isLoaded("curios")) return out;
        CuriosApi.getCuriosInventory(p).ifPresent(inv -> inv.getCurios().forEach((id, h) -> {
            for (int i = 0; i < h.getSlots(); i++) out.add(new Equipped(id, i, h.getStacks().getStackInSlot(i)));
        }));
        return out;
    }

    /** Solo las ranuras con algo puesto. */
    public static List<Equipped> allEquipped(Player p) { return allSlots(p).stream().filter(e -> !e.stack().isEmpty()).toList(); }

    public static ItemStack findEquipped(Player p, String id) {
        return allEquipped(p).stream().filter(e -> e.id().equals(id)).map(Equipped::stack).findFirst().orElse(ItemStack.EMPTY);
    }

    public static Optional<SlotHandler> handler(Player p, String id) {
        return stacks(p, id).map(h -> h.getStacks()::setStackInSlot);
    }

    public static boolean isValidFor(Player p, String id, ItemStack stack) {
        return stacks(p, id).map(h -> h.getStacks().isItemValid(0, stack)).orElse(false);
    }

    public static ResourceLocation slotIcon(String id) {
        if (!ModList.get().isLoaded("curios")) return null;
        return CuriosApi.getSlot(id, true).map(ISlotType::getIcon).orElse(null);
    }

    /** Intenta ponerse {@code stack} en la ranura {@code id}; devuelve lo que no cupo. */
    public static ItemStack tryEquip(Player p, String id, ItemStack stack) {
        IDynamicStackHandler h = stacks(p, id).map(ICurioStacksHandler::getStacks).orElse(null);
        if (h == null) return stack;
        for (int i = 0; i < h.getSlots(); i++) {
            if (h.getStackInSlot(i).isEmpty() && h.isItemValid(i, stack)) {
                h.setStackInSlot(i, stack);
                return ItemStack.EMPTY;
            }
        }
        return stack;
    }
}
