package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.event.tick.ArcosianPowerSystem;
import com.beltatix.zenkai.event.tick.OverlayMetersSystem;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.race.MajinAbsorption;
import com.beltatix.zenkai.feature.skills.OverlayStateSystem;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skills.SkillToggles;

import net.minecraft.server.level.ServerPlayer;

/** Lo que cuesta y da llevar una forma, desde el tick del jugador: el ki que gasta por segundo, el grado de Kaioken y el poder que sube. */
public final class FormUpkeep {

    private FormUpkeep() {}

    public static final String KAIOKEN = "kaioken";

    public static void tick(ServerPlayer sp, PlayerStatsAttachment att, PlayerFormAttachment form) {
        // Kaioken encendido: el grado es el nivel de la skill (1 = x2 ... 4 = x10).
        KaiokenTier[] tiers = KaiokenTier.values();
        KaiokenTier tier = SkillToggles.isOn(sp, KAIOKEN)
                ? tiers[Math.min(tiers.length - 1, SkillEffects.level(sp, KAIOKEN))] : KaiokenTier.OFF;
        if (tier != form.getKaioken()) {
            form.setKaioken(tier);
            PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
        }
        // La forma multiplica el poder liberable por x(1 + su bonus de stats), como lo muestra el árbol;
        // el Potential Unlock da su curva sobre el techo, y una legendaria escalada la suya sobre el techo vivo
        // (en %). Se suman los bonus de los overlay states y de la absorción Majin (fracciones) y los del
        // poder arcosiano y del Ultra Ego (en %). El grado de Kaioken multiplica el total (x2 ... x10).
        FormDef def = form.activeDef();
        long before = att.getReleasablePowerLevel();
        att.setStatMultiplier((1.0 + (def == null ? 0.0 : FormIds.POTENTIAL_UNLOCK.equals(def.id())
                ? PotentialUnlock.statPercent(form.getPuCeiling(), form.activeMastery())
                : LegendaryForms.isScaled(def.id())
                ? LegendaryForms.statPercent(LegendaryForms.ceiling(sp) / 100.0, form.activeMastery())
                : def.statPercent(att.getRace(), form.activeMastery()))
                + OverlayStateSystem.statPercent(sp) + MajinAbsorption.statBonus(sp)
                + (ArcosianPowerSystem.statBonus(sp) + OverlayMetersSystem.ueStatBonus(sp)) / 100.0) * tier.multiplier());
        if (att.getReleasablePowerLevel() != before) PlayerLifeCycle.syncIfServer(sp);
        // La forma gasta su ki/s una vez por segundo mientras se lleva.
        if (def == null || sp.tickCount % 20 != 0) return;
        int drain = (int) Math.ceil(def.kiDrainPerSecond(form.activeMastery(), att));
        if (drain <= 0 || att.getEnergy() <= 0) return;
        att.consumeEnergy(drain);
        PlayerLifeCycle.syncIfServer(sp);
    }
}
