/*
 * Game tests for rage on the server and for its record reaching the client. The first test
 * repeatedly calls RageSystem.handle with ally-death triggers on a Saiyan, with the ally-event
 * cooldown set to zero. It expects the first call to awaken SSJ1, later calls to report progress
 * until SSJ2 awakens, and one RageResolvedEvent to be posted per call. The second test posts a
 * RageResolvedEvent directly and expects the client chronicle state to equal the server's
 * chronicle right away.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.RageResolvedEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.RageChronicle;
import com.beltatix.zenkai.feature.rage.RageChronicleClientState;
import com.beltatix.zenkai.feature.rage.RageResult;
import com.beltatix.zenkai.feature.rage.RageSystem;
import com.beltatix.zenkai.feature.rage.RageTrigger;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** La ira que se acumula hasta despertar, con su evento, y la crónica que llega al cliente. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class RageJobsGameTests {

    private RageJobsGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void rageBuildsUpToTheNextAwakening(GameTestHelper helper) {
        // The race is switched to SAIYAN after the helper chooses one, since the test checks
        // super-form unlocks.
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment.get(sp).setRace(Race.SAIYAN);
        List<RageResolvedEvent> seen = new ArrayList<>();
        // Filtering on sp keeps other players' rage events out of the count.
        Consumer<RageResolvedEvent> listener = e -> { if (e.player() == sp) seen.add(e); };
        NeoForge.EVENT_BUS.addListener(RageResolvedEvent.class, listener);
        // A zero cooldown lets back-to-back ally deaths in the same tick all be handled. The
        // previous value is put back in finally.
        int prev = ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.get();
        ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(0);
        try {
            // Each call carries its own event id (d0, d1, and so on), so no two triggers share
            // one.
            helper.assertTrue(RageSystem.handle(sp, RageTrigger.ALLY_DEATH, "d0") == RageResult.AWAKENING
                    && SuperForms.unlocked(sp, FormIds.SSJ1), "La primera muerte despierta SSJ1");
            int progress = 0;
            RageResult r = RageResult.PROGRESS;
            // The loop starts at 1 because d0 is already used. It stops at the first result other
            // than PROGRESS, or after 99 calls, and progress counts only the PROGRESS results.
            for (int i = 1; i < 100 && r == RageResult.PROGRESS; i++) {
                r = RageSystem.handle(sp, RageTrigger.ALLY_DEATH, "d" + i);
                if (r == RageResult.PROGRESS) progress++;
            }
            float m = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormMastery(FormIds.SSJ1);
            // For SSJ2 to awaken, SSJ1 mastery must have reached at least 50 through the progress
            // calls.
            helper.assertTrue(r == RageResult.AWAKENING && progress > 0 && m >= 50F
                            && SuperForms.unlocked(sp, FormIds.SSJ2),
                    "Tras " + progress + " hechos de progreso (SSJ1 al " + m + " %) despierta SSJ2; r=" + r);
            // The expected events are one AWAKENING for d0, one PROGRESS for each progress step,
            // and a final AWAKENING. With 3 progress steps that makes 3 + 2 = 5 events.
            helper.assertTrue(seen.size() == progress + 2
                            && seen.get(0).result().equals("AWAKENING")
                            && seen.get(1).result().equals("PROGRESS")
                            && seen.get(seen.size() - 1).result().equals("AWAKENING")
                            && seen.get(0).trigger().equals("ALLY_DEATH") && "d0".equals(seen.get(0).eventId()),
                    "Un RageResolvedEvent por hecho, con su resultado; " + seen.size());
        } finally {
            // The config and the listener are restored even if an assertion throws.
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
            NeoForge.EVENT_BUS.unregister(listener);
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void resolvedRageSendsTheChronicleToTheClient(GameTestHelper helper) {
        // El jugador que se unió al servidor es el que tiene cliente detrás.
        List<ServerPlayer> online = helper.getLevel().getServer().getPlayerList().getPlayers();
        // At least one connected player is required, because the chronicle must travel to a real
        // client.
        helper.assertTrue(!online.isEmpty(), "Hay un jugador conectado");
        // The first listed player is taken to be the one backed by the running client.
        ServerPlayer sp = online.get(0);
        // The reset clears any earlier state, so loaded() can only turn true from this event.
        RageChronicleClientState.reset();
        // El evento tal como lo publica RageSystem.handle; así el jugador no acumula nada.
        NeoForge.EVENT_BUS.post(new RageResolvedEvent(sp, "ADDON", "MEDIUM", "RECORDED", null));
        // The check runs in the same tick as the post, with no delay.
        helper.assertTrue(RageChronicleClientState.loaded()
                        && RageChronicleClientState.entries().equals(RageChronicle.get(sp).entries()),
                "El cliente recibe la crónica del servidor tras la ira");
        helper.succeed();
    }
}
