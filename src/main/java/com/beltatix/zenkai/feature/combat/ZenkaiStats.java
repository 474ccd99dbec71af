package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.feature.combat.entity.EntityStats;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Punto único para leer las stats de combate de una entidad: las del jugador o las del mob. */
public final class ZenkaiStats {
    private ZenkaiStats() {}

    /** Las stats del jugador, las del mob que las tenga, o {@code null}. */
    public static ZenkaiCombatStats of(Entity e) {
        if (e instanceof Player p) return PlayerStatsAttachment.get(p);
        if (e instanceof LivingEntity le) return entityStats(le);
        return null;
    }

    /** Las stats de mob de {@code le}, o {@code null} si no las tiene. */
    public static EntityStats entityStats(LivingEntity le) {
        if (le == null || le instanceof Player || !le.hasData(ZenkaiDataAttachments.ENTITY_STATS.get())) return null;
        return le.getData(ZenkaiDataAttachments.ENTITY_STATS.get());
    }
}
