package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.PlayerRescuedEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.combat.DownedDeathGuard;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.RageAwakening;
import com.beltatix.zenkai.feature.rage.RageAwakeningManager;
import com.beltatix.zenkai.feature.rage.RageListeners;
import com.beltatix.zenkai.feature.rage.RageResult;
import com.beltatix.zenkai.feature.rage.RageSystem;
import com.beltatix.zenkai.feature.rage.RageTrigger;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.feature.skilltree.SkillTree;
import com.beltatix.zenkai.feature.skilltree.SkillTreeMigration;
import com.beltatix.zenkai.feature.wishes.WishPotentialPayload;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * <h3>El sistema de despertar por furia</h3>
 * Cada hecho se evalua con {@link com.beltatix.zenkai.feature.rage.RageSystem} y
 * da un unico resultado: despertar, progreso o solo anotado.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class RageSystemGameTests {

    private RageSystemGameTests() {}

    private static final ResourceLocation SSJ1 = FormIds.SSJ1;
    private static final ResourceLocation SSJ2 = FormIds.SSJ2;

    // ------------------------------------------------------------------
    // Preparacion: un jugador de la raza pedida, fuera del otro mundo y
    // con Super Formas al nivel 1.
    // ------------------------------------------------------------------

    private static ServerPlayer player(GameTestHelper helper, Race race) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setRace(race);
        // Outside the other world and at Super Formas level 1. Each call makes a separate player,
        // so tests with several roles call it once per role.
        att.setInOtherworld(false);
        att.skills().grantAdmin("super_forms", 1);
        return sp;
    }

    private static PlayerFormAttachment forms(ServerPlayer sp) {
        return sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
    }

    /** Suma {@code pct} puntos de maestria a la forma. */
    private static void addMastery(ServerPlayer sp, ResourceLocation form, double pct) {
        // addFormMastery takes raw units, so the percentage is divided by the form's masteryGain
        // first. For example, with a gain of 2.0, asking for 60 points adds 30.0 units. The call
        // adds to what is already there; it does not set it, so repeated calls for the same form
        // stack.
        double gain = FormDef.get(form).masteryGain();
        forms(sp).addFormMastery(form, (float) (pct / gain));
    }

    /** Dispara un hecho con su intensidad por defecto y {@code id} como clave del hecho. */
    private static RageResult fire(ServerPlayer sp, RageTrigger t, String id) {
        // The id is the event's key: calling again with the same id gives RECORDED (see sameEventRewardsOnlyOnce).
        // Tests that want a second real event use a new id.
        return RageSystem.evaluate(sp, t, t.intensity(), id);
    }

    /** Fija el enfriamiento de eventos de aliados y devuelve el valor previo. */
    private static int withCooldown(int value) {
        // The config value is server-wide and shared by every test. Callers keep the returned
        // value and restore it in a finally block, so a failed assertion cannot leak a changed
        // cooldown into other tests.
        int prev = ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.get();
        ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(value);
        return prev;
    }

    // ==================================================================
    // El camino feliz: el despertar regalado
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void allyDeathAwakensSsj1ForFree(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        int mindBefore = att.mindUsed();
        int tpBefore = att.getTP();

        helper.assertTrue(!SuperForms.unlocked(sp, SSJ1), "Antes no tiene SSJ1");
        RageResult r = fire(sp, RageTrigger.ALLY_DEATH, "muerto-1");

        helper.assertTrue(r == RageResult.AWAKENING, "La muerte de un aliado despierta SSJ1; resultado=" + r);
        helper.assertTrue(SuperForms.unlocked(sp, SSJ1), "SSJ1 desbloqueada");
        helper.assertTrue(forms(sp).getFormId().equals(SSJ1),
                "Se transforma en el acto; forma=" + forms(sp).getFormId());
        // El despertar es gratis: no cobra MIND ni TP.
        helper.assertTrue(att.mindUsed() == mindBefore,
                "Regalada sin cobrar MIND: " + mindBefore + " -> " + att.mindUsed());
        helper.assertTrue(att.getTP() == tpBefore, "Sin TP");
        helper.succeed();
    }

    // ==================================================================
    // El mismo hecho solo cuenta una vez
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void sameEventRewardsOnlyOnce(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        // A cooldown of 0 means the second call with the same id is stopped by the per-event key,
        // not by the cooldown. RECORDED here proves the deduplication alone.
        int prev = withCooldown(0); // que el enfriamiento no interfiera en el test
        try {
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DEATH, "mismo") == RageResult.AWAKENING,
                    "El primero despierta");
            // Exact float equality is intended: a RECORDED result must not add any mastery at all.
            float m = forms(sp).getFormMastery(SSJ1);

            // Repetir el mismo hecho no vuelve a dar nada.
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DEATH, "mismo") == RageResult.RECORDED,
                    "El mismo hecho no se repite");
            helper.assertTrue(forms(sp).getFormMastery(SSJ1) == m, "Sin maestr\u00eda extra por repetir el hecho");
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    // ==================================================================
    // El enfriamiento entre hechos, y su unica fuga (las mascotas)
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void allyCooldownBlocksButPetsDoNotConsumeIt(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        // 36000 ticks is 30 minutes at 20 ticks per second. The window cannot run out while the
        // test runs, so any RECORDED below comes from the cooldown.
        int prev = withCooldown(36000); // muy ancho: sigue en curso durante el test
        try {
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DEATH, "a") == RageResult.AWAKENING,
                    "SSJ1 por la primera muerte");
            float m = forms(sp).getFormMastery(SSJ1);

            // Otra muerte distinta dentro del enfriamiento: queda anotada, no suma.
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DEATH, "b") == RageResult.RECORDED,
                    "Otra muerte dentro del enfriamiento: solo anotada");
            // Same exact comparison: inside the cooldown, neither SSJ1 mastery nor an SSJ2 unlock
            // may change.
            helper.assertTrue(forms(sp).getFormMastery(SSJ1) == m
                    && !SuperForms.unlocked(sp, SSJ2), "No concede nada");

            // La variante por mascota pertenece a otra ventana y SI suma.
            RageResult pet = fire(sp, RageTrigger.PET_DEATH, "mascota");
            helper.assertTrue(pet == RageResult.PROGRESS,
                    "La mascota sigue sumando (PROGRESS); resultado=" + pet);
            helper.assertTrue(forms(sp).getFormMastery(SSJ1) > m,
                    "Maestr\u00eda de SSJ1 subi\u00f3 con la mascota");
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void progressWithNothingToAddDoesNotSpendTheCooldown(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        int prev = withCooldown(0);
        try {
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DEATH, "a") == RageResult.AWAKENING,
                    "SSJ1 por la primera muerte");
            addMastery(sp, SSJ1, 60.0);
            // SSJ1 at 60 meets the 50 % rule, so a new event id awakens SSJ2.
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DEATH, "b") == RageResult.AWAKENING,
                    "SSJ2 con SSJ1 al 60 %");
            // Con SSJ1 y SSJ2 al tope el hecho no tiene nada que sumar.
            addMastery(sp, SSJ1, 100.0);
            addMastery(sp, SSJ2, 100.0);

            // A tick of -1 is the value that means no ally event has spent the cooldown yet. Line
            // 193 checks that a RECORDED result leaves it untouched.
            PlayerStatsAttachment.get(sp).flags().setRageAllyEventTick(-1L);
            RageResult r = fire(sp, RageTrigger.ALLY_DEATH, "c");
            helper.assertTrue(r == RageResult.RECORDED,
                    "Sin nada que sumar: RECORDED; resultado=" + r);
            helper.assertTrue(PlayerStatsAttachment.get(sp).flags().getRageAllyEventTick() == -1L,
                    "El enfriamiento no se gasta");
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    // ==================================================================
    // La cadena: no se salta un eslabon
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void ssj2NeedsParentMasteryElseProgressToParent(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        int prev = withCooldown(0);
        try {
            fire(sp, RageTrigger.ALLY_DEATH, "uno");
            float before = forms(sp).getFormMastery(SSJ1);

            // SSJ1 existe pero no llega al 50 %: el hecho suma a ella en vez de
            // saltar a SSJ2.
            RageResult r = fire(sp, RageTrigger.ALLY_DEATH, "dos");
            // With the cooldown at 0, a second ally death is limited only by SSJ1 mastery being
            // under 50. Its effect goes to the parent form.
            helper.assertTrue(r == RageResult.PROGRESS,
                    "Con SSJ1 al " + before + " % (<50) el hecho suma, no despierta SSJ2; r=" + r);
            helper.assertTrue(!SuperForms.unlocked(sp, SSJ2), "SSJ2 sigue sin desbloquear");
            helper.assertTrue(forms(sp).getFormMastery(SSJ1) > before, "La maestr\u00eda del padre subi\u00f3");

            // Llevada al 50 % del padre, el mismo hecho ya tiene derecho a despertar.
            addMastery(sp, SSJ1, 50f - forms(sp).getFormMastery(SSJ1) + 0.01);
            RageResult r2 = fire(sp, RageTrigger.ALLY_DEATH, "tres");
            helper.assertTrue(r2 == RageResult.AWAKENING && SuperForms.unlocked(sp, SSJ2),
                    "Con SSJ1 >= 50 % despierta SSJ2; r=" + r2);
            helper.assertTrue(forms(sp).getFormId().equals(SSJ2), "Y se transforma en SSJ2");
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void neverSkipsTheChain(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        // Sin SSJ1, la supervivencia critica no despierta nada: no salta a SSJ2.
        RageResult r = fire(sp, RageTrigger.CRITICAL_SURVIVAL, "borde");
        helper.assertTrue(r == RageResult.RECORDED,
                "Sin SSJ1 no se salta a SSJ2; r=" + r);
        helper.assertTrue(!SuperForms.unlocked(sp, SSJ2) && !SuperForms.unlocked(sp, SSJ1),
                "Ninguna forma concedida");
        helper.succeed();
    }

    // ==================================================================
    // Otras razas
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void otherRaceUsesItsOwnAwakenings(GameTestHelper helper) {
        // Cada raza usa sus propias entradas.
        ServerPlayer human = player(helper, Race.HUMAN);
        RageResult r = fire(human, RageTrigger.ALLY_RESCUED, "rescate");
        helper.assertTrue(r == RageResult.AWAKENING
                        && SuperForms.unlocked(human, ResourceLocation.parse("zenkai:human_super")),
                "Salvar a un aliado despierta human_super; r=" + r);

        // El Arcosiano no tiene entradas que despierten por furia: el hecho
        // solo se anota.
        ServerPlayer arc = player(helper, Race.ARCOSIAN);
        // ARCOSIAN has no awakening entry for this trigger. The same id used by another player
        // still gives RECORDED, not an awakening.
        helper.assertTrue(fire(arc, RageTrigger.ALLY_RESCUED, "rescate") == RageResult.RECORDED,
                "El Arcosiano no tiene despertar por Rage: solo anotado");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void beastIsAbsorbedWithMysticMasteryRule(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        helper.assertTrue(fire(sp, RageTrigger.ALLY_DEATH, "base") == RageResult.AWAKENING,
                "SSJ1 de partida");

        att.skills().grantAdmin("potential_unlock", 1);
        addMastery(sp, FormIds.POTENTIAL_UNLOCK, 10.0);

        // Con Mistico al 10 % Beast no despierta: el hecho suma a la maestria
        // de Mistico.
        RageResult low = fire(sp, RageTrigger.PET_DEATH, "perro-1");
        helper.assertTrue(low == RageResult.PROGRESS && !att.hasBeastFury(),
                "Con Místico al 10 % la furia no se consume: suma a su maestría; r=" + low);

        // Con Mistico >= 50 % el mismo hecho despierta Beast.
        addMastery(sp, FormIds.POTENTIAL_UNLOCK, 60.0);
        // The first PET_DEATH above returned PROGRESS and so spent the minor-event window.
        // Resetting the tick lets the second pet death reach the mastery rule instead of being
        // stopped by the cooldown.
        att.flags().setRageMinorEventTick(-1L); // reinicia el enfriamiento de eventos menores
        RageResult hi = fire(sp, RageTrigger.PET_DEATH, "perro-2");
        helper.assertTrue(hi == RageResult.AWAKENING && att.hasBeastFury(),
                "Con Místico >= 50 % despierta Beast; r=" + hi);
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void criticalSurvivalAwakensBlueEvolution(GameTestHelper helper) {
        // Blue Evolution cuelga de SSJ Blue y despierta por supervivencia
        // critica con Blue >= 50 %.
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);

        ResourceLocation god  = ResourceLocation.parse("zenkai:ssj_god");
        ResourceLocation blue = ResourceLocation.parse("zenkai:ssj_blue");
        ResourceLocation evo   = ResourceLocation.parse("zenkai:ssj_blue_evolution");

        att.setAlignment(50);
        // MIND de sobra, para que no limite el despertar.
        att.setAttribute(ZenkaiAttributes.MIND, 1000);
        // Super Formas at the race's maximum level, so the chain level never limits the God and
        // Blue grants below.
        att.skills().grantAdmin("super_forms", SuperForms.maxLevel(Race.SAIYAN));

        // Ki divino, luego God y Blue en el arbol.
        SkillTree.Via v = SkillTree.Via.EVENT;
        // The divine-ki node is granted first, then God, then Blue, each after the node it hangs
        // from.
        ZenkaiGameTestHelpers.invokeHandler(
                () -> SkillTree.grant(sp, SkillTreeMigration.NODE_GOD_KI, 1, SkillTree.Via.MASTER_TRIAL));
        ZenkaiGameTestHelpers.invokeHandler(() -> SkillTree.grant(sp, god, 1, v));
        ZenkaiGameTestHelpers.invokeHandler(
                () -> SkillTree.grant(sp, blue, 1, v));
        helper.assertTrue(SuperForms.unlocked(sp, blue) && !SuperForms.unlocked(sp, evo),
                "Parte con Blue y sin Evolution; blue=" + SuperForms.unlocked(sp, blue)
                        + " evo=" + SuperForms.unlocked(sp, evo));

        int prev = withCooldown(0);
        try {
            // 50.01 rather than 50 keeps the float division and multiplication in addMastery from
            // landing a hair below the >= 50 threshold.
            addMastery(sp, blue, 50.01);
            // A one-slot array lets the lambda passed to invokeHandler hand the result back, since
            // a lambda cannot assign a local variable.
            RageResult[] r = new RageResult[1];
            ZenkaiGameTestHelpers.invokeHandler(() -> r[0] = fire(sp, RageTrigger.CRITICAL_SURVIVAL, "limite"));

            helper.assertTrue(SuperForms.unlocked(sp, evo),
                    "Romper el límite con Blue >= 50 % despierta Blue Evolution; r=" + r[0]);
            helper.assertTrue(forms(sp).getFormId().equals(evo),
                    "Y se transforma; forma=" + forms(sp).getFormId());
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void legendarySkipsSsj2AndFeedsItsOwnLine(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        ResourceLocation green = ResourceLocation.parse("zenkai:ssj_green");
        att.setLegendary(true);

        int prev = withCooldown(0);
        try {
            // El Legendario tambien despierta SSJ1.
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DEATH, "padre") == RageResult.AWAKENING
                            && SuperForms.unlocked(sp, SSJ1),
                    "La muerte de un aliado despierta el SSJ1 del Legendario");
            // For a non-legendary Saiyan, 60 % in SSJ1 would be enough to awaken SSJ2. The event
            // must go to the Legendary line instead.
            addMastery(sp, SSJ1, 60.0);

            // En vez de SSJ2 — que no puede llevar — el mismo hecho se suma a SU
            // propia linea.
            float before = forms(sp).getFormMastery(green);
            RageResult r = fire(sp, RageTrigger.ALLY_DEATH, "otro");
            helper.assertTrue(!SuperForms.unlocked(sp, SSJ2),
                    "Un Legendario no despierta el SSJ2 que no puede llevar; r=" + r);
            helper.assertTrue(r == RageResult.PROGRESS && forms(sp).getFormMastery(green) > before,
                    "El hecho suma a su línea (Legendario): " + before + " -> "
                            + forms(sp).getFormMastery(green) + "; r=" + r);
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    // ==================================================================
    // Hechos que llegan por los listeners del servidor
    // ==================================================================

    private static Map<UUID, ServerPlayer> byUuid(MinecraftServer server) throws ReflectiveOperationException {
        // Players made by the test helper are not in the server's player list. Listeners that
        // resolve players by UUID through that list would otherwise never see the witness or the
        // pet owner. Every UUID put into this map must be removed in a finally block, or it
        // outlives the test.
        Field f = PlayerList.class.getDeclaredField("playersByUUID");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<UUID, ServerPlayer> m = (Map<UUID, ServerPlayer>) f.get(server.getPlayerList());
        return m;
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void realDeathRewardsWitnessesButNeverTheKiller(GameTestHelper helper)
            throws ReflectiveOperationException {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer victim = player(helper, Race.SAIYAN);
        ServerPlayer witness = player(helper, Race.SAIYAN);
        ServerPlayer killer = player(helper, Race.SAIYAN);

        BlockPos at = helper.absolutePos(new BlockPos(1, 2, 1));
        for (ServerPlayer p : List.of(victim, witness, killer)) {
            p.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        }

        Map<UUID, ServerPlayer> map = byUuid(server);
        // Victima, testigo y asesino comparten party.
        PartyManager pm = PartyManager.get(server);
        PartyManager.Party party = pm.createFor(victim.getUUID());
        // The owner is added to members explicitly; the other two go in through addMember. The
        // witness check needs all three in the same party.
        party.members.add(victim.getUUID());
        pm.addMember(party, witness.getUUID());
        pm.addMember(party, killer.getUUID());
        int prevRadius = ServerConfig.PERMADEATH_WITNESS_RADIUS.get();
        try {
            for (ServerPlayer p : List.of(victim, witness, killer)) map.put(p.getUUID(), p);
            // All three players stand on the same block, so a 24-block radius covers every one of
            // them. The killer is then excluded only for being the attacker.
            ServerConfig.PERMADEATH_WITNESS_RADIUS.set(24);

            // Se autoriza la muerte real y se lanza el evento con el asesino
            // como atacante.
            DownedDeathGuard.allowRealDeath(victim);
            // The killer is a party member within the radius. If the killer were rewarded, line
            // 411 would fail, which shows the attacker is filtered out separately from the witness
            // rules.
            DamageSource bySomeone = victim.damageSources().playerAttack(killer);
            ZenkaiGameTestHelpers.invokeHandler(
                    () -> RageListeners.onDeath(new LivingDeathEvent(victim, bySomeone)));

            // El testigo cuenta...
            helper.assertTrue(SuperForms.unlocked(witness, SSJ1), "El testigo (no el asesino) despierta SSJ1");
            // ...pero ni el propio muerto ni el que mato se premian.
            helper.assertTrue(!SuperForms.unlocked(killer, SSJ1), "Quien mató no se premia a sí mismo");
            helper.assertTrue(!SuperForms.unlocked(victim, SSJ1), "El muerto tampoco");
        } finally {
            ServerConfig.PERMADEATH_WITNESS_RADIUS.set(prevRadius);
            // Removes the UUIDs added to the server map and disbands the party, even when an
            // assertion failed, so no other test sees these players.
            for (ServerPlayer p : List.of(victim, witness, killer)) map.remove(p.getUUID());
            pm.disband(party);
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void rescueOnlyCountsBetweenPartyMembers(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer rescuer = player(helper, Race.HUMAN);
        ServerPlayer ally = player(helper, Race.HUMAN);
        ServerPlayer stranger = player(helper, Race.HUMAN);
        PartyManager pm = PartyManager.get(server);
        PartyManager.Party party = pm.createFor(rescuer.getUUID());
        party.members.add(rescuer.getUUID());
        pm.addMember(party, ally.getUUID());
        try {
            // Se publica el evento real de rescate.
            ZenkaiGameTestHelpers.invokeHandler(() -> NeoForge.EVENT_BUS.post(
                    new PlayerRescuedEvent(rescuer, ally, PlayerRescuedEvent.Method.REVIVE, 50L)));
            helper.assertTrue(SuperForms.unlocked(rescuer, ResourceLocation.parse("zenkai:human_super")),
                    "Salvar a un miembro de la party despierta");

            // Quien no es de la party no cuenta.
            ZenkaiGameTestHelpers.invokeHandler(() -> NeoForge.EVENT_BUS.post(
                    new PlayerRescuedEvent(stranger, ally, PlayerRescuedEvent.Method.REVIVE, 50L)));
            helper.assertTrue(!SuperForms.unlocked(stranger, ResourceLocation.parse("zenkai:human_super")),
                    "Salvar a quien no es de tu party no cuenta");
        } finally {
            pm.disband(party);
        }
        helper.succeed();
    }
    // ==================================================================
    // El arbol humano
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void humanVoluntadIsTheStepAndFlujoIsASideBranch(GameTestHelper helper) {
        ResourceLocation ultra = ResourceLocation.parse("zenkai:human_ultra");
        ResourceLocation voluntad = ResourceLocation.parse("zenkai:human_indomitable_spirit");
        ResourceLocation flujo = ResourceLocation.parse("zenkai:human_flow");
        ServerPlayer sp = player(helper, Race.HUMAN);
        sp.getData(ZenkaiDataAttachments.PLAYER_STATS.get())
                .skills().grantAdmin("super_forms", 3);

        // Voluntad esta en la cadena; Flujo es una rama lateral.
        helper.assertTrue(SuperForms.depthOf(Race.HUMAN, voluntad) == 3,
                "Voluntad es el 3er peldaño; depth=" + SuperForms.depthOf(Race.HUMAN, voluntad));
        helper.assertTrue(SuperForms.depthOf(Race.HUMAN, flujo) == 0,
                "Flujo queda fuera de la cadena");
        helper.assertTrue(SuperForms.unlocked(sp, ultra),
                "Nivel 3 desbloquea Mente de Cristal");
        helper.assertTrue(!SuperForms.unlocked(sp, voluntad),
                "Con nivel 3 Voluntad NO figura desbloqueada");
        helper.assertTrue(!SuperForms.unlocked(sp, flujo),
                "Flujo exige maestría de Mente de Cristal");

        // Mente al 100 %: Flujo se abre, Voluntad sigue pidiendo su nivel.
        addMastery(sp, ultra, 100.0);
        helper.assertTrue(SuperForms.unlocked(sp, flujo),
                "Con Mente de Cristal al 100 % se abre Flujo");
        helper.assertTrue(!SuperForms.unlocked(sp, voluntad),
                "...pero Voluntad sigue pidiendo su nivel");

        // NIVEL 4: ahora Voluntad se desbloquea.
        sp.getData(ZenkaiDataAttachments.PLAYER_STATS.get())
                .skills().grantAdmin("super_forms", 4);
        helper.assertTrue(SuperForms.unlocked(sp, voluntad),
                "Con nivel 4 Voluntad se desbloquea");
        helper.succeed();
    }

    // ==================================================================
    // Supervivencia critica en la linea humana
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void criticalSurvivalAwakensVoluntadInquebrantable(GameTestHelper helper) {
        ResourceLocation ultra = ResourceLocation.parse("zenkai:human_ultra");
        ResourceLocation voluntad = ResourceLocation.parse("zenkai:human_indomitable_spirit");
        ResourceLocation flujo = ResourceLocation.parse("zenkai:human_flow");

        ServerPlayer sp = player(helper, Race.HUMAN);
        PlayerStatsAttachment.get(sp).setAttribute(ZenkaiAttributes.MIND, 1000);
        PlayerStatsAttachment.get(sp).skills().grantAdmin("super_forms", 3);

        int prev = withCooldown(0);
        try {
            // Borde del despertar: sin Mente de Cristal a 50 %, la supervivencia
            // critica NO da Voluntad.
            addMastery(sp, ultra, 20.0);
            RageResult[] r = new RageResult[1];
            ZenkaiGameTestHelpers.invokeHandler(
                    () -> r[0] = fire(sp, RageTrigger.CRITICAL_SURVIVAL, "limite-1"));
            helper.assertTrue(!SuperForms.unlocked(sp, voluntad),
                    "Con Mente de Cristal al 20 % no despierta; r=" + r[0]);

            // Por encima del 50 %: la furia sube a Voluntad Inquebrantable.
            addMastery(sp, ultra, 40.0);
            ZenkaiGameTestHelpers.invokeHandler(
                    () -> r[0] = fire(sp, RageTrigger.CRITICAL_SURVIVAL, "limite-2"));
            helper.assertTrue(r[0] == RageResult.AWAKENING,
                    "Con Mente de Cristal >= 50 % despierta Voluntad; r=" + r[0]);
            helper.assertTrue(SuperForms.unlocked(sp, voluntad), "Voluntad desbloqueada");
            helper.assertTrue(forms(sp).getFormId().equals(voluntad),
                    "Se transforma en el acto; forma=" + forms(sp).getFormId());

            // Flujo sigue cerrado: pide 100 %.
            helper.assertTrue(!SuperForms.unlocked(sp, flujo),
                    "Flujo no se abre por furia (mastery_reqs: Mente de Cristal al 100 %)");
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    // ==================================================================
    // Deseo de potencial
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void potentialWishGrantsKiControlAndNamekOrange(GameTestHelper helper) {
        // El nivel maximo sale del propio datapack, no de un numero fijo.
        int max = WishPotentialPayload.kiControlMax();
        helper.assertTrue(max > 0, "Ki Control existe en el datapack; max=" + max);
        ResourceLocation orange = ResourceLocation.parse("zenkai:namek_orange");

        ServerPlayer human = player(helper, Race.HUMAN);
        PlayerStatsAttachment h = PlayerStatsAttachment.get(human);

        // isComplete is false before the first wish, since Ki Control starts below its cap.
        helper.assertTrue(!WishPotentialPayload.isComplete(h), "Antes del deseo queda algo por dar");
        // A true result means something was granted and the wish was spent.
        helper.assertTrue(WishPotentialPayload.apply(h), "Se concede");
        // El tamano de cada deseo se lee de la configuracion.
        int step = Math.min(max, ServerConfig.awakenPotentialKiControlLevels());
        helper.assertTrue(h.skills().level("ki_control") == step,
                "Un deseo da solo " + step + " niveles; nivel=" + h.skills().level("ki_control"));

        // Con deseos suficientes alcanza el tope (max) y NO lo pasa, aunque
        // se sigan pidiendo.
        for (int i = 0; i < max; i++) WishPotentialPayload.apply(h);
        helper.assertTrue(h.skills().level("ki_control") == max,
                "Con deseos suficientes llega al tope y no pasa; nivel=" + h.skills().level("ki_control"));
        // Un Humano no recibe ninguna forma por el deseo.
        helper.assertTrue(h.skills().level("super_forms") == 1,
                "Un Humano no recibe ninguna forma; super_forms=" + h.skills().level("super_forms"));

        // Completo: el siguiente clic NO se gasta.
        helper.assertTrue(!WishPotentialPayload.apply(h), "Con el tope alcanzado no concede nada (el deseo no se gasta)");

        // Otra raza: ademas de Ki Control, recibe SU forma.
        ServerPlayer nam = player(helper, Race.NAMEKIAN);
        PlayerStatsAttachment n = PlayerStatsAttachment.get(nam);
        helper.assertTrue(!SuperForms.unlocked(nam, orange), "Antes no tiene Naranja");
        helper.assertTrue(WishPotentialPayload.apply(n), "Se concede al Namekiano");
        helper.assertTrue(n.skills().level("ki_control") == step,
                "Ki Control sube " + step + " niveles");
        helper.assertTrue(SuperForms.unlocked(nam, orange), "Y Naranja desbloqueada");

        // Completo: el siguiente clic no se gasta.
        for (int i = 0; i < max; i++) WishPotentialPayload.apply(n);
        helper.assertTrue(!WishPotentialPayload.apply(n), "Completo: no se gasta");
        helper.succeed();
    }

    // ==================================================================
    // Despertar estando derribado
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void awakeningWhileDownedStandsThePlayerUp(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setBody(0);
        att.flags().setDowned(true);
        // downedUntil is set 100 ticks ahead so the downed state does not end on its own before
        // the awakening is checked.
        att.flags().setDownedUntil(sp.level().getGameTime() + 100);

        int prev = withCooldown(0);
        try {
            // La muerte del aliado ocurre MIENTRAS el protagonista esta en el suelo.
            RageResult r = fire(sp, RageTrigger.ALLY_DIES_WHILE_DOWNED, "muere-con-el-en-el-suelo");
            // Only an AWAKENING stands the player up. progressWhileDownedDoesNotStandUp shows a
            // PROGRESS result leaves them downed.
            helper.assertTrue(r == RageResult.AWAKENING, "Despierta SSJ1; r=" + r);
            helper.assertTrue(!att.flags().isDowned(), "Ya no está derribado");
            helper.assertTrue(att.getBody() > 0, "Y tiene body para seguir vivo; body=" + att.getBody());
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void progressWhileDownedDoesNotStandUp(GameTestHelper helper) {
        // Un hecho que solo suma no lo pone de pie.
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        int prev = withCooldown(0);
        try {
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DEATH, "a") == RageResult.AWAKENING,
                    "SSJ1 por la primera muerte");
            // Downed is set after SSJ1 already exists, so the next ally death can only add mastery
            // and return PROGRESS.
            att.setBody(0);
            att.flags().setDowned(true);
            RageResult r = fire(sp, RageTrigger.ALLY_DEATH, "b");
            helper.assertTrue(r == RageResult.PROGRESS, "Suma maestría a SSJ1; r=" + r);
            helper.assertTrue(att.flags().isDowned(), "Pero sigue derribado");
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    // ==================================================================
    // Eventos menores
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void minorEventsShareAShortCooldown(GameTestHelper helper) {
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The ally window is left wide on purpose. If a pet or downed-ally event spent it, the
        // check that the ally cooldown stays untouched would see a tick other than -1.
        int prevAlly = withCooldown(36000); // el de los aliados queda amplio: es OTRA ventana
        int prevMinor = ServerConfig.RAGE_MINOR_EVENT_COOLDOWN.get();
        ServerConfig.RAGE_MINOR_EVENT_COOLDOWN.set(6000);
        try {
            // Con el enfriamiento menor, solo la primera cuenta.
            helper.assertTrue(fire(sp, RageTrigger.PET_DEATH, "p1") == RageResult.AWAKENING,
                    "SSJ1 por la primera mascota");
            float m = forms(sp).getFormMastery(SSJ1);

            helper.assertTrue(fire(sp, RageTrigger.PET_DEATH, "p2") == RageResult.RECORDED,
                    "Otra mascota enseguida: solo anotada");

            // Un aliado derribado comparte la ventana corta de las mascotas.
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DOWNED, "d1") == RageResult.RECORDED,
                    "Un aliado derribado enseguida: tampoco");

            helper.assertTrue(forms(sp).getFormMastery(SSJ1) == m, "Sin maestría extra");
            helper.assertTrue(att.flags().getRageAllyEventTick() == -1L,
                    "El enfriamiento de aliados sigue intacto");

            // Pasada la ventana, el hecho suma normal.
            att.flags().setRageMinorEventTick(sp.level().getGameTime() - 6001L);
            helper.assertTrue(fire(sp, RageTrigger.ALLY_DOWNED, "d2") == RageResult.PROGRESS,
                    "Con el enfriamiento cumplido suma");

            // Con 0 no hay enfriamiento.
            ServerConfig.RAGE_MINOR_EVENT_COOLDOWN.set(0);
            helper.assertTrue(fire(sp, RageTrigger.PET_DEATH, "p3") == RageResult.PROGRESS,
                    "Con 0 no hay enfriamiento");
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prevAlly);
            ServerConfig.RAGE_MINOR_EVENT_COOLDOWN.set(prevMinor);
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void petKilledByTheEnvironmentIsNotAnEvent(GameTestHelper helper) throws ReflectiveOperationException {
        // Una mascota que muere por el entorno no cuenta; si la mata un enemigo, si.
        MinecraftServer server = helper.getLevel().getServer();
        ServerPlayer owner = player(helper, Race.SAIYAN);
        ServerPlayer foe = player(helper, Race.SAIYAN);

        BlockPos at = helper.absolutePos(new BlockPos(1, 2, 1));
        owner.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);

        Wolf wolf = EntityType.WOLF.create(helper.getLevel());
        wolf.moveTo(at.getX() + 1.5, at.getY(), at.getZ() + 0.5);
        // Taming makes the owner the one who is rewarded. The foe is only the damage source and
        // needs no place in the player map.
        wolf.tame(owner);

        Map<UUID, ServerPlayer> map = byUuid(server);
        int prevRadius = ServerConfig.PERMADEATH_WITNESS_RADIUS.get();
        int prevMinor = ServerConfig.RAGE_MINOR_EVENT_COOLDOWN.get();
        try {
            map.put(owner.getUUID(), owner);
            ServerConfig.PERMADEATH_WITNESS_RADIUS.set(24);
            ServerConfig.RAGE_MINOR_EVENT_COOLDOWN.set(0);

            // Muerta por la lava: sin enemigo no hay hecho.
            ZenkaiGameTestHelpers.invokeHandler(
                    () -> RageListeners.onDeath(new LivingDeathEvent(wolf, wolf.damageSources().lava())));
            helper.assertTrue(!SuperForms.unlocked(owner, SSJ1), "La lava no despierta nada");

            // Muerta por un enemigo: despierta SSJ1.
            ZenkaiGameTestHelpers.invokeHandler(
                    () -> RageListeners.onDeath(new LivingDeathEvent(wolf, wolf.damageSources().playerAttack(foe))));
            helper.assertTrue(SuperForms.unlocked(owner, SSJ1), "Un enemigo que la mata s\u00ed despierta SSJ1");
        } finally {
            ServerConfig.PERMADEATH_WITNESS_RADIUS.set(prevRadius);
            ServerConfig.RAGE_MINOR_EVENT_COOLDOWN.set(prevMinor);
            map.remove(owner.getUUID());
        }
        helper.succeed();
    }

    // ==================================================================
    // Rosé Evolution
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void criticalSurvivalAwakensRoseEvolution(GameTestHelper helper) {
        // Igual que Blue: Rosé Evolution despierta por supervivencia critica
        // con Rosé >= 50 %.
        ServerPlayer sp = player(helper, Race.SAIYAN);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        ResourceLocation god = ResourceLocation.parse("zenkai:ssj_god");
        ResourceLocation rose = ResourceLocation.parse("zenkai:ssj_rose");
        ResourceLocation evo = ResourceLocation.parse("zenkai:ssj_rose_evolution");

        att.setDivine(true);
        att.setAttribute(ZenkaiAttributes.MIND, 1000);
        att.skills().grantAdmin("super_forms", SuperForms.maxLevel(Race.SAIYAN));

        // Ki divino, luego God y Rosé en el arbol.
        SkillTree.Via v = SkillTree.Via.EVENT;
        ZenkaiGameTestHelpers.invokeHandler(
                () -> SkillTree.grant(sp, SkillTreeMigration.NODE_GOD_KI, 1, SkillTree.Via.MASTER_TRIAL));
        ZenkaiGameTestHelpers.invokeHandler(() -> SkillTree.grant(sp, god, 1, v));
        ZenkaiGameTestHelpers.invokeHandler(() -> SkillTree.grant(sp, rose, 1, v));
        helper.assertTrue(SuperForms.unlocked(sp, rose) && !SuperForms.unlocked(sp, evo),
                "Parte con Rosé y sin Evolution");

        int prev = withCooldown(0);
        try {
            // Same margin as for Blue: just above 50 so float rounding cannot drop below the
            // threshold.
            addMastery(sp, rose, 50.01);
            RageResult[] r = new RageResult[1];
            ZenkaiGameTestHelpers.invokeHandler(
                    () -> r[0] = fire(sp, RageTrigger.CRITICAL_SURVIVAL, "limite"));

            helper.assertTrue(SuperForms.unlocked(sp, evo),
                    "Romper el límite con Rosé >= 50 % despierta Rosé Evolution; r=" + r[0]);
            helper.assertTrue(forms(sp).getFormId().equals(evo),
                    "Y se transforma; forma=" + forms(sp).getFormId());
        } finally {
            ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.set(prev);
        }
        helper.succeed();
    }

    // ==================================================================
    // Legendarios para todas las razas
    // ==================================================================

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void legendariesOfEveryRaceHaveProgressEntries(GameTestHelper helper) {
        // Cada raza con Legendario necesita una entrada de furia que sume
        // maestr\u00eda y nunca despierte: la forma se posee por el deseo.
        Object[][] expected = {
                {Race.HUMAN, "human_legendary"},
                {Race.NAMEKIAN, "namek_legendary"},
                {Race.ARCOSIAN, "arcosian_legendary"},
                {Race.MAJIN, "majin_legendary"},
        };
        for (Object[] e : expected) {
            // Form ids are built in the zenkai namespace from the short names in the table above.
            ResourceLocation form = ResourceLocation.parse("zenkai:" + e[1]);
            RageAwakening entry = RageAwakeningManager.forRace((Race) e[0]).stream()
                    .filter(a -> a.form().equals(form)).findFirst().orElse(null);
            // assertTrue throws on a false result, so a missing entry stops the test before
            // entry.awakens() is reached.
            helper.assertTrue(entry != null, "Hay entrada de furia para " + e[1]);
            helper.assertTrue(!entry.awakens(),
                    e[1] + " solo suma maestr\u00eda (se posee por el deseo)");
        }
        helper.succeed();
    }
}
