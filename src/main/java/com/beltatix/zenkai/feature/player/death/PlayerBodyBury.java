/*
 * Runs a timed bury of an emptied body for each player. start checks canBury, then either finishes
 * at once or records a Task in TASKS under the player's UUID. onTick counts that task down on each
 * server player tick and cancels it if the level, the body entity, the player's life, the distance
 * or canBury fails. When the countdown reaches zero, finish applies any non-owner alignment
 * change, fires the interact event and retires the body.
 */
package com.beltatix.zenkai.feature.player.death;

import com.beltatix.zenkai.api.event.PlayerBodyInteractEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.alignment.AlignmentManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Burying an emptied body: after {@link ServerConfig#PERMADEATH_BURY_TICKS}
 * ticks of staying in range (and holding a shovel, if configured), the body is
 * retired. A <em>non-owner</em> burying it gets an alignment change through
 * {@link AlignmentManager}; an owner burying their own body gets none.
 */
@EventBusSubscriber(modid = "zenkai")
public final class PlayerBodyBury {

    private PlayerBodyBury() {
    }

    /**
     * body is the body entity's UUID, looked up again each tick; total is the configured duration
     * and left counts down from it.
     */
    private static final class Task {
        final UUID body;
        final int total;
        int left;

        Task(UUID body, int total) {
            this.body = body;
            this.total = total;
            this.left = total;
        }
    }

    /**
     * Keyed by the burying player's UUID, so a second start by the same player replaces the
     * earlier task.
     */
    private static final Map<UUID, Task> TASKS = new ConcurrentHashMap<>();
    /**
     * Squared to compare directly with distanceToSqr, giving a reach of 4 blocks.
     */
    private static final double MAX_DIST_SQR = 4.0D * 4.0D;

    /** Every prerequisite for a bury, checked again on each progress tick so a
     *  change mid-bury stops it. */
    public static boolean canBury(ServerPlayer sp, PlayerBodyEntity body) {
        if (body.hasItems() || body.xp() > 0) return false;
        if (!PlayerBodyAccess.canOpen(sp, body)) return false;
        return !ServerConfig.PERMADEATH_BURY_NEEDS_SHOVEL.get() || sp.getMainHandItem().is(ItemTags.SHOVELS);
    }

    /** Begins a bury, or finishes it instantly when the configured duration is
     *  not positive. Returns whether a bury started or finished. */
    public static boolean start(ServerPlayer sp, PlayerBodyEntity body) {
        if (!canBury(sp, body)) {
            // canBury can fail for several reasons, but only the missing-shovel case gets a
            // message; the others return false silently.
            if (ServerConfig.PERMADEATH_BURY_NEEDS_SHOVEL.get() && !sp.getMainHandItem().is(ItemTags.SHOVELS)) {
                sp.displayClientMessage(Component.translatable("zenkai.body.bury_needs_shovel"), true);
            }
            return false;
        }
        int total = ServerConfig.PERMADEATH_BURY_TICKS.get();
        if (total <= 0) {
            finish(sp, body);
            return true;
        }
        TASKS.put(sp.getUUID(), new Task(body.getUUID(), total));
        return true;
    }

    private static void finish(ServerPlayer sp, PlayerBodyEntity body) {
        // A body with no owner counts as not the player's own, so its burier gets the alignment
        // change.
        boolean own = body.owner().map(o -> o.equals(sp.getUUID())).orElse(false);
        if (!own) {
            int delta = ServerConfig.PERMADEATH_BURY_ALIGNMENT.get();
            if (delta != 0) AlignmentManager.change(sp, delta, "bury");
        }
        PlayerBodyInteractEvent.fire(sp, body, PlayerBodyInteractEvent.Kind.BURY);
        sp.displayClientMessage(Component.translatable("zenkai.body.buried", body.ownerName()), true);
        body.retire(false);
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        Task task = TASKS.get(sp.getUUID());
        if (task == null) return;
        if (!(sp.level() instanceof ServerLevel level)
                || !(level.getEntity(task.body) instanceof PlayerBodyEntity body)
                || !sp.isAlive()
                || sp.distanceToSqr(body) > MAX_DIST_SQR
                || !canBury(sp, body)) {
            TASKS.remove(sp.getUUID());
            sp.displayClientMessage(Component.translatable("zenkai.body.bury_cancelled"), true);
            return;
        }
        // Pre-decrement: with total 3, the ticks leave 2, then 1, then 0, so the bury finishes on
        // the third tick.
        if (--task.left <= 0) {
            TASKS.remove(sp.getUUID());
            finish(sp, body);
            return;
        }
        // Percent of elapsed ticks, rounded down by integer division; for example, total 200 with
        // left 150 gives 50 * 100 / 200 = 25.
        int pct = (task.total - task.left) * 100 / task.total;
        sp.displayClientMessage(Component.translatable("zenkai.body.burying", pct), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // The task is removed on logout, so it cannot resume when the player returns.
        TASKS.remove(e.getEntity().getUUID());
    }
}
