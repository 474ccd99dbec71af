package com.beltatix.zenkai.feature.party;

import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Streams the selected party members' live vitals to each selecting player's
 * own client, which renders them over the HUD.
 *
 * Sent to the requesting player alone (not broadcast), so it doesn't depend on
 * party members sharing a tracking radius. Throttled to ~2 Hz.
 *
 * This always runs - there is no config switch for it.
 */
@EventBusSubscriber(modid = "zenkai")
public final class PartyVitalsServer {

    private PartyVitalsServer() {}

    /**
     * At 20 ticks per second, every 10th tick gives two sends per second.
     */
    private static final int INTERVAL = 10; // ticks between sends (~2 Hz)
    /**
     * Fake members use indices 1..FAKE_MAX. Index 0 is never recognised by fakeName.
     */
    private static final int FAKE_MAX = 8;

    // SELECTION holds what each player chose to see on the HUD, keyed by the viewer's
    // UUID. A player with no entry gets no vitals sent.
    private static final Map<UUID, List<UUID>> SELECTION = new ConcurrentHashMap<>();
    /**
     * How many vitals rows the HUD shows. The payload is capped to this.
     */
    public static final int MAX_SHOWN = 4;

    /** Deterministic UUID of the fake party member with the given index. */
    public static UUID fakeId(int i) {
        // This is a name-based UUID, so the same index yields the same id on every call and every
        // run. That lets a fake id sit in a stored selection.
        return UUID.nameUUIDFromBytes(("zenkai-fake-party-" + i).getBytes(StandardCharsets.UTF_8));
    }

    /** Display name of a fake party member, or null if the id is not a fake one. */
    public static String fakeName(UUID id) {
        for (int i = 1; i <= FAKE_MAX; i++) {
            if (fakeId(i).equals(id)) return "Fake" + i;
        }
        return null;
    }

    /** Oscillating vitals for a fake party member, phase-shifted by its index. */
    private static PartyVitalsPacket.Vital fakeVital(UUID id, long tick) {
        int idx = 0;
        for (int i = 1; i <= FAKE_MAX; i++) {
            if (fakeId(i).equals(id)) idx = i;
        }
        // At tick 200 for index 1, t = 10 + 1.7 = 11.7. Each stat swings between 50 and 950,
        // truncated toward zero.
        double t = tick / 20.0 + idx * 1.7;
        return new PartyVitalsPacket.Vital(id,
                (int) (500.0 + 450.0 * Math.sin(t * 0.5)),
                (int) (500.0 + 450.0 * Math.sin(t * 0.8 + 1.0)),
                (int) (500.0 + 450.0 * Math.sin(t * 0.3 + 2.0)));
    }

    public static void setSelection(ServerPlayer sp, List<UUID> ids) {
        List<UUID> copy = new ArrayList<>();
        for (UUID id : ids) {
            // The cap counts ids kept, not ids read. Skipped self or duplicate ids don't use up a
            // slot.
            if (copy.size() >= MAX_SHOWN) break;
            // No self-row and no duplicate - a repeat would render the same member two rows.
            if (!id.equals(sp.getUUID()) && !copy.contains(id)) copy.add(id);
        }
        // A selection that ends up empty removes the entry, so the tick loop sends nothing to that
        // player.
        if (copy.isEmpty()) SELECTION.remove(sp.getUUID());
        else SELECTION.put(sp.getUUID(), copy);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post e) {
        MinecraftServer server = e.getServer();
        // Skips off-interval ticks, and also ticks when nobody has a selection.
        if (server.getTickCount() % INTERVAL != 0 || SELECTION.isEmpty()) return;

        PartyManager pm = PartyManager.get(server);
        for (Map.Entry<UUID, List<UUID>> entry : SELECTION.entrySet()) {
            ServerPlayer viewer = server.getPlayerList().getPlayer(entry.getKey());
            // An offline viewer's entry is left in place. onLogout removes it.
            if (viewer == null) continue;
            PartyManager.Party party = pm.partyOf(viewer.getUUID());
            // A viewer outside any party receives no packet this tick.
            if (party == null) continue;

            List<PartyVitalsPacket.Vital> out = new ArrayList<>(MAX_SHOWN);
            for (UUID id : entry.getValue()) {
                // Membership is checked on every send. The selection survives party changes, but
                // only current members are reported.
                if (!party.members.contains(id)) continue;
                ServerPlayer target = server.getPlayerList().getPlayer(id);
                if (target == null) {
                    // An offline real member yields no row, so the row count can shrink. Only fake
                    // ids are synthesised.
                    if (fakeName(id) != null) out.add(fakeVital(id, server.getTickCount()));
                    continue;
                }
                out.add(vitalOf(target));
            }
            // Sent even when empty, so the client receives a zero-row update.
            PacketDistributor.sendToPlayer(viewer, new PartyVitalsPacket(out));
        }
    }

    /**
     * A real (online) player. Each stat is sent as its fill fraction in thousandths.
     *
     * Unchosen race: send only hp as body, stamina/ki sentinel -1.
     */
    private static PartyVitalsPacket.Vital vitalOf(ServerPlayer p) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        // Before a race is chosen, body shows the player's health instead, and stamina and ki
        // carry -1.
        if (!att.isRaceChosen()) {
            return new PartyVitalsPacket.Vital(p.getUUID(),
                    milli(p.getHealth(), p.getMaxHealth()), -1, -1);
        }
        return new PartyVitalsPacket.Vital(p.getUUID(),
                milli(att.getBody(), att.getBodyMax()),
                milli(att.getStamina(), att.getStaminaMax()),
                milli(att.getEnergy(), att.getEnergyMax()));
    }

    private static int milli(double cur, double max) {
        // A cap of zero or below can't give a fraction.
        if (max <= 0) return -1;   // sentinel: this stat does not exist for this player
        // The fraction is clamped to 0..1, so 37.5 of 50 gives 750, and any overfill gives 1000.
        return (int) Math.round(Math.max(0, Math.min(1, cur / max)) * 1000);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Drops the viewer's selection. Logging back in starts with no vitals until a new
        // selection arrives.
        SELECTION.remove(e.getEntity().getUUID());
    }

}
