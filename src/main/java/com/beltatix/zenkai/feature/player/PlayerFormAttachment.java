package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.api.event.FormChangedEvent;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/**
 * Forma del jugador: la que lleva, la maestría de cada forma y el reloj de tensión y el
 * enfriamiento de la Forma Legendaria Arcosiana.
 */
public final class PlayerFormAttachment {

    private ResourceLocation formId = FormIds.BASE;
    /** Maestría por forma (0..100). */
    private final Map<ResourceLocation, Float> mastery = new LinkedHashMap<>();
    /** Tick en que vence la tensión (0 = sin reloj) y su duración total. */
    private long tensionUntil, tensionTotal;
    /** Tick a partir del cual se puede volver a entrar en la Legendaria. */
    private long legendCooldownUntil;
    /** Forma que pinta el aura mientras el cliente retiene el cambio visible; no se guarda. */
    @Nullable private ResourceLocation auraFormOverride;

    public ResourceLocation getFormId() { return formId; }

    /** Fija la forma sin avisar a nadie (copia del cliente). */
    public void setFormId(ResourceLocation id) { formId = id; }

    /** Cambia de forma en el servidor y publica {@link FormChangedEvent} si de verdad cambió. */
    public void setFormId(ServerPlayer sp, ResourceLocation id) {
        ResourceLocation from = formId;
        formId = id;
        if (!from.equals(id)) NeoForge.EVENT_BUS.post(new FormChangedEvent(sp, from, id));
    }

    /** Vuelve a la base sin publicar nada. */
    public void forceBase() { formId = FormIds.BASE; }
    /** Al caer: de vuelta a la base, sin retención visual del aura. */
    public void resetAll() { forceBase(); auraFormOverride = null; }
    /** Al caer: se suelta la tensión de la forma. */
    public void clearStrain() { setTension(0L, 0L); }

    @Nullable public FormDef activeDef() { return FormDef.get(formId); }

    public float getFormMastery(ResourceLocation id) { return mastery.getOrDefault(id, 0F); }

    public float activeMastery() { return getFormMastery(formId); }

    /** Suma unidades de maestría, escaladas por la ganancia de la forma, dentro de 0..100. */
    public void addFormMastery(ResourceLocation id, float units) {
        FormDef d = FormDef.get(id);
        float gain = d == null ? 1F : (float) d.masteryGain();
        mastery.put(id, Math.max(0F, Math.min(100F, getFormMastery(id) + units * gain)));
    }

    public long getTensionUntil() { return tensionUntil; }
    public long getTensionTotal() { return tensionTotal; }

    public void setTension(long until, long total) {
        tensionUntil = until;
        tensionTotal = total;
    }

    public long getLegendCooldownUntil() { return legendCooldownUntil; }
    public void setLegendCooldownUntil(long tick) { legendCooldownUntil = tick; }

    public void setAuraFormOverride(@Nullable ResourceLocation id) { auraFormOverride = id; }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("formId", formId.toString());
        CompoundTag m = new CompoundTag();
        mastery.forEach((id, v) -> m.putFloat(id.toString(), v));
        t.put("mastery", m);
        t.putLong("tensionUntil", tensionUntil);
        t.putLong("tensionTotal", tensionTotal);
        t.putLong("legendCooldownUntil", legendCooldownUntil);
        return t;
    }

    public void load(CompoundTag t) {
        String raw = t.getString("formId");
        ResourceLocation id = raw.isEmpty() ? null : ResourceLocation.tryParse(raw);
        // A missing or unreadable form reads as the base.
        formId = id == null ? FormIds.BASE : id;
        mastery.clear();
        CompoundTag m = t.getCompound("mastery");
        for (String k : m.getAllKeys()) {
            ResourceLocation f = ResourceLocation.tryParse(k);
            if (f != null) mastery.put(f, m.getFloat(k));
        }
        tensionUntil = t.getLong("tensionUntil");
        tensionTotal = t.getLong("tensionTotal");
        legendCooldownUntil = t.getLong("legendCooldownUntil");
    }
}
