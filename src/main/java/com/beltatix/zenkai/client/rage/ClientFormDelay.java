package com.beltatix.zenkai.client.rage;

import com.beltatix.zenkai.client.aura.compose.LongTransformMode;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Holds back the visible form change of a long transformation on the client.
 *
 * <p>Once a player is {@link #arm armed}, the next change to a non-base form is
 * deferred: the attachment keeps showing the previous form while the aura override
 * already carries the incoming one, until {@link #DELAY_TICKS} after the arm.
 * Then the real form is applied and the override cleared.</p>
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ClientFormDelay {

    private ClientFormDelay() {}

    /** How long after arming the form change is held back. */
    public static final int DELAY_TICKS = 80;
    /** An arm older than this no longer defers a form change. */
    private static final int ARM_WINDOW_TICKS = 100;

    /** Per-player record of a held form change. */
    private static final class Deferred {
        /**
         * The form from before the change; the attachment is pinned to it until applyAt.
         */
        ResourceLocation shown; // the form kept on the attachment meanwhile
        ResourceLocation target; // what must be applied at the end (latest seen)
        long applyAt;
    }

    /** uuid → game time the player was armed. */
    private static final Map<UUID, Long> ARMED = new HashMap<>();
    /** entity id → its held form change. */
    private static final Map<Integer, Deferred> DEFERRED = new HashMap<>();

    /** Marks the player so the next form change is held back; no-op when long transformations are off. */
    public static void arm(UUID player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        if (ClientConfig.longTransformMode() == LongTransformMode.OFF) {
            return;
        }
        ARMED.put(player, mc.level.getGameTime());
    }

    /**
     * Called after the player's form attachment was loaded; may rewrite it so the
     * previous form stays shown while the aura override already shows the new one.
     */
    public static void afterLoad(Player p, PlayerFormAttachment att, ResourceLocation before) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        ResourceLocation incoming = att.getFormId();

        // Already holding: keep the shown form and remember the newest target (the shown one too,
        // when the player went back to it).
        Deferred d = DEFERRED.get(p.getId());
        if (d != null) {
            d.target = incoming;
            att.setFormId(d.shown);
            att.setAuraFormOverride(d.target);
            return;
        }

        // Only an armed player changing to a different, non-base form is held.
        Long armedAt = ARMED.get(p.getUUID());
        // An arm not used here stays in ARMED; a change to the same form or to the base form is
        // never held.
        if (armedAt == null || incoming.equals(before) || FormIds.BASE.equals(incoming)) {
            return;
        }
        // One arm holds back at most one form change.
        ARMED.remove(p.getUUID());
        long now = mc.level.getGameTime();
        // Armed at 1000: a load at 1050 is held until 1080, while a load at 1080 or later applies
        // at once.
        if (now - armedAt > ARM_WINDOW_TICKS || armedAt + DELAY_TICKS <= now) {
            return; // stale arm, or the delay has already passed — apply normally
        }

        Deferred nd = new Deferred();
        nd.shown = before;
        nd.target = incoming;
        // The hold ends relative to the arm time, not to when the form arrived.
        nd.applyAt = armedAt + DELAY_TICKS;
        DEFERRED.put(p.getId(), nd);
        att.setFormId(before);
        att.setAuraFormOverride(incoming);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            clear();
            return;
        }
        long now = mc.level.getGameTime();
        // Arms that were never used are dropped after 200 ticks.
        ARMED.values().removeIf(t -> now - t > 200L);

        Iterator<Map.Entry<Integer, Deferred>> it = DEFERRED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Deferred> en = it.next();
            // A held change for a player no longer in the world is discarded without being
            // applied.
            if (!(mc.level.getEntity(en.getKey()) instanceof Player p)) {
                it.remove(); // left the world; nothing to apply to
                continue;
            }
            if (now < en.getValue().applyAt) {
                continue;
            }
            PlayerFormAttachment att = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
            att.setFormId(en.getValue().target); // the held form change finally shows
            att.setAuraFormOverride(null);       // aura follows the form again
            it.remove();
        }
    }

    /** Drops the arm and applies any held form change right away. */
    public static void cancel(UUID player) {
        ARMED.remove(player);
        Minecraft mc = Minecraft.getInstance();
        // With no level or an unknown player, any held change stays in place and is applied by
        // onTick when it is due.
        if (mc.level == null || !((Object) mc.level.getPlayerByUUID(player) instanceof Player p)) {
            return;
        }
        Deferred d = DEFERRED.remove(p.getId());
        if (d == null) {
            return;
        }
        PlayerFormAttachment att = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        att.setFormId(d.target);
        att.setAuraFormOverride(null);
    }

    public static void clear() {
        ARMED.clear();
        DEFERRED.clear();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        clear();
    }
}
