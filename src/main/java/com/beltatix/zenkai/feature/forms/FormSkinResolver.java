package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.RaceSkinSlots;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Cuerpo propio de la forma activa: la pieza {@code <ns>:<raza>_<forma>_<slot>}, que tapa la piel de raza. */
public final class FormSkinResolver {
    private FormSkinResolver() {}

    /** Vacía en la base, sin raza, con la piel de raza apagada o si la forma no cambia esa pieza. */
    public static ItemStack resolveBodyOverride(Player player, EquipmentSlot slot) {
        ResourceLocation form = player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId();
        Race race = PlayerStatsAttachment.get(player).getRace();
        if (race == null || FormIds.BASE.equals(form)
                || !PlayerVisualAttachment.get(player).shouldRenderRaceSkin()) return ItemStack.EMPTY;
        return RaceSkinSlots.stackOf(ResourceLocation.fromNamespaceAndPath(form.getNamespace(),
                race.name().toLowerCase(Locale.ROOT) + "_" + form.getPath()), slot);
    }
}
