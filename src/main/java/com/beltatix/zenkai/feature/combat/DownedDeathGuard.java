package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.feature.player.DeathScreenGuard;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ModGameRules;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Safety net against unintended player deaths.
 *
 * <p>{@link #allowRealDeath} arms a one-shot flag; the player's next
 * {@link LivingDeathEvent} then proceeds normally. Deaths that bypass
 * invulnerability also proceed. Otherwise, with race boosts enabled and a race
 * chosen, the death is cancelled: immortal players are restored to full, all
 * others are knocked down instead.
 */
@EventBusSubscriber(modid = "zenkai")
public final class DownedDeathGuard {
    private DownedDeathGuard() {}

    /**
     * Players whose next death is allowed; an entry is consumed by the first death event that sees
     * it.
     */
    private static final Set<UUID> ALLOW_DEATH = ConcurrentHashMap.newKeySet();

    /** Allow THIS player's NEXT LivingDeathEvent to proceed normally. One-shot. */
    public static void allowRealDeath(ServerPlayer sp) {
        ALLOW_DEATH.add(sp.getUUID());
    }

    public static void forget(UUID id) { ALLOW_DEATH.remove(id); }

    /** Logout drops the allowance and the recorded cause of death. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        forget(e.getEntity().getUUID());
        DeathCauseTracker.forget(e.getEntity().getUUID());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        // While the death screen is awaiting respawn, suppress further deaths.
        // Checked before the allow/guard logic.
        if (DeathScreenGuard.isAwaitingRespawn(sp)) {
            // Also drops a pending allowance so it cannot apply to a later death.
            ALLOW_DEATH.remove(sp.getUUID());
            e.setCanceled(true);
            return;
        }

        // remove is true only if the player was flagged, which also consumes the flag.
        if (ALLOW_DEATH.remove(sp.getUUID())) return;     // one-shot allowed real death

        // Damage that bypasses invulnerability (void, /kill) is let through,
        // even for a downed player.
        if (e.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            ALLOW_DEATH.remove(sp.getUUID());
            return;
        }

        MinecraftServer server = sp.getServer();
        // Without a server or with race boosts off, the death proceeds as normal.
        if (server == null || !com.beltatix.zenkai.registry.ModGameRules.enableRaceBoosts(server)) return;

        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!att.isRaceChosen()) return;                  // no race -> vanilla rules

        if (att.isImmortal()) {
            // Immortal: cancel the death and restore full body and health.
            e.setCanceled(true);
            // Body and health are both reset; setting only one would leave the other at its fatal
            // value.
            att.setBody(att.getBodyMax());
            sp.setHealth(sp.getMaxHealth());
            var form = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
            form.resetAll();
            form.clearStrain();
            PlayerLifeCycle.sync(sp);
            PlayerLifeCycle.syncForm(sp);
            return;
        }

        // Otherwise knock the player down instead of dying.
        e.setCanceled(true);
        // Health 1 keeps the player alive while body 0 marks them as down.
        att.setBody(0);
        sp.setHealth(1.0F);
        // An already-downed player keeps the original timer, so repeated lethal hits do not extend
        // it. WINDOW_TICKS is 100 ticks, 5 s at 20 ticks per second.
        if (!att.flags().isDowned()) {
            DeathCauseTracker.record(sp, e.getSource());
            att.flags().setDowned(true);
            att.flags().setDownedUntil(sp.serverLevel().getGameTime() + DownedSystem.WINDOW_TICKS);
        }
        var form = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        form.resetAll();
        form.clearStrain();
        PlayerLifeCycle.sync(sp);
        PlayerLifeCycle.syncForm(sp);
    }
}
