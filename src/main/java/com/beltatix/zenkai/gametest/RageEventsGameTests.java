/*
 * Game tests for two events raised around a player's death: a party-member death event whose
 * witnesses are filtered by party membership and a configured radius, and a body interaction event
 * that marks the acting player as owner, ally or neither. Each test builds its own players, party
 * and body entity, then records fired events through a listener on the NeoForge event bus.
 * Assertions run against those recorded events. The finally blocks undo every shared change
 * (listener, radius setting, player map entries, party, body) so later tests start from unchanged
 * server state.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.PartyMemberDiedEvent;
import com.beltatix.zenkai.api.event.PlayerBodyInteractEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.death.PlayerBodyManager;
import com.beltatix.zenkai.registry.ModEntities;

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
 * Pruebas de los eventos de muerte ante testigos de la party y de interacción con el cuerpo
 * de un jugador (propio, aliado o nadie).
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class RageEventsGameTests {
	/**
	 * Only holds static test methods, so it is never instantiated.
	 */
	private RageEventsGameTests() {
	}

	// Acceso por reflexión al mapa de jugadores, para registrar los jugadores de prueba
	@SuppressWarnings("unchecked")
	private static Map<UUID, ServerPlayer> byUuid(MinecraftServer server) throws ReflectiveOperationException {
		// The field is looked up by name at run time, so a different field name makes this throw
		// and fails the calling test. The returned object is the player list's own map, so puts
		// and removes on it change the live server list.
		Field f = PlayerList.class.getDeclaredField("playersByUUID");
		f.setAccessible(true);
		return (Map<UUID, ServerPlayer>) f.get(server.getPlayerList());
	}

	private static PlayerBodyEntity bodyOf(GameTestHelper helper, ServerPlayer owner) {
		PlayerBodyEntity b = ModEntities.PLAYER_BODY.get().create(helper.getLevel());
		// Ties the body to the given player's UUID. The last argument is a game time 1000 ticks
		// before now.
		b.configure(owner.getUUID(), "test-owner", "human", "", "", 1.0F,
				helper.getLevel().getGameTime() - 1000L);
		BlockPos at = helper.absolutePos(new BlockPos(1, 2, 1));
		// Adding 0.5 on X and Z centres the body on block (1, 2, 1) of the test area, the same
		// spot where the witness test places the dead player.
		b.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
		helper.getLevel().addFreshEntity(b);
		return b;
	}

	// =====================================================================
	// Muerte ante testigos
	// =====================================================================

	@GameTest(templateNamespace = "zenkai", template = "empty")
	public static void witnessesSeePartyMemberDie(GameTestHelper helper) throws ReflectiveOperationException {
		MinecraftServer server = helper.getLevel().getServer();
		ServerPlayer dead = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
		ServerPlayer near = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
		ServerPlayer far = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
		ServerPlayer stranger = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
		BlockPos at = helper.absolutePos(new BlockPos(1, 2, 1));
		dead.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5); // el muerto
		near.moveTo(at.getX() + 5.5, at.getY(), at.getZ() + 0.5); // 5 m del muerto → testigo
		stranger.moveTo(at.getX() + 3.5, at.getY(), at.getZ() + 0.5); // 3 m del muerto, PERO no es de su party
		far.moveTo(at.getX() + 200.5, at.getY(), at.getZ() + 0.5); // a 200 m: no ve

		// Fetched before the try block so the finally block can remove the test players again.
		Map<UUID, ServerPlayer> map = byUuid(server);
		PartyManager pm = PartyManager.get(server);
		// The creator is put into members directly, and the other two join through addMember.
		PartyManager.Party party = pm.createFor(dead.getUUID());
		party.members.add(dead.getUUID());
		pm.addMember(party, near.getUUID());
		pm.addMember(party, far.getUUID()); // la party incluye al lejano, no al desconocido
		// Saved so the finally block can put the shared config value back whatever the assertions
		// do.
		int prevRadius = ServerConfig.PERMADEATH_WITNESS_RADIUS.get();
		PlayerBodyEntity body = bodyOf(helper, dead);

		List<PartyMemberDiedEvent> seen = new ArrayList<>();
		// Kept in a variable because unregister needs the same instance that addListener received.
		Consumer<PartyMemberDiedEvent> listener = seen::add;
		NeoForge.EVENT_BUS.addListener(PartyMemberDiedEvent.class, listener);
		try {
			for (ServerPlayer p : List.of(dead, near, far, stranger))
				map.put(p.getUUID(), p);
			// Radio 24: solo el compañero CERCANO es testigo — ni el lejano, ni el
			// desconocido (no es de la party), ni el muerto.
			ServerConfig.PERMADEATH_WITNESS_RADIUS.set(24);
			// Registering the body is what fires the death event the listener records.
			PlayerBodyManager.registerCreated(dead, body);
			helper.assertTrue(seen.size() == 1,
					"Un evento con radio 24; se vieron " + seen.size());
			// With radius 24: near is 5 blocks away and in the party, so it counts; stranger is 3
			// blocks away but not a member; far is 200 blocks away; dead is excluded. That leaves
			// exactly one witness.
			List<ServerPlayer> w = seen.get(0).witnesses();
			helper.assertTrue(w.size() == 1 && w.get(0) == near,
					"Solo el compañero cercano es testigo " + "(no el lejano, ni el que no es de la party, ni el muerto); testigos="
							+ w.size());
			helper.assertTrue(seen.get(0).dead() == dead, "Conserva al muerto");

			// Radio 0: no hay testigos NI evento.
			seen.clear();
			ServerConfig.PERMADEATH_WITNESS_RADIUS.set(0);
			PlayerBodyManager.registerCreated(dead, body);
			// An empty witness list raises no event at all, rather than an event with zero
			// witnesses.
			helper.assertTrue(seen.isEmpty(), "Con radio 0 no hay testigos ni evento");

			// Radio 512: los dos compañeros de la party quedan dentro → ambos testigos.
			seen.clear();
			ServerConfig.PERMADEATH_WITNESS_RADIUS.set(512);
			PlayerBodyManager.registerCreated(dead, body);
			// 512 also covers far at 200 blocks, giving 2 witnesses, while stranger stays out for
			// not being a member.
			helper.assertTrue(seen.size() == 1 && seen.get(0).witnesses().size() == 2,
					"Con radio 512 ven los dos compañeros de la party");
		} finally {
			NeoForge.EVENT_BUS.unregister(listener);
			ServerConfig.PERMADEATH_WITNESS_RADIUS.set(prevRadius);
			for (ServerPlayer p : List.of(dead, near, far, stranger))
				map.remove(p.getUUID());
			pm.disband(party);
			body.discard();
		}
		helper.succeed();
	}

	// =====================================================================
	// Interacción con el cuerpo: propio, aliado o nadie
	// =====================================================================

	@GameTest(templateNamespace = "zenkai", template = "empty")
	public static void bodyInteractKnowsAllyOwnAndNobody(GameTestHelper helper) {
		MinecraftServer server = helper.getLevel().getServer();
		ServerPlayer owner = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
		ServerPlayer ally = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
		ServerPlayer stranger = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
		PartyManager pm = PartyManager.get(server);
		PartyManager.Party party = pm.createFor(owner.getUUID());
		party.members.add(owner.getUUID());
		pm.addMember(party, ally.getUUID());
		PlayerBodyEntity body = bodyOf(helper, owner);

		List<PlayerBodyInteractEvent> seen = new ArrayList<>();
		Consumer<PlayerBodyInteractEvent> listener = seen::add;
		NeoForge.EVENT_BUS.addListener(PlayerBodyInteractEvent.class, listener);
		try {
			// The firing order is fixed because the assertions below read the events by index: 0
			// to 2 ally, 3 owner, 4 stranger, 5 no player.
			PlayerBodyInteractEvent.fire(ally, body, PlayerBodyInteractEvent.Kind.OPEN);
			PlayerBodyInteractEvent.fire(ally, body, PlayerBodyInteractEvent.Kind.CARRY);
			PlayerBodyInteractEvent.fire(ally, body, PlayerBodyInteractEvent.Kind.BURY);
			PlayerBodyInteractEvent.fire(owner, body, PlayerBodyInteractEvent.Kind.OPEN);
			PlayerBodyInteractEvent.fire(stranger, body, PlayerBodyInteractEvent.Kind.DISINTEGRATE);
			// A null actor is accepted, and the event still fires with who set to null.
			PlayerBodyInteractEvent.fire(null, body, PlayerBodyInteractEvent.Kind.DISINTEGRATE);
		} finally {
			// Cleanup runs before the assertions, so a failing assertTrue cannot leave the
			// listener, party or body behind.
			NeoForge.EVENT_BUS.unregister(listener);
			pm.disband(party);
			body.discard();
		}

		// Six events are expected, one for each fire call above.
		helper.assertTrue(seen.size() == 6, "Seis eventos; se vieron " + seen.size());
		// Los tres gestos del aliado: ally=true, own=false.
		for (int i = 0; i < 3; i++)
			helper.assertTrue(seen.get(i).ally() && !seen.get(i).own() && seen.get(i).who() == ally,
					"Aliado " + seen.get(i).kind() + ": ally=true, own=false");
		helper.assertTrue(seen.get(0).kind() == PlayerBodyInteractEvent.Kind.OPEN
				&& seen.get(1).kind() == PlayerBodyInteractEvent.Kind.CARRY
				&& seen.get(2).kind() == PlayerBodyInteractEvent.Kind.BURY, "Conservan el tipo (OPEN, CARRY, BURY)");
		// Index 3 is the owner opening their own body, so own is set and ally is not, even though
		// the owner is also a party member.
		helper.assertTrue(seen.get(3).own() && !seen.get(3).ally(), "El dueño: own=true, ally=false");
		helper.assertTrue(!seen.get(4).own() && !seen.get(4).ally(), "Un desconocido: ni propio ni aliado");
		helper.assertTrue(seen.get(5).who() == null && !seen.get(5).own() && !seen.get(5).ally(),
				"Sin jugador (ki de una entidad): who=null, ni propio ni aliado");
		helper.succeed();
	}
}
