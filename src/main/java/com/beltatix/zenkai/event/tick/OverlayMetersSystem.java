package com.beltatix.zenkai.event.tick;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skills.UiDodgeAnimPacket;
import com.beltatix.zenkai.feature.skills.UiDodgeChoice;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Ultra Instinct heat and Ultra Ego charge meters, plus the UI/UE mutual exclusion.
 *
 * Heat (0..100) rises while a UI form is worn and from each dodge; at 100 the player is exhausted
 * and cannot dodge until heat cools to UiHeatRecover. Outside UI forms heat cools.
 *
 * UE charge fills from body damage taken while UE is active and decays steadily; it scales the UE
 * stat bonus. UE also grants armor penetration to the attacker.
 */
public final class OverlayMetersSystem {
    private OverlayMetersSystem() {
    }

    /**
     * Game time until which a player's dodge trigger is on cooldown.
     */
    private static final java.util.Map<java.util.UUID, Long> DODGE_COOLDOWN = new java.util.HashMap<>();
    /**
     * At 20 ticks per second this is half a second.
     */
    private static final long DODGE_COOLDOWN_TICKS = 10;
    /**
     * Per-player sequence number picking which dodge variant plays next.
     */
    private static final java.util.Map<java.util.UUID, Integer> DODGE_NEXT = new java.util.HashMap<>();
    /**
     * When each player's dodge animation last fired (separate from the trigger {@link #DODGE_COOLDOWN}).
     */
    private static final java.util.Map<java.util.UUID, Long> DODGE_ANIM_TICK = new java.util.HashMap<>();
    /**
     * Minimum gap between dodge animations while the trigger is on cooldown.
     */
    private static final long DODGE_ANIM_GAP_TICKS = 3;
    /**
     * Players exhausted by UI heat: set when heat reaches 100, cleared once heat cools to UiHeatRecover
     * or a non-UI form is worn.
     */
    private static final java.util.Set<java.util.UUID> EXHAUSTED = new java.util.HashSet<>();

    /**
     * Minimum ultra_ego level for the UE stat bonus and charge.
     */
    public static final int UE_FORM_LEVEL = 5;


    /**
     * True for the Ultra Instinct forms (Sign and full).
     */
    public static boolean isUiForm(ResourceLocation f) {
        return FormIds.ULTRA_INSTINCT_SIGN.equals(f) || FormIds.ULTRA_INSTINCT.equals(f);
    }

    public static boolean isUeForm(ResourceLocation f) {
        return FormIds.ULTRA_EGO.equals(f);
    }

    private static ResourceLocation formOf(Player p) {
        return p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId();
    }

    /**
     * UI is active if a UI form is worn or the ultra_instinct skill toggle is on.
     */
    private static boolean uiActive(Player p, ResourceLocation form) {
        return isUiForm(form) || com.beltatix.zenkai.feature.skills.SkillToggles.isOn(p, "ultra_instinct");
    }

    /**
     * UE is active if the Ultra Ego form is worn or the ultra_ego skill toggle is on.
     */
    private static boolean ueActive(Player p, ResourceLocation form) {
        return isUeForm(form) || com.beltatix.zenkai.feature.skills.SkillToggles.isOn(p, "ultra_ego");
    }

    /**
     * The higher of the two UI form masteries, as a fraction capped at 1.
     */
    public static double uiMastery(Player p) {
        PlayerFormAttachment f = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        // Mastery is stored as a percentage: 80 becomes 0.8.
        return Math.min(1.0, Math.max(f.getFormMastery(FormIds.ULTRA_INSTINCT_SIGN), f.getFormMastery(FormIds.ULTRA_INSTINCT)) / 100.0);
    }

    /**
     * Ultra Ego form mastery as a fraction capped at 1.
     */
    public static double ueMastery(Player p) {
        return Math.min(1.0, p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormMastery(FormIds.ULTRA_EGO) / 100.0);
    }

