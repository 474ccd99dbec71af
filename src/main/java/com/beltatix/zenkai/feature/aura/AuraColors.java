package com.beltatix.zenkai.feature.aura;

import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** El color del aura de una entidad: el de su forma, si no el elegido, si no el blanco del ki. */
public final class AuraColors {

    private AuraColors() {}

    static final int DEFAULT_RGB = 0xFFFFFF;

    /** Tono interior y exterior; un exterior negativo es que no hay segundo tono. */
    public record Layers(int inner, int outer) {
        public boolean hasOuter() { return outer >= 0; }
    }

    public static int resolve(Entity e) {
        return resolveLayers(e).inner();
    }

    public static Layers resolveLayers(Entity e) {
        if (!(e instanceof Player p)) return new Layers(DEFAULT_RGB, -1);
        FormDef def = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).activeDef();
        // La forma transformada manda; en la base vale el color que eligió el jugador.
        if (def != null && !FormIds.BASE.equals(def.id()) && def.auraRgb() >= 0) {
            return new Layers(def.auraRgb() & 0xFFFFFF, -1);
        }
        PlayerVisualAttachment v = PlayerVisualAttachment.get(p);
        return new Layers(v.isCustomAuraColor() ? v.getAuraColorRgb() & 0xFFFFFF : DEFAULT_RGB, -1);
    }
}
