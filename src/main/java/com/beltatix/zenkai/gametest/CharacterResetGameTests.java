/*
 * Game tests for character reincarnation through CharacterReset.resetData. One test checks that
 * every registered data attachment is listed as either reset or kept. The others check which
 * player stats survive: a configured percentage of invested attribute points, technique mastery
 * and alignment is kept, while TP, skills and forms are lost and a new race must be chosen. The
 * last test then runs the race and style choice packets through a fake context and checks that the
 * kept points sit on top of the new race's base and that the reincarnation flag clears only after
 * the style is chosen.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.RaceStatTable;
import com.beltatix.zenkai.feature.Style;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.player.CharacterReset;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.network.ChooseStylePacket;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Clasificación de los attachments y la reencarnación conservando un porcentaje de los puntos. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class CharacterResetGameTests {

    private CharacterResetGameTests() {}

    /** Todo attachment registrado debe estar en RESET o en KEPT; si no, una vida nueva
     *  heredaría su estado de la anterior. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void everyAttachmentIsClassified(GameTestHelper helper) {
        // Uses each attachment's id path, so an attachment added to the register without being
        // listed in RESET or KEPT makes this test fail.
        for (var entry : ZenkaiDataAttachments.REGISTER.getEntries()) {
            String id = entry.getId().getPath();
            helper.assertTrue(CharacterReset.RESET.contains(id) || CharacterReset.KEPT.contains(id),
                    "El attachment '" + id + "' no está en CharacterReset.RESET ni en CharacterReset.KEPT:"
                            + " una vida nueva heredaría su estado de la anterior");
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void reincarnationKeepsOnlyWhatTheSoulRemembers(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The large TP grant keeps the 50-point spend from failing for lack of TP. The 77 added
        // afterwards leaves TP above zero, so the later TP == 0 check proves the reset cleared it.
        att.addTP(100_000);
        helper.assertTrue(att.spendTP(ZenkaiAttributes.STRENGTH, 50), "El test necesita invertir 50 puntos en STR");
        att.addTP(77);
        att.setAlignment(60);
        // Only the last value, -61, enters the expectation. Java integer division truncates toward
        // zero, so at 50 % it keeps -30, not -31.
        att.setAlignment(-61);
        att.markMasterMet("kami");
        att.skills().grant("ki_fist", 1);
        // Técnica aprendida y maestría de técnica con nombre: de la maestría se conserva un porcentaje.
        att.techniques().unlock(KiTechniqueType.values()[0]);
        att.addTechniqueMastery("TEST_TECH", 50f);

        // La reencarnación conserva un porcentaje de lo invertido; las skills se olvidan.
        CharacterReset.resetData(sp);
        PlayerStatsAttachment now = PlayerStatsAttachment.get(sp);

        // The kept points are invested * percent / 100 with integer division: at 30 %, for
        // example, 50 points keep 15.
        int attrPct = ServerConfig.PERMADEATH_REINC_ATTRIBUTE_PERCENT.get();
        helper.assertTrue(now.raceStats().investedIn(ZenkaiAttributes.STRENGTH) == 50 * attrPct / 100,
                "Debe conservar el " + attrPct + " % de los puntos invertidos en STR, pero tiene "
                        + now.raceStats().investedIn(ZenkaiAttributes.STRENGTH));
        helper.assertTrue(now.getTP() == 0, "Se pierde todo el TP; tiene " + now.getTP());
        // Kept points must not show up as spent TP, which would let them be refunded.
        helper.assertTrue(now.raceStats().getTpSpent() == 0,
                "Los puntos conservados no son reembolsables por TP");
        helper.assertTrue(!now.isRaceChosen(), "Debe volver a elegir raza (pantalla de raza)");
        helper.assertTrue(now.skills().level("ki_fist") == 0, "Las skills se olvidan");
        helper.assertTrue(now.techniques().isUnlocked(KiTechniqueType.values()[0]),
                "Las técnicas aprendidas se conservan");
        // La maestría de una técnica con nombre también sobrevive a la reencarnación, en su porcentaje.
        float expectedMastery = 50f * ServerConfig.PERMADEATH_REINC_MASTERY_PERCENT.get() / 100f;
        helper.assertTrue(Math.abs(now.getTechniqueMastery("TEST_TECH") - expectedMastery) < 0.001f,
                "Debe conservar el porcentaje de maestría de técnica");
        // El alineamiento conservado se acerca a neutro.
        helper.assertTrue(now.getAlignment()
                        == -61 * ServerConfig.PERMADEATH_REINC_ALIGNMENT_PERCENT.get() / 100,
                "El alineamiento se acerca a neutro; vale " + now.getAlignment());
        helper.assertTrue(now.getMetMasters().contains("kami"), "Los maestros conocidos se conservan");
        PlayerFormAttachment form =
                sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        // Compares the serialized form data with that of a freshly built attachment, so any
        // leftover form state makes the two differ.
        helper.assertTrue(form.save().equals(new PlayerFormAttachment().save()),
                "Las formas y su maestría se pierden: la forma debe ser la de un jugador nuevo");
        helper.succeed();
    }

    /** Los puntos conservados sobreviven a la elección de raza: la base de la raza
     *  se suma ENCIMA de lo conservado, no lo pisa. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void keptPointsSurviveChoosingARace(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.addTP(100_000);
        att.spendTP(ZenkaiAttributes.STRENGTH, 100);

        CharacterReset.resetData(sp);

        PlayerStatsAttachment now = PlayerStatsAttachment.get(sp);
        // Read before a race is chosen, so it holds only the points carried over from the reset.
        int kept = now.raceStats().investedIn(ZenkaiAttributes.STRENGTH);
        // Se modela el efecto de elegir raza con la misma API.
        now.setRace(Race.SAIYAN);
        now.setRaceChosen(true);

        // The race base table is indexed by attribute ordinal.
        int base = RaceStatTable.baseAttributes(Race.SAIYAN)
                [ZenkaiAttributes.STRENGTH.ordinal()];
        helper.assertTrue(now.getAttribute(ZenkaiAttributes.STRENGTH) == base + kept,
                "STR debe ser la base de la raza (" + base + ") más los puntos conservados (" + kept
                        + "), pero vale " + now.getAttribute(ZenkaiAttributes.STRENGTH));
        helper.succeed();
    }

    /** Flujo completo con los paquetes de elección: tras reencarnar, elegir raza y estilo
     *  conserva el eco de los atributos y el alineamiento, y termina la reencarnación. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void fullFlowKeepsStatsAndEndsReincarnation(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // The fake context lets the packet handlers run on the server as if this player had sent
        // the packets.
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The attribute is set directly to 500 rather than bought with TP. The expectation below
        // treats the amount above the human base as the invested part, so it relies on the helper
        // player starting as a human.
        att.setAttribute(ZenkaiAttributes.STRENGTH, 500);
        att.setAlignment(80);

        CharacterReset.resetData(sp);

        PlayerStatsAttachment now = PlayerStatsAttachment.get(sp);
        helper.assertTrue(now.isReincarnating(),
                "Tras reencarnar el flag debe estar encendido hasta terminar la elección");

        ZenkaiGameTestHelpers.invokeHandler(() -> ChooseRacePacket.handle(new ChooseRacePacket(Race.SAIYAN), ctx));
        // After the race packet alone the flag must still be set; only the style packet below ends
        // the reincarnation.
        helper.assertTrue(PlayerStatsAttachment.get(sp).isReincarnating(),
                "Con solo la raza elegida aún no termina");
        ZenkaiGameTestHelpers.invokeHandler(() -> ChooseStylePacket.handle(new ChooseStylePacket(Style.MARTIAL_ARTIST),
                ctx));

        PlayerStatsAttachment end = PlayerStatsAttachment.get(sp);
        int base = RaceStatTable.baseAttributes(Race.SAIYAN)[ZenkaiAttributes.STRENGTH.ordinal()];
        int oldBase = RaceStatTable.baseAttributes(Race.HUMAN)[ZenkaiAttributes.STRENGTH.ordinal()];
        // Lo que había por encima de la base anterior se conserva en su porcentaje.
        int expected = base
                + (500 - oldBase) * ServerConfig.PERMADEATH_REINC_ATTRIBUTE_PERCENT.get() / 100;
        helper.assertTrue(end.getAttribute(ZenkaiAttributes.STRENGTH) == expected,
                "STR final debe ser " + expected
                        + " (base de la raza + el eco de lo que había por encima), pero vale "
                        + end.getAttribute(ZenkaiAttributes.STRENGTH));
        helper.assertTrue(!end.isReincarnating(), "Al confirmar el estilo la reencarnación termina");
        helper.assertTrue(end.isRaceChosen() && end.isStyleChosen(), "Debe quedar con raza y estilo elegidos");
        helper.assertTrue(end.getAlignment()
                        == 80 * ServerConfig.PERMADEATH_REINC_ALIGNMENT_PERCENT.get() / 100,
                "El alineamiento conservado debe sobrevivir a la elección de raza");
        helper.succeed();
    }
}
