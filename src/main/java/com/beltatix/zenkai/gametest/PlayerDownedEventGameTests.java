/*
 * Drives DownedSystem directly with contexts built by hand rather than waiting for server ticks,
 * and collects every PlayerDownedEvent through a temporary bus listener. The first test places
 * three players at fixed distances in one party, empties the downed player's body and checks the
 * single event and its witness list, then disbands the party and repeats. The second test sets the
 * otherworld flag before emptying the body. Both tests register the listener inside a try and
 * remove it in finally; the first also restores the witness radius, the UUID map entries and the
 * party there, and the second resets the otherworld flag.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.PlayerDownedEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.event.tick.TickCtx;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Contrato de {@link PlayerDownedEvent}: se publica UNA vez, al MARCAR el derribo,
 * con los testigos = miembros de la party del derribado dentro del radio de
 * testigos. Sin party no hay testigos, pero el evento se publica igual. Se prueba
 * contra {@code DownedSystem.handleBodyDepleted}: marca el derribo y dispara, y
 * una segunda pasada ya derribado NO vuelve a disparar. Los players se dan de alta
 * en el mapa de PlayerList para que la party los resuelva sin conexion real.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PlayerDownedEventGameTests {
    private PlayerDownedEventGameTests() {}

    /**
     * The cast is unchecked because the reflected field value comes back as Object; the map
     * returned is the one held by PlayerList, so puts and removes on it change which players the
     * server can look up by UUID.
     */
    @SuppressWarnings("unchecked")
    private static Map<UUID, ServerPlayer> byUuid(MinecraftServer server) throws ReflectiveOperationException {
        // If no field by this name exists on PlayerList, NoSuchFieldException is thrown and
        // escapes the test method through its throws clause.
        Field f = PlayerList.class.getDeclaredField("playersByUUID");
        f.setAccessible(true);
        return (Map<UUID, ServerPlayer>) f.get(server.getPlayerList());
    }

    /**
     * Reads the stats, form and visual attachments from the player at the moment of the call, so
     * each call reflects the state set just before it.
     */
    private static TickCtx ctx(ServerPlayer sp) {
        return new TickCtx(sp, PlayerStatsAttachment.get(sp),
                sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()),
                sp.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get()));
    }

    /** Llama a handleBodyDepleted; si falla porque el jugador de prueba no tiene
     *  conexion, lo cuenta como tick cortado. */
    private static boolean depleted(ServerPlayer sp) {
        // Returning true on the exception makes a missing connection look like a cut tick, so the
        // assertions after each call check flags and events instead of trusting this value alone.
        try {
            return DownedSystem.handleBodyDepleted(ctx(sp));
        } catch (UnsupportedOperationException noConnection) {
            return true;
        }
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void downedFiresOnceWithPartyWitnesses(GameTestHelper helper) throws ReflectiveOperationException {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer downed = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        ServerPlayer near = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        ServerPlayer far = ZenkaiGameTestHelpers.raceChosenPlayer(helper);

        BlockPos at = helper.absolutePos(new BlockPos(1, 2, 1));
        downed.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // With the radius set to 24 below, near at 5 blocks falls inside and far at 200 blocks
        // falls outside, so exactly one witness is expected.
        near.moveTo(at.getX() + 5.5, at.getY(), at.getZ() + 0.5);   // a 5 bloques: testigo
        far.moveTo(at.getX() + 200.5, at.getY(), at.getZ() + 0.5);  // fuera del radio

        Map<UUID, ServerPlayer> map = byUuid(server);
        PartyManager pm = PartyManager.get(server);
        // The downed player's UUID is added to members directly, while the other two go through
        // addMember.
        PartyManager.Party party = pm.createFor(downed.getUUID());
        party.members.add(downed.getUUID());
        pm.addMember(party, near.getUUID());
        pm.addMember(party, far.getUUID());
        // Saved before the try so the finally block can restore it even when an assertion fails.
        int prevRadius = ServerConfig.PERMADEATH_WITNESS_RADIUS.get();

        List<PlayerDownedEvent> seen = new ArrayList<>();
        Consumer<PlayerDownedEvent> listener = seen::add;
        NeoForge.EVENT_BUS.addListener(PlayerDownedEvent.class, listener);
        try {
            // Added inside the try so the finally block removes the entries whatever happens; the
            // party resolves its members' UUIDs through this map.
            for (ServerPlayer p : List.of(downed, near, far)) map.put(p.getUUID(), p);
            ServerConfig.PERMADEATH_WITNESS_RADIUS.set(24);

            PlayerStatsAttachment att = PlayerStatsAttachment.get(downed);
            // Kept false so an empty body leads to the downed state; noDownedEventInOtherworld
            // covers the true case.
            att.setInOtherworld(false);
            att.setBody(0);

            // handleDowned gives false here and true once the player is downed, as the second call
            // below shows.
            helper.assertTrue(!DownedSystem.handleDowned(ctx(downed)), "Antes de caer no está derribado");
            helper.assertTrue(depleted(downed), "Body 0 debe cortar el tick");
            helper.assertTrue(att.flags().isDowned(), "Debe quedar derribado");
            helper.assertTrue(seen.size() == 1, "Un evento al caer; se vieron " + seen.size());
            helper.assertTrue(seen.get(0).downed() == downed, "Conserva al derribado");
            // Compared with ==, so the event must carry exactly the deadline stored in the flags.
            helper.assertTrue(seen.get(0).downedUntil() == att.flags().getDownedUntil(),
                    "Lleva el fin de la ventana");
            List<ServerPlayer> w = seen.get(0).witnesses();
            helper.assertTrue(w.size() == 1 && w.get(0) == near,
                    "Solo el compañero cercano es testigo; testigos=" + w.size());

            // Ya derribado, no re-entra ni vuelve a disparar.
            helper.assertTrue(DownedSystem.handleDowned(ctx(downed)), "Derribado: handleDowned corta el tick");
            helper.assertTrue(seen.size() == 1, "No se repite durante el derribo; se vieron " + seen.size());

            // Sin party: no hay testigos pero el evento sigue disparando.
            pm.disband(party);
            seen.clear();
            // The downed flag is cleared and the body emptied again so the depletion can mark a
            // fresh downing; while still downed it would not fire again, as the earlier check
            // shows.
            att.flags().setDowned(false);
            att.setBody(0);
            depleted(downed);
            helper.assertTrue(seen.size() == 1 && seen.get(0).witnesses().isEmpty(),
                    "Sin party: evento con testigos vacíos; eventos=" + seen.size());
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
            ServerConfig.PERMADEATH_WITNESS_RADIUS.set(prevRadius);
            for (ServerPlayer p : List.of(downed, near, far)) map.remove(p.getUUID());
            // This second disband runs after the one in the middle of the test, and any
            // RuntimeException it throws is swallowed so the rest of the cleanup is unaffected.
            try { pm.disband(party); } catch (RuntimeException ignored) {}
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void noDownedEventInOtherworld(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        List<PlayerDownedEvent> seen = new ArrayList<>();
        Consumer<PlayerDownedEvent> listener = seen::add;
        NeoForge.EVENT_BUS.addListener(PlayerDownedEvent.class, listener);
        try {
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            att.setInOtherworld(true);
            att.setBody(0);
            // The return value is ignored; only the event list decides the result.
            depleted(sp);   // en el Otherworld no hay derribo ni evento
            helper.assertTrue(seen.isEmpty(), "En el Otherworld no hay derribo ni evento; eventos=" + seen.size());
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
            // Cleared so the flag set for this test does not remain on the player's stats after it
            // ends.
            PlayerStatsAttachment.get(sp).setInOtherworld(false);
        }
        helper.succeed();
    }
}