    /**
     * 1 + UeMasteryBonus × mastery; scales UE penetration and stat bonus.
     */
    private static double ueMasteryFactor(Player p) {
        return 1.0 + ServerConfig.ueMasteryBonus() * ueMastery(p);
    }

    /**
     * UE penetration (0–1) for an attacking player with UE active, scaled by ultra_ego level (capped
     * at 10) and mastery.
     */
    public static double uePenetration(Entity attacker) {
        if (!(attacker instanceof Player p)) {
            return 0;
        }
        // Levels above 10 give the same penetration as level 10.
        int lvl = Math.min(10, SkillEffects.level(p, "ultra_ego"));
        if (lvl <= 0) {
            return 0;
        }
        if (!ueActive(p, formOf(p))) {
            return 0;
        }
        // With UePenetrationMax 0.5, level 6 and a mastery factor of 1.2, this is 0.5 × 0.6 × 1.2
        // = 0.36. Results are capped at full penetration.
        return Math.min(1.0, ServerConfig.uePenetrationMax() * lvl / 10.0 * ueMasteryFactor(p));
    }

    /**
     * UE stat bonus: interpolated between the level-5 and level-10 values, scaled by how full the
     * UE charge is and by mastery. 0 below level 5 or when UE is not active.
     */
    public static double ueStatBonus(Player p) {
        int lvl = Math.min(10, SkillEffects.level(p, "ultra_ego"));
        if (lvl < UE_FORM_LEVEL) {
            return 0;
        }
        if (!ueActive(p, formOf(p))) {
            return 0;
        }
        // t runs from 0 at level 5 to 1 at level 10. At level 7, t = 0.4, so with Lv5 10 and Lv10
        // 30 the ceiling is 18.
        double t = (lvl - UE_FORM_LEVEL) / (double) (10 - UE_FORM_LEVEL);
        double ceiling = ServerConfig.ueStatBonusLv5() + (ServerConfig.ueStatBonusLv10() - ServerConfig.ueStatBonusLv5()) * t;
        // Charge is kept as a percentage. Charge above 100 still counts as full.
        double fill = Math.min(1.0, PlayerStatsAttachment.get(p).getUeCharge() / 100.0);
        return ceiling * fill * ueMasteryFactor(p);
    }

