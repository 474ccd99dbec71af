package com.beltatix.zenkai.client.gui.wheel;

import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * La rueda de formas del jugador: las que puede llevar ahora (permitidas a su raza, desbloqueadas),
 * salvo las de la luna y las que ocultó en el árbol; {@code current} es la que lleva.
 */
public record WheelMenu(List<ResourceLocation> forms, ResourceLocation current) {

    public static WheelMenu build(Player player) {
        List<ResourceLocation> forms = new ArrayList<>();
        for (FormDef d : FormDef.all()) {
            if (d.wheelSelectable() && SuperForms.usable(player, d.id()) && !ClientConfig.wheelFormHidden(d.id().toString())) {
                forms.add(d.id());
            }
        }
        return new WheelMenu(forms, player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId());
    }
}
