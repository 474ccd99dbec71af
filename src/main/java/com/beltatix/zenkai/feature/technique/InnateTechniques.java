/*
 * Grants race-bound physical techniques automatically. availableTo treats an empty innate race as
 * open to every race and otherwise compares it with the race's enum name in lower case. ensure
 * walks every technique, unlocks each enabled, matching, still-locked innate one, and syncs the
 * player once only if something changed.
 */
package com.beltatix.zenkai.feature.technique;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

public final class InnateTechniques {

    private InnateTechniques() {}

    public static boolean availableTo(PhysicalTechnique t, Race race) {
        String owner = t.innateRace();
        // Because the race name is lower-cased with the root locale, an owner string matches only
        // when written in lower case; a null race matches only techniques with an empty owner.
        return owner.isEmpty()
                || (race != null && race.name().toLowerCase(Locale.ROOT).equals(owner));
    }

    public static void ensure(ServerPlayer sp, PlayerStatsAttachment att) {
        // Before a race is chosen nothing is granted, so a later call after the choice unlocks the
        // innate set.
        if (!att.isRaceChosen()) return;
        boolean changed = false;
        for (PhysicalTechnique t : PhysicalTechnique.values()) {
            if (!t.innateRace().isEmpty() && t.enabled() && availableTo(t, att.getRace())
                    && !att.techniques().isUnlocked(t)) {
                att.techniques().unlock(t);
                changed = true;
            }
        }
        if (changed) PlayerLifeCycle.sync(sp);
    }
}