    /**
     * Per-tick update: enforce UI/UE exclusion, advance heat and decay UE charge. Rates are per
     * second, hence the division by 20.
     */
    public static void tick(TickCtx c) {
        // Only server players are updated. Toggles and the exhaustion set are keyed to server-side
        // players.
        if (!(c.p() instanceof ServerPlayer sp)) {
            return;
        }
        PlayerStatsAttachment att = c.att();
        ResourceLocation form = c.form().getFormId();
        boolean uiOn = com.beltatix.zenkai.feature.skills.SkillToggles.isOn(sp, "ultra_instinct");
        boolean ueOn = com.beltatix.zenkai.feature.skills.SkillToggles.isOn(sp, "ultra_ego");

        // Enforce mutual exclusion: the worn form wins over the other toggle;
        // with both toggles on, UI is kept.
        if (isUiForm(form) && ueOn) {
            com.beltatix.zenkai.feature.skills.SkillToggles.set(sp, "ultra_ego", false);
        } else if (isUeForm(form) && uiOn) {
            com.beltatix.zenkai.feature.skills.SkillToggles.set(sp, "ultra_instinct", false);
        } else if (uiOn && ueOn) {
            com.beltatix.zenkai.feature.skills.SkillToggles.set(sp, "ultra_ego", false);
        }

        // Heat rises only while a UI form is worn; otherwise it cools.
        double heat = att.getUiHeat();
        if (isUiForm(form)) {
            // Heat at 100 counts as exhaustion even without a set entry. This covers heat pushed
            // to 100 by a dodge made on the toggle alone.
            if (EXHAUSTED.contains(sp.getUUID()) || heat >= 100) {
                // Exhausted — cool back to UiHeatRecover.
                EXHAUSTED.add(sp.getUUID());
                heat -= ServerConfig.uiHeatCool() / 20.0;
                // The recovery message is sent once, on the tick the player leaves the exhausted
                // set.
                if (heat <= ServerConfig.uiHeatRecover()) {
                    EXHAUSTED.remove(sp.getUUID());
                    sp.displayClientMessage(Component.translatable("message.zenkai.ui_recovered"), true);
                }
            } else {
                // Level is floored at 1 so a toggle-only user without levels still gets the base
                // rate. With UiHeatSlow 0.2 at level 3, the level factor is 0.6. It never falls
                // below 0.1.
                int lvl = Math.max(1, SkillEffects.level(sp, "ultra_instinct"));
                double slow = Math.max(0.1, 1.0 - ServerConfig.uiHeatSlow() * (lvl - 1)) * (1.0 - ServerConfig.uiMasteryHeat() * uiMastery(sp));
                heat += ServerConfig.uiHeatRate() * slow / 20.0;
                if (heat >= 100) {
                    heat = 100;
                    EXHAUSTED.add(sp.getUUID());
                    sp.displayClientMessage(Component.translatable("message.zenkai.ui_overheat"), true);
                }
            }
        } else {
            // Leaving UI forms ends exhaustion at once. Dodging is still refused while heat stays
            // at 100.
            EXHAUSTED.remove(sp.getUUID());
            if (heat > 0) {
                heat -= ServerConfig.uiHeatCool() / 20.0;
            }
        }
        // Heat never goes below 0 after cooling.
        heat = Math.max(0, heat);
        if (heat != att.getUiHeat()) {
            att.setUiHeat(heat);
        }

        // UE charge decays at a flat rate, whether or not UE is active.
        double ue = att.getUeCharge();
        // The decay runs every tick, so charge only grows while damage comes in faster than it
        // decays.
        if (ue > 0) {
            att.setUeCharge(Math.max(0, ue - ServerConfig.ueDecay() / 20.0));
        }
    }

