package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.CharacterReset;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStateFlags;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.RageChronicle;
import com.beltatix.zenkai.feature.rage.RageIntensity;
import com.beltatix.zenkai.feature.rage.RageMigration;
import com.beltatix.zenkai.feature.rage.RageResult;
import com.beltatix.zenkai.feature.rage.RageSystem;
import com.beltatix.zenkai.feature.rage.RageTrigger;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * La Cronica de la Rabia: el anillo, los acontecimientos que se anotan, la
 * migracion de personajes existentes sin conceder nada y la puerta que decide
 * si una forma merece su primera secuencia larga.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class RageChronicleGameTests {

    private RageChronicleGameTests() {
    }

    /** Un jugador de la raza dada, en el mundo de los vivos y con super_forms 1. */
    private static ServerPlayer player(GameTestHelper helper, Race race) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setRace(race);
        att.setInOtherworld(false);
        att.skills().grantAdmin("super_forms", 1);
        return sp;
    }

    private static RageChronicle.Entry entry(String id, long t) {
        return new RageChronicle.Entry(id, "ALLY_DEATH", "zenkai:ssj1", "AWAKENING",
                "rage", "Krillin", t, 0F, 5F, true, false, false);
    }

    // =======================================================================
    // El anillo
    // =======================================================================

    /** Pasados 200 se van los mas viejos, y lo que queda sobrevive a guardar y cargar. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void ringKeepsNewestAndSurvivesSaveLoad(GameTestHelper helper) {
        RageChronicle c = new RageChronicle();
        // There are 205 entries with times 0..204. With a cap of 200, e0..e4 drop, so the oldest
        // kept is e5.
        for (int i = 0; i < 205; i++) c.add(entry("e" + i, i));

        helper.assertTrue(c.size() == 200,
                "El anillo no pasa de 200; tiene " + c.size());
        helper.assertTrue(c.entries().get(0).eventId().equals("e5"),
                "Cae la más antigua; la primera es " + c.entries().get(0).eventId());

        RageChronicle back = new RageChronicle();
        back.load(c.save());
        // Entry equality compares every component, so this checks the whole first entry, not just
        // its id.
        helper.assertTrue(back.size() == c.size()
                        && back.entries().get(0).equals(c.entries().get(0)),
                "Guardar y cargar conserva las entradas y su contenido");
        // The last entry is e204; "Krillin" comes from entry(), which only varies the id and the
        // time.
        helper.assertTrue(back.entries().get(back.size() - 1).related().equals("Krillin"),
                "Conserva los campos de texto");
        helper.succeed();
    }

    // =======================================================================
    // Lo que se anota
    // =======================================================================

    /**
     * La transformacion por rabia escribe su entrada completa, con el acontecimiento,
     * la forma y el aliado que provoco el impulso, y marca la forma como vista.
     *
     * Tambien se comprueba que {@code FormChangedEvent} NO anade una segunda entrada:
     * la cronica recoge los despertares una vez.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void awakeningWritesAFullEntryAndMarksTheForm(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);

        RageResult r = RageSystem.evaluate(sp, RageTrigger.ALLY_DEATH,
                RageIntensity.HIGH, "muerto", "Krillin");
        helper.assertTrue(r == RageResult.AWAKENING, "Despierta SSJ1; r=" + r);

        List<RageChronicle.Entry> list = RageChronicle.get(sp).entries();
        // The awakening also changes the form. A count of 1 shows that the FormChangedEvent path
        // does not add its own entry on top.
        helper.assertTrue(list.size() == 1,
                "Una entrada (la de FormChangedEvent no se duplica con la vía Rage); hay " + list.size());

        RageChronicle.Entry e = list.get(0);
        helper.assertTrue(e.trigger().equals("ALLY_DEATH")
                        && e.result().equals("AWAKENING")
                        && e.acquisition().equals("rage")
                        && e.targetForm().equals("zenkai:ssj1")
                        && e.related().equals("Krillin"),
                "Acontecimiento, resultado, vía, forma y aliado: " + e);
        helper.assertTrue(e.cinematicPlayed(), "Primera transformación de SSJ1: secuencia larga");
        helper.assertTrue(PlayerStatsAttachment.get(sp).flags().hasSeenLongCinematic("zenkai:ssj1"),
                "La forma queda como vista");
        // No tick passes between evaluate and this check, so the times must match exactly.
        helper.assertTrue(e.worldTime() == sp.level().getGameTime(), "Lleva el tiempo del mundo");
        helper.succeed();
    }

    /** Un impulso tras el despertar solo sube la maestria, y la entrada la dice. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void progressRecordsMasteryBeforeAndAfter(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        int prev = ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.get();
        // The cooldown is set to zero so that the second event progresses instead of being caught
        // by the cooldown.
        ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(0);
        try {
            RageSystem.evaluate(sp, RageTrigger.ALLY_DEATH, RageIntensity.HIGH, "a", null);
            RageResult r = RageSystem.evaluate(sp, RageTrigger.ALLY_DEATH,
                    RageIntensity.HIGH, "b", null);
            helper.assertTrue(r == RageResult.PROGRESS, "Segundo hecho: PROGRESS; r=" + r);

            List<RageChronicle.Entry> list = RageChronicle.get(sp).entries();
            RageChronicle.Entry e = list.get(list.size() - 1);
            helper.assertTrue(e.result().equals("PROGRESS")
                            && e.masteryAfter() > e.masteryBefore()
                            && e.masteryBefore() >= 0F,
                    "Maestría antes y después: " + e.masteryBefore() + " -> " + e.masteryAfter());
        } finally {
            // The config is shared by every test, so it is restored even if an assertion throws.
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    /**
     * El cooldown y los hechos sin catalizador se anotan igual. Un hecho repetido
     * dentro del enfriamiento no vuelve a anotarse.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void cooldownAndUnrewardedEventsAreStillRecorded(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);

        RageSystem.evaluate(sp, RageTrigger.ALLY_DEATH, RageIntensity.HIGH, "a", null);
        // Unlike the previous test, the default cooldown stays on, so this second event falls
        // inside it.
        RageResult r = RageSystem.evaluate(sp, RageTrigger.ALLY_DEATH,
                RageIntensity.HIGH, "b", null);
        List<RageChronicle.Entry> list = RageChronicle.get(sp).entries();
        RageChronicle.Entry e = list.get(list.size() - 1);
        helper.assertTrue(r == RageResult.RECORDED && e.result().equals("RECORDED")
                        && e.ignoredByCooldown(),
                "Dentro del enfriamiento: RECORDED con la marca de ignorado; " + e);

        // El mismo hecho no se anota dos veces seguidas por estar en cooldown.
        int before = list.size();
        // The id "b" is reused. The first "b" was recorded despite the cooldown, so only the
        // repeat must leave the size unchanged.
        RageSystem.evaluate(sp, RageTrigger.ALLY_DEATH, RageIntensity.HIGH, "b", null);
        helper.assertTrue(RageChronicle.get(sp).size() == before,
                "Un hecho repetido no vuelve a anotarse");

        // Sin catalizador (Arcosiano): solo historia, con su aliado.
        ServerPlayer arc = player(helper, Race.ARCOSIAN);
        // The chronicle is per player, so this player's only entry is at index 0, and it is not
        // marked as ignored by the cooldown.
        RageSystem.evaluate(arc, RageTrigger.ALLY_DEATH, RageIntensity.HIGH, "c", "Frieza");
        RageChronicle.Entry ae = RageChronicle.get(arc).entries().get(0);
        helper.assertTrue(ae.result().equals("RECORDED") && !ae.ignoredByCooldown()
                        && ae.related().equals("Frieza"),
                "Sin despertar para su raza: solo historia; " + ae);
        helper.succeed();
    }

    /**
     * Una forma estrenada por otra via deja una entrada FORM_FIRST la primera vez,
     * y solo esa.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void firstTransformationByAnyRouteIsRecordedOnce(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.skills().grantAdmin("super_forms", 2);

        PlayerFormAttachment forms = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        // The form is set directly rather than through rage, so the entry's acquisition is
        // "other".
        forms.setFormId(sp, FormIds.SSJ1);

        List<RageChronicle.Entry> list = RageChronicle.get(sp).entries();
        helper.assertTrue(list.size() == 1
                        && list.get(0).trigger().equals("FORM_FIRST")
                        && list.get(0).acquisition().equals("other")
                        && list.get(0).targetForm().equals("zenkai:ssj1"),
                "La primera vez por otra vía deja una entrada FORM_FIRST: " + list);

        // Las siguientes ya no se anotan (secuencia corta).
        forms.setFormId(sp, FormIds.BASE);
        // The second time into SSJ1 must not add an entry.
        forms.setFormId(sp, FormIds.SSJ1);
        helper.assertTrue(RageChronicle.get(sp).size() == 1,
                "Las siguientes no (secuencia corta); hay " + RageChronicle.get(sp).size());

        // Volver a Base no cuenta como estrenar una forma.
        forms.setFormId(sp, FormIds.BASE);
        helper.assertTrue(RageChronicle.get(sp).size() == 1, "Volver a base no cuenta");
        helper.succeed();
    }

    // =======================================================================
    // Migracion de personajes existentes
    // =======================================================================

    /**
     * La migracion marca como vistas las formas ya poseidas, sin conceder
     * desbloqueos, sin subir maestria y sin escribir entradas de cronica.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void migrationMarksOwnedFormsWithoutGrantingAnything(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.skills().grantAdmin("super_forms", 2);
        // A new player is born already migrated (see the next test), so the flag is cleared to
        // make the migration pending.
        att.flags().setRageMigrated(false);

        // Mastery is captured before the migration so it can be compared for exact equality
        // afterwards.
        float mastery = sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormMastery(FormIds.SSJ1);

        helper.assertTrue(RageMigration.migrate(sp), "Migra la primera vez");

        helper.assertTrue(att.flags().hasSeenLongCinematic("zenkai:ssj1"),
                "SSJ1 (ya poseída) cuenta como vista");
        helper.assertTrue(!att.flags().hasSeenLongCinematic("zenkai:ssj2"),
                "SSJ2 (no poseída) conserva su primera secuencia larga");
        helper.assertTrue(!SuperForms.unlocked(sp, FormIds.SSJ2),
                "No concede desbloqueos");
        helper.assertTrue(sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormMastery(FormIds.SSJ1) == mastery,
                "Ni maestría");
        helper.assertTrue(RageChronicle.get(sp).size() == 0,
                "Ni deja entradas en la crónica");
        // The first call set the flag, so a second call must do nothing and return false.
        helper.assertTrue(!RageMigration.migrate(sp), "No se repite");
        helper.succeed();
    }

    /**
     * Un guardado anterior no trae la clave {@code rageMigrated},
     * y entonces lo lee como pendiente.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void oldSaveWithoutTheKeyReadsAsPendingMigration(GameTestHelper helper) {
        PlayerStateFlags flags = new PlayerStateFlags();
        // A new player is born migrated. Only a load without the key reads as pending.
        helper.assertTrue(flags.isRageMigrated(),
                "Una partida nueva nace ya migrada");

        // El guardado de un personaje anterior: ninguna clave nueva.
        PlayerStateFlags old = new PlayerStateFlags();
        old.load(new CompoundTag());
        helper.assertTrue(!old.isRageMigrated(),
                "Un guardado sin la clave queda pendiente de migrar");

        // This flags object is still migrated; adding a seen form checks that both values survive
        // a round trip.
        flags.markLongCinematicSeen("zenkai:ssj1");
        PlayerStateFlags back = new PlayerStateFlags();
        back.load(flags.save());
        helper.assertTrue(back.isRageMigrated()
                        && back.hasSeenLongCinematic("zenkai:ssj1"),
                "Guardar y cargar conserva ambas cosas");
        helper.succeed();
    }

    // =======================================================================
    // Reencarnacion
    // =======================================================================

    /**
     * La cronica (historia) sobrevive a la reencarnacion; lo vivido (las
     * primeras secuencias largas) no: el personaje nuevo no ha visto nada.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void chronicleSurvivesReincarnationButSeenFormsDoNot(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        RageSystem.evaluate(sp, RageTrigger.ALLY_DEATH, RageIntensity.HIGH, "muerto", "Krillin");
        helper.assertTrue(PlayerStatsAttachment.get(sp).flags()
                .hasSeenLongCinematic("zenkai:ssj1"), "Antes: SSJ1 vista");
        // The count is taken before the reset so the chronicle can be checked afterwards, and it
        // must be above zero.
        int entries = RageChronicle.get(sp).size();

        // The reset clears the seen forms but leaves the chronicle intact.
        CharacterReset.resetData(sp);

        helper.assertTrue(RageChronicle.get(sp).size() == entries && entries > 0,
                "La crónica es historia: sobrevive a la reencarnación ("
                        + RageChronicle.get(sp).size() + ")");
        helper.assertTrue(!PlayerStatsAttachment.get(sp).flags()
                        .hasSeenLongCinematic("zenkai:ssj1"),
                "El personaje nuevo vuelve a tener su primera secuencia larga");
        helper.succeed();
    }
}
