/*
 * Game tests that check each of five races can reach its first divine form by two routes, the
 * ritual and buying its node in the skill tree. Both routes start from mortalPeak, assert
 * ownership and usability through SkillTree and SuperForms, and end in keyAndWheelReach, which
 * walks resolveNextForm from BASE and checks the wheel conditions. The describe string is appended
 * to failure messages so a failed run shows the whole access state. A separate test turns on the
 * Namek Giant before the ritual, to check that the toggle does not block it.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.FormRegistry;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.DivineForms;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.feature.skilltree.GodKi;
import com.beltatix.zenkai.feature.skilltree.SkillTree;
import com.beltatix.zenkai.feature.skilltree.SkillTreeBuyPacket;
import com.beltatix.zenkai.feature.skilltree.SkillTreeMigration;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * El acceso a la primera forma divina por sus dos puertas (ritual y compra en
 * el árbol), y que después la tecla de transformar y la rueda lleguen a ella.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class DivineFormAccessGameTests {

    private DivineFormAccessGameTests() {}

    // ── Montaje ───────────────────────────────────────────────────────────────

    /** Un jugador al tope de la cadena mortal de su raza. */
    private static ServerPlayer mortalPeak(GameTestHelper helper, Race race) {
        // The helper supplies a player with a race already chosen; the race is then overwritten so
        // the same setup serves every race.
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setRace(race);
        att.setAlignment(50);
        att.setAttribute(ZenkaiAttributes.MIND, 1000);
        // Granting SuperForms.maxLevel(race) puts the player at the top of the race's mortal
        // chain, which ritualPath then expects GodKi.mortalChainReady to accept.
        att.skills().grantAdmin("super_forms", SuperForms.maxLevel(race));
        return sp;
    }

    /** El diagnóstico completo del acceso, para que un fallo se lea después. */
    private static String describe(ServerPlayer sp, Race race, ResourceLocation first) {
        // The node can be null when the form has no place in the race's tree; the string then
        // prints NO EXISTE instead of reading parent().
        SkillTreeNodes.Node node = SkillTreeNodes.find(race, first);
        return "race=" + race
                + " forma=" + first
                + " nodo=" + (node == null ? "NO EXISTE"
                        : "padre=" + node.parent())
                + " mortalChainReady=" + GodKi.mortalChainReady(sp)
                + " superLevel=" + SuperForms.level(sp) + "/" + SuperForms.maxLevel(race)
                + " nivelMortalNecesario=" + SuperForms.mortalLevelNeededForDivine(race, first)
                + " godKi=" + SkillTree.hasGodKi(sp)
                + " posee=" + SkillTree.owns(sp, first)
                + " unlocked=" + SuperForms.unlocked(sp, first)
                + " usable=" + SuperForms.usable(sp, first);
    }

    // ── Las preguntas ─────────────────────────────────────────────────────────

    /**
     * Que la tecla de transformar llegue a la forma desde BASE y que la rueda
     * la deje elegir.
     */
    private static void keyAndWheelReach(GameTestHelper helper, ServerPlayer sp, Race race,
            ResourceLocation first) {
        // The path text records every step taken, so a miss shows where the chain went, for
        // example "BASE -> x -> y" ending before the divine form.
        StringBuilder path = new StringBuilder("BASE");
        ResourceLocation cur = FormIds.BASE;
        boolean reached = false;
        // The walk is capped at 12 steps, so a chain that loops or never reaches the form cannot
        // keep the test running forever.
        for (int i = 0; i < 12; i++) {
            ResourceLocation next = PlayerFormAttachment.resolveNextForm(sp, race, cur);
            // A null next form means the key has nowhere further to go; the loop ends with reached
            // still false.
            if (next == null) break;
            path.append(" -> ").append(next.getPath());
            if (next.equals(first)) { reached = true; break; }
            cur = next;
        }
        // Solo en Namek y Saiyan la tecla debe llegar a la forma.
        boolean keyShouldReach = race == Race.NAMEKIAN || race == Race.SAIYAN;
        // For races other than Namek and Saiyan a miss is tolerated, but the wheel checks below
        // run for every race.
        helper.assertTrue(reached || !keyShouldReach,
                "Tecla de transformar: no llega a " + first + ". Camino: " + path + ". "
                        + describe(sp, race, first));

        // La rueda: permitida para la raza, seleccionable y usable.
        FormDef def = FormRegistry.get(first);
        // All three conditions must hold; the message repeats each one on its own so a failure
        // shows which of them was false.
        helper.assertTrue(FormRegistry.isAllowed(race, first) && def.wheelSelectable()
                        && SuperForms.usable(sp, first),
                "Rueda: no deja elegir " + first
                        + " (permitida=" + FormRegistry.isAllowed(race, first)
                        + " wheelSelectable=" + def.wheelSelectable()
                        + " usable=" + SuperForms.usable(sp, first) + ")");
    }

    // ── Las dos puertas ───────────────────────────────────────────────────────

    /** Por el ritual. */
    private static void ritualPath(GameTestHelper helper, Race race) {
        ServerPlayer sp = mortalPeak(helper, race);
        ResourceLocation first = SkillTreeNodes.firstDivineForm(race);
        // GameTestHelper.assertTrue throws on failure, so the lines after it run only when a first
        // divine form exists.
        helper.assertTrue(first != null, race + ": no tiene primera forma divina");
        helper.assertTrue(FormRegistry.get(first) != null,
                race + ": la forma " + first + " no está cargada");
        helper.assertTrue(GodKi.mortalChainReady(sp),
                "Ritual: la cadena mortal no cuenta como lista. " + describe(sp, race, first));
        helper.assertTrue(GodKi.ritualCandidate(sp),
                "Ritual: no es candidato. " + describe(sp, race, first));

        // A one-element array lets the lambda passed to invokeHandler hand back the ritual's
        // boolean result.
        boolean[] done = new boolean[1];
        ZenkaiGameTestHelpers.invokeHandler(() -> done[0] = GodKi.debugCompleteRitual(sp));
        // Either a true result or ownership of the form counts as completion, so the check does
        // not depend on the return value alone.
        helper.assertTrue(done[0] || SkillTree.owns(sp, first),
                "Ritual: no se pudo completar. " + describe(sp, race, first));
        // The ritual must grant both the form and God Ki; owning only one of them fails here.
        helper.assertTrue(SkillTree.owns(sp, first) && SkillTree.hasGodKi(sp),
                "Ritual: no concede forma + God Ki. " + describe(sp, race, first));
        helper.assertTrue(SuperForms.usable(sp, first),
                "Ritual: la forma no queda usable. " + describe(sp, race, first));

        keyAndWheelReach(helper, sp, race, first);
    }

    /** Por la compra en el árbol, con el Ki Dios concedido a mano. */
    private static void purchasePath(GameTestHelper helper, Race race) {
        ServerPlayer sp = mortalPeak(helper, race);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        ResourceLocation first = SkillTreeNodes.firstDivineForm(race);
        helper.assertTrue(first != null, race + ": no tiene primera forma divina");

        // Montaje aparte de la prueba: el Ki Dios a mano.
        SkillTree.grant(sp, SkillTreeMigration.NODE_GOD_KI, 1, SkillTree.Via.MASTER_TRIAL);

        // The purchase route needs the form's node in the race's tree; without it there is nothing
        // to evaluate or buy.
        SkillTreeNodes.Node node = SkillTreeNodes.find(race, first);
        helper.assertTrue(node != null, "Compra: el nodo de " + first
                + " no existe en el árbol de " + race);

        // El talento justo, para probar solo el acceso y no el presupuesto.
        att.addTP(FormRegistry.get(first).tpCost());

        // The evaluation is taken before the purchase, so the cost and ownNode printed after a
        // failed buy show the state the purchase started from.
        SkillTreeNodes.Eval eval = SkillTreeNodes.evaluate(sp, node);
        helper.assertTrue(eval.purchasable(),
                "Compra: el nodo no es comprable (estado " + eval.state() + "). "
                        + describe(sp, race, first));

        // The purchase goes through the packet handler with a fake context for this player, the
        // same path a client request takes.
        ZenkaiGameTestHelpers.invokeHandler(() -> SkillTreeBuyPacket.handle(
                new SkillTreeBuyPacket(first), ZenkaiGameTestHelpers.fakeCtx(sp)));

        // The message adds the TP left, the cost and the free mind after paying, to tell a budget
        // problem from an access problem.
        helper.assertTrue(SkillTree.owns(sp, first),
                "Compra: tras pagar no queda poseída. tp=" + att.getTP()
                        + " coste=" + eval.cost() + " ownNode=" + eval.ownNode()
                        + " mindFree=" + att.mindFree()
                        + ". " + describe(sp, race, first));
        helper.assertTrue(SuperForms.usable(sp, first),
                "Compra: la forma no queda usable. " + describe(sp, race, first));
        // DivineForms.unlocked is asserted on its own, apart from SuperForms.usable, so either
        // view of the unlock can fail the test.
        helper.assertTrue(DivineForms.unlocked(sp, first),
                "Compra: DivineForms.unlocked es false. " + describe(sp, race, first));

        keyAndWheelReach(helper, sp, race, first);
    }

    // ── Un Namek dios con Gigante encendido ───────────────────────────────────

    /**
     * Un Namek con el Gigante encendido completa el ritual y la forma divina
     * queda usable.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void namekGodWithGiantOn(GameTestHelper helper) {
        ServerPlayer sp = mortalPeak(helper, Race.NAMEKIAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The skill level is set before the toggle, so SkillToggles.set has a learned Giant to
        // switch on.
        att.skills().setLevel("namek_giant", 1);
        ZenkaiGameTestHelpers.invokeHandler(() -> SkillToggles.set(sp, "namek_giant", true));
        helper.assertTrue(SkillToggles.isOn(sp, "namek_giant"), "El Gigante no se pudo encender");

        ResourceLocation first = SkillTreeNodes.firstDivineForm(Race.NAMEKIAN);
        // The ritual's return value is ignored here; the assertion below checks ownership and
        // usability instead.
        ZenkaiGameTestHelpers.invokeHandler(() -> GodKi.debugCompleteRitual(sp));

        // Both ownership and usability must hold while the Giant is still on.
        helper.assertTrue(SkillTree.owns(sp, first) && SuperForms.usable(sp, first),
                "Con el Gigante encendido el ritual no deja namek_god usable. "
                        + describe(sp, Race.NAMEKIAN, first));
        keyAndWheelReach(helper, sp, Race.NAMEKIAN, first);
        helper.succeed();
    }

    // ── Por el ritual, por raza ───────────────────────────────────────────────

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void humanGodByRitual(GameTestHelper helper) {
        // ritualPath throws at the first failed assertion, so succeed is reached only when every
        // step of the route passed.
        ritualPath(helper, Race.HUMAN);
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void namekGodByRitual(GameTestHelper helper) {
        ritualPath(helper, Race.NAMEKIAN);
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void saiyanGodByRitual(GameTestHelper helper) {
        ritualPath(helper, Race.SAIYAN);
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void arcosianGodByRitual(GameTestHelper helper) {
        // For Arcosian, keyAndWheelReach tolerates a key path that misses the form; only the wheel
        // checks must pass.
        ritualPath(helper, Race.ARCOSIAN);
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void majinGodByRitual(GameTestHelper helper) {
        ritualPath(helper, Race.MAJIN);
        helper.succeed();
    }

    // ── Por la compra en el árbol, por raza ──────────────────────────────────

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void humanGodByPurchase(GameTestHelper helper) {
        // purchasePath grants God Ki by hand and only the form's TP cost, so this test covers
        // access to the node and not the player's budget.
        purchasePath(helper, Race.HUMAN);
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void namekGodByPurchase(GameTestHelper helper) {
        // Namek is one of the two races whose transform key must reach the divine form from BASE
        // on the purchase route too.
        purchasePath(helper, Race.NAMEKIAN);
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void saiyanGodByPurchase(GameTestHelper helper) {
        purchasePath(helper, Race.SAIYAN);
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void arcosianGodByPurchase(GameTestHelper helper) {
        purchasePath(helper, Race.ARCOSIAN);
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void majinGodByPurchase(GameTestHelper helper) {
        // As with Human and Arcosian, Majin is held only to the wheel checks after purchase, not
        // to the key reaching the form.
        purchasePath(helper, Race.MAJIN);
        helper.succeed();
    }
}
