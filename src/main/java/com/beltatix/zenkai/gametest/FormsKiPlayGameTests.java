/*
 * Game tests for the per-tick player logic and the client key handling around forms, ki and
 * techniques. Some tests run the server player's tick directly with doTick and read the stats and
 * form attachments. Others use the server player that belongs to the local client. They install
 * fresh attachments, sync them, and press key bindings through clientTick, putting the originals
 * back in finally. Global state is undone after each test: bus listeners, FormDef raw definitions,
 * held keys and combat mode.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.clientTick;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.fakeCtx;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.api.event.CriticalSurvivalEvent;
import com.beltatix.zenkai.client.aura.AuraClientState;
import com.beltatix.zenkai.client.CombatModeClientState;
import com.beltatix.zenkai.client.KiChargeClientState;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.KaiokenTier;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillTogglePacket;
import com.beltatix.zenkai.feature.skilltree.SkillTree;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Formas, ki y técnicas en juego: el tick del jugador, la tecla de transformar, Kaioken, el Ki Divino y la tecla de cargar. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FormsKiPlayGameTests {

    private FormsKiPlayGameTests() {}

    private static PlayerFormAttachment form(ServerPlayer sp) {
        return sp.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
    }

    /**
     * Like raceChosenPlayer, but with the race forced to Arcosian in the stats attachment.
     */
    private static ServerPlayer arcosian(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment.get(sp).setRace(Race.ARCOSIAN);
        return sp;
    }

    /** Con la vida bajo el 20 % y luego sobre el 60 %, el tick del jugador dispara la Supervivencia Crítica. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void playerTickDetectsCriticalSurvival(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        List<CriticalSurvivalEvent> seen = new ArrayList<>();
        // The listener keeps only events for this player, because the bus is global and other
        // players on the server can post the same event.
        Consumer<CriticalSurvivalEvent> l = e -> { if (e.survivor() == sp) seen.add(e); };
        NeoForge.EVENT_BUS.addListener(CriticalSurvivalEvent.class, l);
        try {
            // Body is set to a tenth of its maximum but never below 1. For example, a maximum of
            // 200 gives 20, which is 10 % and under the 20 % threshold. A maximum of 5 gives 1, so
            // the player is not left at zero.
            att.setBody(Math.max(1, att.getBodyMax() / 10));
            sp.doTick();
            // One tick under the threshold is expected only to arm the detection, not post the
            // event.
            helper.assertTrue(seen.isEmpty(), "Bajo el umbral solo se arma");
            // A full refill puts health above 60 %, and the next tick should fire exactly once.
            att.setBody(att.getBodyMax());
            sp.doTick();
            helper.assertTrue(seen.size() == 1, "Al recuperarse se dispara: " + seen.size());
        } finally {
            NeoForge.EVENT_BUS.unregister(l);
        }
        helper.succeed();
    }

    /** Agotado el reloj de tensión, el tick del jugador devuelve la Legendaria Arcosiana a la base y vacía el ki. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void playerTickCollapsesTheLegendaryForm(GameTestHelper helper) {
        ServerPlayer sp = arcosian(helper);
        PlayerFormAttachment form = form(sp);
        form.setFormId(FormIds.ARCOSIAN_LEGENDARY);
        // The tension values are set so the clock is already spent by the first tick, as this test
        // expects.
        form.setTension(1L, 100L);
        sp.doTick();
        helper.assertTrue(FormIds.BASE.equals(form.getFormId()) && PlayerStatsAttachment.get(sp).getEnergy() == 0
                && form.getLegendCooldownUntil() > 0, "Colapsa a la base: " + form.getFormId());
        helper.succeed();
    }

    /** Sin la skill de poder arcosiano, el tick del jugador borra los PP guardados. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void playerTickWipesArcosianPpWithoutTheSkill(GameTestHelper helper) {
        ServerPlayer sp = arcosian(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The player has 10 PP but lacks the Arcosian power skill, so one tick should bring the PP
        // to 0.
        att.setArcosianPp(10);
        sp.doTick();
        helper.assertTrue(att.getArcosianPp() == 0, "PP borrados: " + att.getArcosianPp());
        helper.succeed();
    }

    /** La carga de Ego se va gastando en el tick del jugador. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void playerTickDecaysUltraEgoCharge(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The charge starts at 50. The only check is that it drops, not by how much.
        att.setUeCharge(50);
        sp.doTick();
        helper.assertTrue(att.getUeCharge() < 50, "La carga baja: " + att.getUeCharge());
        helper.succeed();
    }

    /** Una forma con ki_drain gasta ese ki cada segundo que se lleva; en la base no se gasta. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void wornFormDrainsKi(GameTestHelper helper) {
        // FormDef definitions are global, so the raw map is copied here and written back in
        // finally for the tests that follow.
        Map<ResourceLocation, String> before = new HashMap<>(FormDef.raw());
        try {
            Map<ResourceLocation, String> raw = new HashMap<>(before);
            // The SSJ1 definition is replaced with one that drains 5 ki.
            raw.put(FormIds.SSJ1, "{\"races\": [\"saiyan\"], \"super_form\": true, \"ki_drain\": 5}");
            FormDef.replaceAllFromRaw(raw);
            ServerPlayer sp = raceChosenPlayer(helper);
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            att.setRace(Race.SAIYAN);
            // The energy is refilled so the baseline `full` is the maximum before any ticks run.
            att.refillOnRespawn();
            int full = att.getEnergy();
            // Twenty ticks is one second at 20 ticks per second. In the base form the energy must
            // stay at `full`.
            for (int i = 0; i < 20; i++) sp.doTick();
            helper.assertTrue(att.getEnergy() == full, "En la base no gasta: " + att.getEnergy());
            form(sp).setFormId(FormIds.SSJ1);
            for (int i = 0; i < 20; i++) sp.doTick();
            // After one second in SSJ1, one drain of 5 should leave exactly full − 5. For example,
            // 100 becomes 95.
            helper.assertTrue(att.getEnergy() == full - 5, "SSJ1 gasta 5 por segundo: " + full + " -> " + att.getEnergy());
        } finally {
            FormDef.replaceAllFromRaw(before);
        }
        helper.succeed();
    }

    /** En la última forma que puede llevar, sostener la tecla de transformar lo devuelve a la base. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void transformKeyWithoutNextFormReturnsToBase(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        // The client player's server counterpart is used so that key presses on the client reach
        // this same player.
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        // The original attachments are kept so that finally can put them back and sync them.
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        PlayerFormAttachment oldForm = form(sp);
        try {
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.SAIYAN);
            att.setRaceChosen(true);
            // With super_forms at level 2 and SSJ1 worn, SSJ1 is the last form this player can
            // take.
            att.skills().grantAdmin("super_forms", 2);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            PlayerFormAttachment forms = new PlayerFormAttachment();
            forms.setFormId(FormIds.SSJ1);
            sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), forms);
            // The sync pushes the new attachments to the client, whose key handling decides the
            // hold target.
            PlayerLifeCycle.sync(sp);
            mc.setScreen(null);

            // The transform key is held through setDown, and clientTick(null) then runs a tick
            // with that held state.
            KeyBindings.TRANSFORM.setDown(true);
            clientTick(null);
            // With no further form from SSJ1, holding the key is expected to aim at BASE.
            helper.assertTrue(FormIds.BASE.equals(forms.getHoldTargetForm()), "Apunta a la base: " + forms.getHoldTargetForm());
            // The server tick is what applies the hold target, returning the player to base and
            // ending the transformation.
            sp.doTick();
            helper.assertTrue(FormIds.BASE.equals(forms.getFormId()) && !forms.isTransforming(), "Vuelve a la base");
            // The key is released and pressed again so that a new hold starts from base, which
            // should aim at SSJ1 again.
            KeyBindings.TRANSFORM.setDown(false);
            clientTick(null);
            KeyBindings.TRANSFORM.setDown(true);
            clientTick(null);
            helper.assertTrue(FormIds.SSJ1.equals(forms.getHoldTargetForm()), "Desde la base vuelve a apuntar a SSJ1");
        } finally {
            // The key is released and ticked here so that no held transform key carries over into
            // later tests.
            KeyBindings.TRANSFORM.setDown(false);
            clientTick(null);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), oldForm);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }

    /** Hacerse divino por /zenkai debug divine da el Ki Divino; quitarlo no lo da a quien no lo era. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void becomingDivineGrantsGodKi(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        var commands = sp.server.getCommands();
        // The debug command is run from a source with permission level 2.
        var source = sp.createCommandSourceStack().withPermission(2);
        // The player is first made not divine, so the later check shows God Ki comes from becoming
        // divine.
        commands.performPrefixedCommand(source, "zenkai debug divine @s false");
        helper.assertTrue(!SkillTree.hasGodKi(sp), "Sin ser divino no hay Ki Divino");
        commands.performPrefixedCommand(source, "zenkai debug divine @s true");
        helper.assertTrue(SkillTree.hasGodKi(sp), "Divino: Ki Divino");
        helper.succeed();
    }

    /** Un divino que entra al mundo recibe el Ki Divino que le falte. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void divinePlayerGetsGodKiAtJoin(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment.get(sp).setDivine(true);
        // The logged-in event is posted directly so the join handlers run for this player.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
        helper.assertTrue(SkillTree.hasGodKi(sp), "Al entrar recibe el Ki Divino");
        helper.succeed();
    }

    /** La skill kaioken encendida pone el grado de su nivel (nivel 2 = x3) y llega al cliente; apagada, OFF. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void kaiokenToggleSetsTheTier(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        PlayerFormAttachment oldForm = form(sp);
        try {
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.HUMAN);
            att.setRaceChosen(true);
            att.refillOnRespawn();
            // Kaioken level 2 is expected to map to the X3 tier.
            att.skills().grantAdmin("kaioken", 2);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), new PlayerFormAttachment());
            // The toggle goes through the packet handler with a fake context, and the next server
            // tick applies the tier.
            SkillTogglePacket.handle(new SkillTogglePacket("kaioken"), fakeCtx(sp));
            sp.doTick();
            helper.assertTrue(form(sp).getKaioken() == KaiokenTier.X3, "Encendida: x3, " + form(sp).getKaioken());
            // The client player's form attachment is read to confirm that the server tier was
            // synced to the client.
            helper.assertTrue(mc.player.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getKaioken() == KaiokenTier.X3,
                    "El cliente ve el grado");
            SkillTogglePacket.handle(new SkillTogglePacket("kaioken"), fakeCtx(sp));
            sp.doTick();
            helper.assertTrue(form(sp).getKaioken() == KaiokenTier.OFF, "Apagada: OFF");
        } finally {
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            sp.setData(ZenkaiDataAttachments.PLAYER_FORM.get(), oldForm);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }

    /** Dev en combate con Dev como jugador real: prepara las técnicas y devuelve cómo restaurar. */
    private static Runnable combatDev(ServerPlayer sp, PlayerStatsAttachment att) {
        Minecraft mc = Minecraft.getInstance();
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        att.refillOnRespawn();
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        PlayerLifeCycle.sync(sp);
        mc.setScreen(null);
        // A single clientTick with this binding toggles combat mode, which is why the restore
        // presses it only while the mode is active.
        clientTick(KeyBindings.COMBAT_MODE);
        return () -> {
            KeyBindings.CHARGE.setDown(false);
            clientTick(null);
            // Pressing the toggle while the mode is off would turn it back on, so the state is
            // checked first.
            if (CombatModeClientState.isActive()) clientTick(KeyBindings.COMBAT_MODE);
            CombatModeClientState.select(0);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
        };
    }

    /** La tecla de posición elige la 2; mantener la de cargar carga su técnica (servidor y cliente) y soltarla la lanza. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void chargeKeyChargesAndFiresTheSelectedPosition(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.techniques().unlock(KiTechniqueType.BLAST);
        att.techniques().unlock(KiTechniqueType.BEAM);
        Runnable restore = combatDev(sp, att);
        try {
            helper.assertTrue(CombatModeServerState.isActive(sp.getUUID()), "En modo combate");
            // The second technique key selects index 1, because positions are zero-based and index
            // 1 is position 2.
            clientTick(KeyBindings.TECHNIQUES[1]);
            helper.assertTrue(CombatModeClientState.selected() == 1, "La tecla 2 elige la posición 2");
            // The ki level before charging is kept to check later that firing spent some.
            int ki = att.getEnergy();
            KeyBindings.CHARGE.setDown(true);
            clientTick(null);
            KiChargeClientState.Charge c = KiChargeClientState.of(mc.player);
            helper.assertTrue(att.isChargingKi() && c != null && c.type() == KiTechniqueType.BEAM,
                    "Carga el haz en servidor y cliente: " + c);
            helper.assertTrue(AuraClientState.isAuraActive(mc.player), "El cliente ve la carga: aura encendida");
            // Twenty server ticks of charging run before the key is released.
            for (int i = 0; i < 20; i++) sp.doTick();
            KeyBindings.CHARGE.setDown(false);
            clientTick(null);
            // Shots are searched within 8 blocks of the player and kept only if owned by this
            // player.
            List<KiProjectileEntity> shots = sp.serverLevel().getEntitiesOfClass(KiProjectileEntity.class,
                    sp.getBoundingBox().inflate(8), k -> k.getOwner() == sp);
            helper.assertTrue(shots.size() == 1 && shots.get(0).techniqueType() == KiTechniqueType.BEAM,
                    "Soltar lanza el haz: " + shots.size());
            helper.assertTrue(!att.isChargingKi() && KiChargeClientState.of(mc.player) == null && att.getEnergy() < ki
                            && !AuraClientState.isAuraActive(mc.player),
                    "Acaba la carga y gasta ki");
            // The projectiles are discarded so they do not remain in the level for later tests.
            shots.forEach(KiProjectileEntity::discard);
        } finally {
            restore.run();
        }
        helper.succeed();
    }

    /** Sin técnica de ki en la posición, la tecla de cargar lanza la física que le toca; fuera del modo combate, nada. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void chargeKeyFiresThePhysicalTechniqueOfAnEmptyPosition(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        // Only physical techniques are unlocked, so no position holds a ki technique.
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.techniques().unlock(PhysicalTechnique.HEAVY_BLOW);
        att.techniques().unlock(PhysicalTechnique.KIAI);
        Runnable restore = combatDev(sp, att);
        try {
            // combatDev already turned combat mode on, so this press turns it off. The charge
            // press after it should leave KIAI ready.
            clientTick(KeyBindings.COMBAT_MODE);
            clientTick(KeyBindings.CHARGE);
            helper.assertTrue(PhysicalCombatServer.isReady(sp, PhysicalTechnique.KIAI), "Fuera del modo combate no sale");
            // Combat mode goes back on and position 1 (index 0) is selected. Its charge press is
            // expected to use KIAI and spend stamina.
            clientTick(KeyBindings.COMBAT_MODE);
            clientTick(KeyBindings.TECHNIQUES[0]);
            int stamina = att.getStamina();
            clientTick(KeyBindings.CHARGE);
            helper.assertTrue(!PhysicalCombatServer.isReady(sp, PhysicalTechnique.KIAI) && att.getStamina() < stamina,
                    "La posición 1 vacía lanza el kiai (el golpe pesado tiene su tecla)");
        } finally {
            restore.run();
        }
        helper.succeed();
    }
}
