package com.beltatix.zenkai.feature.mastery;

import com.beltatix.zenkai.feature.forms.LegendaryForms;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.world.entity.player.Player;

/** Efectos del dominio de las formas. */
public final class MasteryEffects {
    private MasteryEffects() {}

    /** Overdrive legendario: una forma legendaria puesta con el poder por encima del 100 %. */
    public static boolean isLegendaryOverdrive(Player p) {
        return LegendaryForms.ownerOf(p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId()) != null
                && PlayerStatsAttachment.get(p).getPowerPercent() > 100;
    }

    /** Overdrive bestia: la forma Bestia puesta con el poder por encima del 100 %. */
    public static boolean isBeastOverdrive(Player p) {
        return com.beltatix.zenkai.feature.forms.FormIds.BEAST.equals(p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId())
                && PlayerStatsAttachment.get(p).getPowerPercent() > 100;
    }
}
