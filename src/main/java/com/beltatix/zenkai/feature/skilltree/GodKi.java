package com.beltatix.zenkai.feature.skilltree;

import com.beltatix.zenkai.api.event.GodKiGrantedEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity;
import com.beltatix.zenkai.content.entity.misc.ShadowDebugMode;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.alignment.AlignmentTier;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.master.MasterService;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.DivineForms;
import com.beltatix.zenkai.feature.skills.SkillDef;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.feature.technique.SpiritBombGatherer;
import com.beltatix.zenkai.feature.training.ShadowTrainingManager;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ModParticles;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * God Ki — the skill tree node ({@code god_ki}) that gates the divine chain.
 *
 * It can be obtained through:
 *  - the god ritual: a candidate charging Ki among a quorum of charging helpers within range,
 *    alignment-gated; completing it also grants the race's first divine form,
 *  - the addon hook {@link #grantFromAddon},
 *  - the master trial: a duel against a {@link ShadowTrainingManager} shadow at the mortal peak,
 *    unlocked after an audience with the master.
 */
@EventBusSubscriber(modid = "zenkai")
public final class GodKi {

    private GodKi() {
    }

    // ---- condition: the node below god_ki in the race tree --------------------------------------

    /** Is the chain below god_ki complete for this player? False without a chosen race or without
     *  a god_ki node in the race tree. When god_ki has a parent other than the root, that parent
     *  must be owned — in the tree if the race has it as a node, otherwise as an unlocked form. */
    public static boolean mortalChainReady(Player p) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        if (!att.isRaceChosen()) return false;
        SkillTreeNodes.Node gk = SkillTreeNodes.find(att.getRace(), SkillTreeMigration.NODE_GOD_KI);
        if (gk == null) return false;
        if (gk.parent() == null || SkillTreeNodes.ROOT.equals(gk.parent())) return true;
        SkillTreeNodes.Node parent = SkillTreeNodes.find(att.getRace(), gk.parent());
        // When god_ki's parent is not a node of the race tree, it is checked as an unlocked form
        // instead.
        return parent != null
                ? SkillTreeNodes.owned(p, parent)
                : SuperForms.unlocked(p, gk.parent());
    }

    /** The node below god_ki, or {@link FormIds#BASE} when god_ki hangs off the root or is absent. */
    private static ResourceLocation mortalPeak(Player p) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        SkillTreeNodes.Node g = SkillTreeNodes.find(att.getRace(), SkillTreeMigration.NODE_GOD_KI);
        if (g == null || g.parent() == null || SkillTreeNodes.ROOT.equals(g.parent())) return FormIds.BASE;
        return g.parent();
    }

    // ---- grant -----------------------------------------------------------------------------------

    /**
     * Grant god-ki from an addon: grants the node, fires {@link GodKiGrantedEvent} and syncs.
     * Returns true on the first grant, false when already held.
     */
    public static boolean grantFromAddon(ServerPlayer sp) {
        // The held check makes repeated addon calls fire the event and feedback only once.
        if (SkillTree.hasGodKi(sp)) return false;
        grantGodKi(sp, SkillTree.Via.EVENT);
        PlayerLifeCycle.sync(sp);
        return true;
    }

    /** Grants the god_ki node, posts the event and plays the feedback. The caller syncs. */
    private static void grantGodKi(ServerPlayer sp, SkillTree.Via via) {
        SkillTree.grant(sp, SkillTreeMigration.NODE_GOD_KI, 1, via);
        // The event carries the source in lower case, for example MASTER_TRIAL becomes
        // "master_trial".
        NeoForge.EVENT_BUS.post(new GodKiGrantedEvent(
                sp, via.name().toLowerCase(Locale.ROOT)));
        sp.displayClientMessage(Component.translatable("message.zenkai.god_ki.granted")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        sp.serverLevel().playSound(null, sp.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.0f, 1.4f);
    }

    // ---- master services -------------------------------------------------------------------------

    /** The services the master offers for {@code god_ki} (SkillDef.masters). */
    public static List<MasterService> services(String masterId) {
        SkillDef def = SkillDef.get("god_ki");
        // Only masters listed on the god_ki definition offer the services. A missing definition or
        // master list offers nothing.
        if (def == null || def.masters() == null || !def.masters().contains(masterId)) return List.of();
        return List.of(AUDIENCE, TRIAL);
    }

    /** "Request an audience" → set the progress flag once the chain below god_ki is ready. */
    private static final MasterService AUDIENCE = new MasterService() {
        @Override public String id() { return "god_ki_audience"; }

        @Override
        public Component label(ServerPlayer sp) {
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            return Component.translatable(att.hasGodKiAudience() || SkillTree.hasGodKi(sp)
                    ? "master.zenkai.service.god_ki_audience.done"
                    : "master.zenkai.service.god_ki_audience");
        }

        @Override
        public boolean available(ServerPlayer sp) {
            return !SkillTree.hasGodKi(sp)
                    && !PlayerStatsAttachment.get(sp).hasGodKiAudience()
                    && GodKi.mortalChainReady(sp);
        }

        @Override
        public Component tooltip(ServerPlayer sp) {
            if (SkillTree.hasGodKi(sp)) return Component.translatable("master.zenkai.service.god_ki.have");
            if (PlayerStatsAttachment.get(sp).hasGodKiAudience())
                return Component.translatable("master.zenkai.service.god_ki_audience.already");
            return Component.translatable("master.zenkai.service.god_ki_audience.not_ready",
                    SkillTreeData.displayName(GodKi.mortalPeak(sp)));
        }

        @Override
        public boolean claim(ServerPlayer sp) {
            // Availability is rechecked because claim can be reached without a prior availability
            // check, and the audience flag must be set only once.
            if (!available(sp)) return false;
            PlayerStatsAttachment.get(sp).setGodKiAudience(true);
            PlayerLifeCycle.sync(sp);
            sp.sendSystemMessage(Component.translatable("message.zenkai.god_ki.audience_granted")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            return true;
        }
    };

    /** "Offer trial": stage the mortal peak as the shadow opponent. */
    private static final MasterService TRIAL = new MasterService() {
        @Override public String id() { return "god_ki_trial"; }

        @Override
        public Component label(ServerPlayer sp) {
            return Component.translatable("master.zenkai.service.god_ki_trial");
        }

        @Override
        public boolean available(ServerPlayer sp) {
            // The trial needs a prior audience and no running shadow session, since a second
            // shadow could not be staged.
            return !SkillTree.hasGodKi(sp)
                    && PlayerStatsAttachment.get(sp).hasGodKiAudience()
                    && !ShadowTrainingManager.hasActive(sp);
        }

        @Override
        public Component tooltip(ServerPlayer sp) {
            if (SkillTree.hasGodKi(sp)) return Component.translatable("master.zenkai.service.god_ki.have");
            if (ShadowTrainingManager.hasActive(sp))
                return Component.translatable("master.zenkai.service.god_ki_trial.busy");
            return Component.translatable("master.zenkai.service.god_ki_trial.need_audience");
        }

        @Override
        public boolean claim(ServerPlayer sp) {
            if (!available(sp)) return false;
            return startTrial(sp);
        }
    };

    /** Tag marking the shadow of a god-ki trial. */
    public static final String TRIAL_TAG = "zenkai_god_ki_trial";

    /**
     * No availability check happens here. Callers other than TRIAL.claim get a trial even without
     * an audience.
     */
    public static boolean startTrial(ServerPlayer sp) {
        ShadowCloneEntity shadow = ShadowTrainingManager.start(sp, (float) ServerConfig.godKiTrialFraction(),
                mortalPeak(sp));
        if (shadow == null) return false;
        // The tag marks the trial's shadow, which is identified by this tag.
        shadow.addTag(TRIAL_TAG);
        sp.sendSystemMessage(Component.translatable("message.zenkai.god_ki.trial_start")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        return true;
    }

    /** Trial won: grants god-ki unless already held. */
    public static void onTrialWon(ServerPlayer owner) {
        // This guard keeps a second win from granting again or re-firing the milestone.
        if (SkillTree.hasGodKi(owner)) return;
        grantGodKi(owner, SkillTree.Via.MASTER_TRIAL);
        ZenkaiTriggers.MILESTONE.get().trigger(owner, "god_ki_trial");
        PlayerLifeCycle.sync(owner);
    }

    public static void onTrialLost(ServerPlayer owner) {
        owner.sendSystemMessage(Component.translatable("message.zenkai.god_ki.trial_failed")
                .withStyle(ChatFormatting.GRAY));
    }

    // ---- god ritual --------------------------------------------------------------------------------

    /** server-side ritual progress per candidate, in ticks. */
    private static final Map<UUID, Integer> RITUAL = new HashMap<>();

    public static boolean ritualCandidate(ServerPlayer sp) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!att.isRaceChosen() || SkillTree.hasGodKi(sp) || !mortalChainReady(sp)) return false;
        ResourceLocation first = SkillTreeNodes.firstDivineForm(att.getRace());
        if (first == null) return false;
        // The candidate faces the same minimum alignment as its helpers.
        if (att.getAlignment() < ServerConfig.godKiRitualMinAlignment()) return false;
        return SkillTreeNodes.requirementsMet(sp, first);
    }

    /** Ritual participant = another alive, non-spectator player with a chosen race, charging Ki,
     *  not downed, meeting the alignment (and optionally same-race) rule, within the radius. */
    private static boolean participant(ServerPlayer candidate, ServerPlayer other) {
        // This excludes the candidate itself, so it never counts as its own helper.
        if (other == candidate || other.isSpectator() || !other.isAlive()) return false;
        PlayerStatsAttachment o = PlayerStatsAttachment.get(other);
        if (!o.isRaceChosen() || !o.isChargingKi() || o.flags().isDowned()) return false;
        if (ServerConfig.godKiRitualSameRace()
                && o.getRace() != PlayerStatsAttachment.get(candidate).getRace()) return false;
        if (o.getAlignment() < ServerConfig.godKiRitualMinAlignment()) return false;
        double r = ServerConfig.godKiRitualRadius();
        // The same-level check is needed because distanceToSqr compares coordinates only and would
        // match players in other dimensions.
        return other.level() == candidate.level() && other.distanceToSqr(candidate) <= r * r;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post e) {
        MinecraftServer server = e.getServer();
        // The ritual scan runs only on every fifth server tick, so the progress added per pass
        // below is 5 to keep the count in game ticks.
        if (server.getTickCount() % 5 != 0) return; // runs every 5 ticks
        List<UUID> alive = new ArrayList<>();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            // This runs for every online player before the candidate filter, so the later continue
            // statements never skip the trial check.
            ShadowTrainingManager.checkTrialDowned(sp);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // A candidate must keep charging Ki and stay up. Failing any check this pass leaves it
            // out of the alive list, and its progress is then dropped at the end of the pass.
            if (!att.isChargingKi() || att.flags().isDowned() || !ritualCandidate(sp)) continue;

            List<ServerPlayer> around = new ArrayList<>();
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (participant(sp, other)) around.add(other);
            }
            // Tagged ritual dummies within the radius count as helpers too.
            List<Entity> dummies = ritualDummies(sp);
            int need = ServerConfig.godKiRitualParticipants();
            int helpers = around.size() + dummies.size();
            // A need of zero or less is always met, so the ritual then runs with no helpers.
            if (helpers < need) continue; // not enough helpers near — ritual waits

            alive.add(sp.getUUID());
            // Progress grows by 5 per qualifying pass. For example, with 30 configured seconds the
            // total is 600 ticks, reached after 120 uninterrupted passes.
            int ticks = RITUAL.merge(sp.getUUID(), 5, Integer::sum);
            int total = ServerConfig.godKiRitualSeconds() * 20;
            // Progress is clamped to 1. With 0 configured seconds the division gives infinity, the
            // clamp makes it 1, and the ritual completes on the first pass.
            float progress = Math.min(1f, (float) ticks / total);

            // Mark the candidate and every participant as in the ritual, short-lived so a
            // quorum drop clears it shortly after.
            long until = sp.level().getGameTime() + 12;
            att.flags().setGodKiRitualUntil(until);
            PlayerLifeCycle.sync(sp);
            for (ServerPlayer o : around) {
                PlayerStatsAttachment.get(o).flags().setGodKiRitualUntil(until);
                PlayerLifeCycle.sync(o);
            }
            ritualFx(sp, around, dummies, progress);

            sp.displayClientMessage(Component.translatable("message.zenkai.god_ki.ritual_progress",
                    Math.round(100f * progress), helpers).withStyle(ChatFormatting.GOLD), true);
            for (ServerPlayer o : around) {
                o.displayClientMessage(Component.translatable("message.zenkai.god_ki.ritual_helping",
                        sp.getDisplayName(), Math.round(100f * progress)).withStyle(ChatFormatting.GOLD), true);
            }

            // Completion runs after the effects and messages, so the final pass still shows 100
            // percent before the grant.
            if (ticks >= total) completeRitual(sp, around);
        }
        // This drops every entry not renewed this pass. A single pass without a quorum, a
        // candidate who logs out, or one who stops qualifying resets progress to zero.
        RITUAL.keySet().retainAll(alive); // candidates without a quorum lose their progress
    }

    /** Ritual effects: helpers send energy streaks into the candidate, a helix spins around them
     *  and tightens with progress, and the finish flashes. Evil energy is tinted red. */
    private static void ritualFx(ServerPlayer sp, List<ServerPlayer> around,
                                 List<Entity> dummies, float progress) {
        ServerLevel level = sp.serverLevel();
        boolean candidateEvil = isEvil(sp);
        Vec3 body = sp.position().add(0, sp.getBbHeight() * 0.55, 0);
        // Each donor's energy keeps its own alignment tint; dummies use the candidate's.
        List<ParticleOptions> donorColors = new ArrayList<>();
        for (ServerPlayer o : around) {
            boolean evil = isEvil(o);
            donorColors.add(energy(evil, 1f));
            SpiritBombGatherer.streak(level, energy(evil, 1f),
                    o.position().add(0, o.getBbHeight() * 0.6, 0), body, 4, 40);
        }
        for (Entity d : dummies) {
            donorColors.add(energy(candidateEvil, 1f));
            SpiritBombGatherer.streak(level, energy(candidateEvil, 1f),
                    d.position().add(0, d.getBbHeight() * 0.6, 0), body, 4, 40);
        }
        // Helix around the candidate: radius tightens and spin speeds up toward the finish;
        // arms cycle through the donor colours (3 to 6 arms).
        double radius = 1.4 - 0.7 * progress;
        double spin = 0.25 + 0.55 * progress;
        double base = sp.tickCount * spin;
        // The arm count is clamped to 3 through 6. With 2 donors there are 3 arms cycling both
        // colours, and with 9 donors only the first 6 colours show.
        int arms = Math.max(3, Math.min(donorColors.size(), 6));
        for (int arm = 0; arm < arms; arm++) {
            // With no donors, every arm uses the candidate's tint at a larger scale.
            ParticleOptions orbit = donorColors.isEmpty()
                    ? energy(candidateEvil, 1.3f)
                    : donorColors.get(arm % donorColors.size());
            for (int k = 0; k < 6; k++) {
                double ang = base + arm * (Math.PI * 2.0 / arms) - k * spin * 0.8;
                // The height fraction wraps with modulo 1, spreading the six points of each arm
                // over the body. For example, at progress 0, k 0, arm 0 the point sits 0.2 above
                // the feet.
                double y = sp.getY() + 0.2 + (sp.getBbHeight() - 0.1)
                        * ((progress * 0.5 + k / 12.0 + arm / (2.0 * arms)) % 1.0);
                level.sendParticles(orbit, sp.getX() + Math.cos(ang) * radius, y,
                        sp.getZ() + Math.sin(ang) * radius, 1, 0, 0, 0, 0);
            }
        }
        // From 97 percent on, the flash repeats every pass until completion.
        if (progress >= 0.97f) flash(level, body, candidateEvil);
        level.sendParticles(ParticleTypes.ENCHANT, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                (int) (6 + 30 * progress), 0.6, 1.0, 0.6, 0.4);
    }

    /** Alignment tint for ritual FX. */
    private static boolean isEvil(ServerPlayer p) {
        return AlignmentTier.of(
                PlayerStatsAttachment.get(p).getAlignment())
                == AlignmentTier.EVIL;
    }

    /** END_ROD normally, red energy motes for evil. */
    private static ParticleOptions energy(boolean evil, float scale) {
        return evil ? ModParticles.energyMote(0xFF1A1A, scale)
                : ParticleTypes.END_ROD;
    }

    /** The finishing flash: a FLASH particle normally, a red energy burst for evil. */
    private static void flash(ServerLevel level,
                              Vec3 at, boolean evil) {
        if (!evil) {
            level.sendParticles(ParticleTypes.FLASH, at.x, at.y, at.z, 1, 0, 0, 0, 0);
            return;
        }
        level.sendParticles(energy(true, 2.2f), at.x, at.y, at.z, 80, 0.3, 0.5, 0.3, 0.35);
        level.sendParticles(energy(true, 1.2f), at.x, at.y, at.z, 60, 0.2, 0.3, 0.2, 0.6);
    }

    private static List<Entity> concat(List<ServerPlayer> a,
            List<Entity> b) {
        List<Entity> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    private static void completeRitual(ServerPlayer sp, List<ServerPlayer> around) {
        // Progress is cleared first, so a failed lookup below still ends the ritual.
        RITUAL.remove(sp.getUUID());
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        Race race = att.getRace();
        ResourceLocation first = SkillTreeNodes.firstDivineForm(race);
        if (first == null) return;

        // The first divine form goes into the tree, while god_ki goes only into the skill map.
        SkillTree.grant(sp, first, 1, SkillTree.Via.RITUAL);
        grantGodKi(sp, SkillTree.Via.RITUAL);

        PlayerFormAttachment form = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        ResourceLocation resolved = DivineForms.resolveForPlayer(sp, first);
        // The player switches into the new form only if it is usable; otherwise the current form
        // is kept.
        if (SuperForms.usable(sp, resolved)) {
            form.setFormId(sp, resolved);
        }

        flash(sp.serverLevel(), sp.position().add(0, sp.getBbHeight() * 0.55, 0), isEvil(sp));
        sp.serverLevel().playSound(null, sp.blockPosition(), SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        ZenkaiTriggers.MILESTONE.get().trigger(sp, "god_ki_ritual");
        for (ServerPlayer helper : around) {
            helper.sendSystemMessage(Component.translatable("message.zenkai.god_ki.ritual_done_helper",
                    sp.getDisplayName()).withStyle(ChatFormatting.GOLD));
        }
        PlayerLifeCycle.sync(sp);
        // The form may have changed above, so trackers need the form as well as the stats.
        PlayerLifeCycle.syncFormToTrackersAndSelf(sp);
    }

    // ---- dev: ritual rehearsal -----------------------------------------------------------------

    /** Tag marking shadow clones that count as ritual helpers. */
    public static final String RITUAL_DUMMY_TAG = "zenkai_ritual_dummy";

    /** Alive tagged ritual dummies within the ritual radius of {@code sp}. */
    private static List<Entity> ritualDummies(ServerPlayer sp) {
        double r = ServerConfig.godKiRitualRadius();
        // The inflated box is only a coarse query. The predicate then applies the exact spherical
        // radius.
        return new ArrayList<>(sp.serverLevel().getEntitiesOfClass(
                ShadowCloneEntity.class,
                sp.getBoundingBox().inflate(r),
                d -> d.isAlive() && d.getTags().contains(RITUAL_DUMMY_TAG)
                        && d.distanceToSqr(sp) <= r * r));
    }

    /**
     * Spawns the configured participant count of idle ritual dummies in a ring around
     * {@code sp}, so the ritual can be run solo. Each dummy is owned by {@code sp} with flight
     * disabled. Returns how many were spawned.
     */
    public static int debugSpawnRitualDummies(ServerPlayer sp) {
        int n = ServerConfig.godKiRitualParticipants();
        // The ring is half the ritual radius, clamped to 1.5 through 3.0. For example, a radius of
        // 4 gives a ring of 2.0, and a radius of 10 gives 3.0.
        double ring = Math.min(3.0, Math.max(1.5, ServerConfig.godKiRitualRadius() * 0.5));
        ServerLevel level = sp.serverLevel();
        int made = 0;
        // A participant count of zero or less spawns nothing, and the division by n is never
        // reached.
        for (int i = 0; i < n; i++) {
            ShadowCloneEntity shadow =
                    ModEntities.SHADOW_CLONE.get().create(level);
            if (shadow == null) continue;
            double a = i * (Math.PI * 2.0 / n);
            // A yaw of the angle plus 90 degrees turns each dummy to face sp.
            shadow.moveTo(sp.getX() + Math.cos(a) * ring, sp.getY() + 0.2, sp.getZ() + Math.sin(a) * ring,
                    (float) Math.toDegrees(a) + 90f, 0f);
            shadow.setOwner(sp);
            shadow.setFlightAllowed(false);
            shadow.setDebugScript(ShadowDebugMode.IDLE, null, 3, 0);
            shadow.addTag(RITUAL_DUMMY_TAG);
            level.addFreshEntity(shadow);
            made++;
        }
        return made;
    }

    /** Dev rehearsal: finish the ritual immediately (candidate checks still apply). */
    public static boolean debugCompleteRitual(ServerPlayer sp) {
        if (!ritualCandidate(sp)) return false;
        // With an empty helper list, no helper receives a completion message.
        completeRitual(sp, List.of());
        return true;
    }

    /** The candidate's ritual progress in ticks, or null when not ritualing (for debug feedback). */
    @Nullable
    public static Integer ritualTicks(ServerPlayer sp) {
        return RITUAL.get(sp.getUUID());
    }
}
