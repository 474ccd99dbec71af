package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ModGameRules;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Baseline combat stats for a player whose real stats are not combat-active.
 *
 * When race boosts are enabled and the player is not a spectator, {@link #combatStatsOf}
 * hands back THIS object instead of the inactive stats. Stat values come from a fresh
 * HUMAN template; the body value is the real player's health fraction scaled to the
 * template's body max. Writes (body, stamina) are ignored and there is no Ki energy.
 */
public final class UnracedBaseline implements ZenkaiCombatStats {

    private final Player player;
    private final PlayerStatsAttachment template;

    /**
     * Each instance builds its own template, so combatStatsOf allocates a new one on every call
     * and nothing is shared between calls.
     */
    private UnracedBaseline(Player player) {
        this.player = player;
        this.template = new PlayerStatsAttachment();
        this.template.setRace(Race.HUMAN);
        this.template.refillOnRespawn();
    }

    /**
     * The combat stats formulas should read right now: the real stats when they are
     * combat-active, this baseline for a non-spectator player while race boosts are on,
     * otherwise the real stats object as-is (which also covers mobs).
     */
    public static ZenkaiCombatStats combatStatsOf(Entity e) {
        // real may be null. It is returned as-is when no baseline applies.
        ZenkaiCombatStats real = ZenkaiStats.of(e);
        if (real != null && real.isCombatActive()) return real;
        // A null server, as on a client-side player, counts as boosts off.
        if (e instanceof Player p && !p.isSpectator() && raceBoostsOn(p.getServer()))
            return new UnracedBaseline(p);
        return real;
    }

    /** ``true`` when {@code st} is the synthesized fallback (not a real stats object). */
    public static boolean is(ZenkaiCombatStats st) { return st instanceof UnracedBaseline; }

    private static boolean raceBoostsOn(MinecraftServer server) {
        return server != null && ModGameRules.enableRaceBoosts(server);
    }

    // ---- stat finals: taken from the HUMAN template ---------------------------------

    @Override public double computeMeleeFinal() { return template.computeMeleeFinal(); }
    @Override public double computeDefenseFinal() { return template.computeDefenseFinal(); }
    @Override public double computeKiPowerFinal() { return template.computeKiPowerFinal(); }
    @Override public double computeKiPoolFinal() { return template.computeKiPoolFinal(); }
    @Override public double computeConFinal() { return template.computeConFinal(); }
    /**
     * Always true, so code that gates on combat-active treats the baseline like real stats.
     */
    @Override public boolean isCombatActive() { return true; }

    // ---- body: the vanilla health fraction mapped onto the template's body max ----------

    @Override public int getBodyMax() { return Math.max(1, template.getBodyMax()); }

    @Override public int getBody() {
        float max = player.getMaxHealth();
        // Example: health 15 of 20 with body max 200 gives 150. Zero or negative max health reads
        // as 0.
        return max <= 0 ? 0 : Math.round(getBodyMax() * (player.getHealth() / max));
    }
    // Body writes must not mutate anything here — body state lives on the vanilla entity.
    @Override public void addBody(int delta) { /* no-op */ }
    /**
     * Stamina always reads full because consumeStamina discards writes.
     */
    @Override public int getStamina() { return template.getStaminaMax(); }
    @Override public int getStaminaMax() { return template.getStaminaMax(); }
    @Override public void consumeStamina(int amount) { /* no-op: stamina always reads full */ }
    // The baseline has no Ki energy.
    @Override public int getEnergy() { return 0; }
    @Override public int getEnergyMax() { return 0; }
    @Override public void mirrorToVanilla(LivingEntity le) { /* no-op */ }
}