    /**
     * UI dodge attempt for an incoming hit. Requires UI active, ultra_instinct level ≥ 1 and no
     * exhaustion. While the trigger is on cooldown the hit counts as dodged; otherwise the dodge
     * chance is rolled and, on success, a Ki cost is paid, heat rises and the cooldown starts.
     * Returns true if the hit is dodged.
     */
    public static boolean tryDodge(ServerPlayer sp, DamageSource source) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!uiActive(sp, formOf(sp))) {
            return false;
        }
        int lvl = SkillEffects.level(sp, "ultra_instinct");
        if (lvl <= 0) {
            return false;
        }
        // The heat check catches toggle-only UI, which never enters the exhausted set.
        if (EXHAUSTED.contains(sp.getUUID()) || att.getUiHeat() >= 100) {
            return false; // exhausted — cannot use UI
        }
        long now = sp.level().getGameTime();
        java.util.UUID id = sp.getUUID();
        Long trigUntil = DODGE_COOLDOWN.get(id);
        // Hits during the cooldown are free: no roll, no Ki cost, no heat gain.
        if (trigUntil != null && now < trigUntil) {
            // On trigger cooldown: still dodged, but the animation only replays after its own gap.
            Long lastAnim = DODGE_ANIM_TICK.get(id);
            if (lastAnim == null || now - lastAnim >= DODGE_ANIM_GAP_TICKS) {
                playDodge(sp, source, now);
            }
            return true;
        }
        // Chance is in percent. With base 20, +5 per level at level 3, and +10 × mastery 0.5, it
        // is 35, then capped at UiDodgeChanceMax.
        double chance = Math.min(ServerConfig.uiDodgeChanceMax(), ServerConfig.uiDodgeChance() + ServerConfig.uiDodgeChanceLevel() * (lvl - 1) + ServerConfig.uiMasteryDodge() * uiMastery(sp));
        // The roll is in [0, 100), so a chance of 100 or more always dodges and 0 or less never
        // does.
        if (sp.getRandom().nextDouble() * 100.0 >= chance) {
            return false;
        }
        // The cost reduction stops growing after level 4. With UiDodgeReduce 0.1 at level 6, the
        // factor is 1 − 0.1 × 3 = 0.7. It never falls below 0.1.
        double factor = Math.max(0.1, 1.0 - ServerConfig.uiDodgeReduce() * (Math.min(lvl, 4) - 1));
        // Ki cost is a percentage of the Ki pool, reduced by level.
        double cost = att.getKiPool() * ServerConfig.uiDodgeCost() / 100.0 * factor;
        // When the player cannot pay, the hit lands. No cooldown starts and no heat is added.
        if (att.getKiCurrent() < cost) {
            return false;
        }
        att.addKi(-cost);
        // The cooldown starts only after a paid dodge.
        DODGE_COOLDOWN.put(id, now + DODGE_COOLDOWN_TICKS);
        double heatNow = Math.min(100.0, att.getUiHeat() + ServerConfig.uiHeatPerDodge());
        att.setUiHeat(heatNow);
        // add returns true only for a new entry, so the overheat message is not repeated.
        if (heatNow >= 100 && isUiForm(formOf(sp)) && EXHAUSTED.add(sp.getUUID())) {
            sp.displayClientMessage(Component.translatable("message.zenkai.ui_overheat"), true);
        }
        playDodge(sp, source, now);
        // Sync the Ki change to the client.
        com.beltatix.zenkai.feature.player.PlayerLifeCycle.syncIfServer(sp);
        return true;
    }

    /**
     * Sends the dodge animation to the dodger and tracking clients via {@link UiDodgeAnimPacket},
     * choosing the variant with {@link UiDodgeChoice} from a per-player sequence number.
     */
    private static void playDodge(ServerPlayer sp, DamageSource source, long now) {
        java.util.UUID id = sp.getUUID();
        // The first dodge uses sequence 0, then 1, 2 and so on for that player.
        int seq = DODGE_NEXT.merge(id, 1, (previous, one) -> previous + 1) - 1;
        DODGE_ANIM_TICK.put(id, now);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new UiDodgeAnimPacket(sp.getId(), UiDodgeChoice.pick(sp, source, seq)));
    }

    /**
     * Body damage → UE charge. Adds the lost fraction of max body, as a percentage, scaled by
     * UeCharge. No-op unless UE is active at ultra_ego level ≥ 5.
     */
    public static void onDamaged(ServerPlayer victim, double bodyLost, int bodyMax) {
        // This guard also prevents division by zero below.
        if (bodyMax <= 0 || bodyLost <= 0) {
            return;
        }
        if (!ueActive(victim, formOf(victim))) {
            return;
        }
        if (SkillEffects.level(victim, "ultra_ego") < UE_FORM_LEVEL) {
            return;
        }
        PlayerStatsAttachment att = PlayerStatsAttachment.get(victim);
        // Losing 20 of 200 body is 10%. With UeCharge 2, this adds 20 charge. There is no upper
        // cap here.
        att.setUeCharge(att.getUeCharge() + (bodyLost / bodyMax * 100.0) * ServerConfig.ueCharge());
    }

    /**
     * Clears a player's dodge and exhaustion state.
     */
    public static void forget(java.util.UUID id) {
        // This removes every per-player entry, so the same UUID starts again with no cooldown,
        // sequence or exhaustion.
        DODGE_COOLDOWN.remove(id);
        EXHAUSTED.remove(id);
        DODGE_NEXT.remove(id);
        DODGE_ANIM_TICK.remove(id);
        UiDodgeChoice.forget(id);
    }
}
