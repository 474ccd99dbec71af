package com.beltatix.zenkai.feature.race;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Piel de raza como armadura virtual: la pieza {@code zenkai:<raza>_<slot>} que el jugador lleva
 * a la vista en cada slot de armadura sin ocupar el inventario.
 */
public final class RaceSkinSlots {
    private RaceSkinSlots() {}

    /** La pieza de piel de raza del slot; vacía sin raza, con la piel de raza apagada o si la raza no trae esa pieza. */
    public static ItemStack getVirtualRaceArmor(Player player, EquipmentSlot slot) {
        Race race = PlayerStatsAttachment.get(player).getRace();
        if (race == null || !PlayerVisualAttachment.get(player).shouldRenderRaceSkin()) return ItemStack.EMPTY;
        return stackOf(ResourceLocation.fromNamespaceAndPath("zenkai", race.name().toLowerCase(Locale.ROOT)), slot);
    }

    /** La pieza registrada {@code <ns>:<ruta>_<slot>} de un slot de armadura, o vacía. */
    public static ItemStack stackOf(ResourceLocation owner, EquipmentSlot slot) {
        if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(owner.getNamespace(),
                owner.getPath() + "_" + slot.name().toLowerCase(Locale.ROOT)));
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }
}
