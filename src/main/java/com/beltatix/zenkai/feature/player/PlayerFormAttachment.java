package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.api.event.FormChangedEvent;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.KaiokenTier;
import com.beltatix.zenkai.feature.forms.FormRegistry;
import com.beltatix.zenkai.feature.skills.DivineForms;
import com.beltatix.zenkai.feature.skills.SuperForms;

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
    /** Retención de la tecla de transformar: la forma a la que lleva y los ticks que se lleva sostenida; no se guarda. */
    @Nullable private ResourceLocation holdTargetForm;
    private int holdTicks;
    /** Grado de Kaioken activo. */
    private KaiokenTier kaioken = KaiokenTier.OFF;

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

    /** Techo de bonus de stats (fracción) del Potential Unlock: el {@code stat_percent_mastered} de su ficha. */
    public double getPuCeiling() {
        FormDef d = FormDef.get(FormIds.POTENTIAL_UNLOCK);
        return d == null ? 0.0 : d.statPercentMastered(null);
    }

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

    /** La forma cuyo aura se pinta: la retenida por el cliente si la hay, si no la activa. */
    @Nullable public FormDef auraDef() { return FormDef.get(auraFormOverride != null ? auraFormOverride : formId); }

    /** ¿Está sosteniendo la tecla de transformar hacia otra forma? */
    public boolean isTransforming() { return holdTargetForm != null; }

    public KaiokenTier getKaioken() { return kaioken; }
    public void setKaioken(KaiokenTier tier) { kaioken = tier; }

    @Nullable public ResourceLocation getHoldTargetForm() { return holdTargetForm; }
    public int getHoldTicks() { return holdTicks; }
    /** Empieza (o suelta, con null) la retención hacia {@code target}, o fija los ticks que lleva. */
    public void setHold(@Nullable ResourceLocation target, int ticks) { holdTargetForm = target; holdTicks = ticks; }

    /** Con tensión (tras el Kaioken o una forma forzada) hasta su tick de fin. */
    public boolean isStrained(long gameTime) { return gameTime < tensionUntil; }

    /** La forma que se está reteniendo: sus ticks de retención con esta maestría y su color de aura (-1 sin él). */
    public record HoldTarget(@Nullable ResourceLocation form, int holdTicks, int auraRgb) {
        static final HoldTarget NONE = new HoldTarget(null, 0, -1);
        public boolean isEmpty() { return form == null || holdTicks <= 0; }
    }

    public HoldTarget currentHoldTarget(net.minecraft.world.entity.player.Player player, @Nullable Race race) {
        FormDef d = FormDef.get(holdTargetForm);
        if (d == null || !d.allows(race)) return HoldTarget.NONE;
        return new HoldTarget(d.id(), holdTicksFor(d), d.auraRgb());
    }

    /** Ticks de retención que pide {@code def} con la maestría que lleva: de su {@code hold_ticks} a la mitad al 100 %; 0 = no hay que retener. */
    public int holdTicksFor(@Nullable FormDef def) {
        if (def == null || def.holdTicks() <= 0) return 0;
        return Math.max(1, Math.round(def.holdTicks() * (1F - 0.5F * getFormMastery(def.id()) / 100F)));
    }

    /**
     * La forma a la que lleva la tecla de transformar desde {@code cur}: el primer hijo de la
     * cadena (super forma o divina, la alternativa del jugador) que la raza permite y que puede
     * llevar; null si no hay.
     */
    @Nullable
    public static ResourceLocation resolveNextForm(ServerPlayer sp, @Nullable Race race, ResourceLocation cur) {
        for (ResourceLocation c : FormRegistry.childrenOf(cur)) {
            FormDef d = FormDef.get(c);
            if (d == null || !(d.superForm() || d.divineTier() && !d.endgamePath())) continue;
            ResourceLocation next = DivineForms.resolveForPlayer(sp, c);
            if (FormRegistry.isAllowed(race, next) && SuperForms.usable(sp, next)) return next;
        }
        return null;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("formId", formId.toString());
        CompoundTag m = new CompoundTag();
        mastery.forEach((id, v) -> m.putFloat(id.toString(), v));
        t.put("mastery", m);
        t.putLong("tensionUntil", tensionUntil);
        t.putLong("tensionTotal", tensionTotal);
        t.putLong("legendCooldownUntil", legendCooldownUntil);
        t.putString("kaioken", kaioken.name());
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
        kaioken = KaiokenTier.OFF;
        for (KaiokenTier k : KaiokenTier.values()) if (k.name().equals(t.getString("kaioken"))) kaioken = k;
    }
}
