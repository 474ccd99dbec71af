/*
 * Builds a master's menu on demand as a list of MasterService, in a fixed order. First come
 * first-level skill lessons taken from SkillDef data, then god ki services, then the hard-coded
 * technique lessons, then addon services. Each service supplies an id, a label, a tooltip, an
 * availability check and a claim. MasterPurchasePacket matches on the id and calls available
 * before claim. Nothing is cached, so availability and prices reflect the player's current stats
 * each time the list is built.
 */
package com.beltatix.zenkai.feature.master;

import com.beltatix.zenkai.api.master.MasterServiceRegistry;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.FormDrivenSkills;
import com.beltatix.zenkai.feature.skills.SkillBuyPacket;
import com.beltatix.zenkai.feature.skills.SkillDef;
import com.beltatix.zenkai.feature.skilltree.GodKi;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.feature.technique.PlayerTechniques;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Todo lo que ofrece un maestro: el primer nivel de cada skill cuyos datos lo nombran, los
 * servicios de {@code god_ki}, sus lecciones de técnicas y los servicios de addons.
 */
public final class MasterServices {

    private MasterServices() {}

    /** Qué técnica (familia de ki o física) enseña cada maestro, y su precio en TP. */
    private static final Map<String, List<Lesson>> LESSONS = Map.of(
            "kami", List.of(new Lesson(KiTechniqueType.BLAST, 100), new Lesson(KiTechniqueType.BEAM, 150)),
            "korin", List.of(new Lesson(PhysicalTechnique.HEAVY_BLOW, 80), new Lesson(PhysicalTechnique.DASH_PUNCH, 80),
                    new Lesson(PhysicalTechnique.BARRAGE, 80), new Lesson(PhysicalTechnique.KIAI, 80),
                    new Lesson(PhysicalTechnique.DIVE, 80), new Lesson(PhysicalTechnique.EVADE, 80),
                    new Lesson(PhysicalTechnique.RISING_SLASH, 80), new Lesson(PhysicalTechnique.CROSS_SLASH, 80),
                    new Lesson(PhysicalTechnique.SPIN_SLASH, 80), new Lesson(PhysicalTechnique.SKY_CLEAVE, 80),
                    new Lesson(PhysicalTechnique.PIERCING_THRUST, 80), new Lesson(PhysicalTechnique.LIGHT_BLADE, 80),
                    new Lesson(KiTechniqueType.BARRIER, 120)),
            "kaio", List.of(new Lesson(KiTechniqueType.DISK, 150), new Lesson(KiTechniqueType.SPIRIT_BOMB, 300)),
            "toribot", List.of(new Lesson(KiTechniqueType.EXPLOSION, 200)));

    /** Los servicios del maestro, en el orden del menú. */
    public static List<MasterService> forMaster(String masterId) {
        List<MasterService> out = new ArrayList<>();
        for (SkillDef d : SkillDef.all()) {
            // One SkillLesson is added for each purchasable skill whose masters list contains this
            // master's id.
            if (d.purchasable() && d.masters().contains(masterId)) out.add(new SkillLesson(d, masterId));
        }
        out.addAll(GodKi.services(masterId));
        // A master with no hard-coded lessons gets nothing here.
        out.addAll(LESSONS.getOrDefault(masterId, List.of()));
        out.addAll(MasterServiceRegistry.forMaster(masterId));
        return out;
    }

    /** El primer nivel de una skill, con su TP y su mente ({@link SkillBuyPacket#purchase}). */
    private record SkillLesson(SkillDef def, String masterId) implements MasterService {
        /**
         * The "skill:" prefix separates these ids from the "lesson:" ids of technique lessons.
         */
        @Override public String id() { return "skill:" + def.id(); }

        @Override public Component label(ServerPlayer sp) { return Component.translatable(def.nameKey()); }

        @Override
        public boolean available(ServerPlayer sp) {
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // A skill counts as available only while its level is 0 or less, TP covers the level-1
            // cost, and free mind covers the level-1 mind requirement. For example, with a cost of
            // 50 and 40 TP, this returns false.
            return att.skills().level(def.id()) <= 0 && att.getTP() >= cost(sp) && att.mindFree() >= def.mindReqFor(1);
        }

        @Override public Component tooltip(ServerPlayer sp) { return Component.translatable("master.zenkai.service.tp", cost(sp)); }

        /**
         * Buying goes through SkillBuyPacket.purchase with this master's id, which decides whether
         * the buy succeeds.
         */
        @Override public boolean claim(ServerPlayer sp) { return SkillBuyPacket.purchase(sp, def, masterId); }

        /**
         * The price is worked out per player for level 1, and the tooltip and the availability
         * check both use this same value.
         */
        private int cost(ServerPlayer sp) { return FormDrivenSkills.tpCostForLevel(def, sp, 1); }
    }

    /** Una lección: desbloquea una familia de ki o una técnica física por {@code tp}. */
    private record Lesson(Enum<?> technique, int tp) implements MasterService {
        /**
         * The enum name is lower-cased with Locale.ROOT so the id does not change with the
         * server's locale. For example, SPIRIT_BOMB gives "lesson:spirit_bomb" and the label key
         * "technique.zenkai.spirit_bomb".
         */
        @Override public String id() { return "lesson:" + technique.name().toLowerCase(Locale.ROOT); }

        @Override
        public Component label(ServerPlayer sp) {
            return Component.translatable("technique.zenkai." + technique.name().toLowerCase(Locale.ROOT));
        }

        @Override
        public boolean available(ServerPlayer sp) {
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            return !learned(att.techniques()) && att.getTP() >= tp;
        }

        @Override public Component tooltip(ServerPlayer sp) { return Component.translatable("master.zenkai.service.tp", tp); }

        @Override
        public boolean claim(ServerPlayer sp) {
            // claim checks availability again, so calling it directly still cannot unlock a
            // learned technique or charge more TP than the player has.
            if (!available(sp)) return false;
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // TP is taken before the unlock. With 320 TP, SPIRIT_BOMB at 300 leaves 20 TP; with
            // 250 TP it is not available.
            att.addTP(-tp);
            // A technique is either a KiTechniqueType or a PhysicalTechnique, and anything that is
            // not the first is cast to the second. LESSONS holds only these two kinds.
            if (technique instanceof KiTechniqueType k) att.techniques().unlock(k);
            else att.techniques().unlock((PhysicalTechnique) technique);
            // Sends the new TP and unlocks to the client.
            PlayerLifeCycle.sync(sp);
            return true;
        }

        private boolean learned(PlayerTechniques t) {
            // Uses the same two-way dispatch as claim to pick the right unlock check.
            return technique instanceof KiTechniqueType k ? t.isUnlocked(k) : t.isUnlocked((PhysicalTechnique) technique);
        }
    }
}
