/*
 * Game tests for physical techniques that go through the same server packet handlers a client
 * would trigger, using a payload context built for the player by fakeCtx. Lessons are bought from
 * masters with TP through MasterPurchasePacket. Techniques are fired through
 * PhysicalCombatServer.FirePacket, and the tests read the result back with isReady: a technique
 * that is still ready after a fire counts as refused. The client-side tests put a fresh
 * PlayerStatsAttachment on the dev player and afterwards restore the saved one, its position and
 * the action state, because that player is shared across tests.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.action.ActionStateClient;
import com.beltatix.zenkai.client.combat.StunClientState;
import com.beltatix.zenkai.client.fly.FlightMovement;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.action.ActionState;
import com.beltatix.zenkai.feature.action.ActionStateServer;
import com.beltatix.zenkai.feature.action.ActionType;
import com.beltatix.zenkai.feature.master.MasterPurchasePacket;
import com.beltatix.zenkai.feature.master.MasterService;
import com.beltatix.zenkai.feature.master.MasterServices;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Las técnicas físicas: quién las enseña, el arma que piden y el estado ocupado mientras dura el movimiento. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PhysicalTechniqueGameTests {

    private PhysicalTechniqueGameTests() {}

    /**
     * These are the masters searched for lessons. A technique taught only by a master missing from
     * this list fails the test as untaught.
     */
    private static final String[] MASTERS = {"kami", "korin", "kaio", "toribot"};

    /** Cada técnica física que no es innata tiene la lección de un maestro, que la enseña por su TP. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void everyLearnablePhysicalTechniqueHasALesson(GameTestHelper helper) {
        // A single player and context are reused for every technique, so TP is reset at the end of
        // each pass.
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        for (PhysicalTechnique t : PhysicalTechnique.values()) {
            // Techniques tied to an innate race are skipped; only the remaining ones must be
            // teachable.
            if (!t.innateRace().isEmpty()) continue;
            // Lesson ids are lesson: plus the lowercased enum name. For example, DASH_PUNCH gives
            // lesson:dash_punch.
            String id = "lesson:" + t.name().toLowerCase(Locale.ROOT);
            String master = null;
            // Every master's services are scanned without stopping early, so if several masters
            // offer the id, the last one in MASTERS is the one used.
            for (String m : MASTERS)
                for (MasterService s : MasterServices.forMaster(m)) if (s.id().equals(id)) master = m;
            helper.assertTrue(master != null, "Ningún maestro enseña " + t);
            // The player gets 1000 TP before buying. A balance below 1000 afterwards shows the
            // lesson was paid for in TP rather than given free.
            att.addTP(1000);
            MasterPurchasePacket.handle(new MasterPurchasePacket(master, id), ctx);
            helper.assertTrue(att.techniques().isUnlocked(t) && att.getTP() < 1000, master + " no enseñó " + t + " por TP");
            // Subtracting the current balance brings TP back to zero, so the next technique again
            // starts from exactly 1000.
            att.addTP(-att.getTP());
        }
        helper.succeed();
    }

    /** Manos vacías son ambas manos; espada es una espada de verdad con una mano libre (o la de ki). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void techniquesNeedTheirWeapon(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // Stats are refilled first, so across the three fires below only the held items change.
        att.refillOnRespawn();
        att.techniques().unlock(PhysicalTechnique.DASH_PUNCH);
        att.techniques().unlock(PhysicalTechnique.CROSS_SLASH);
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        // A torch in the off hand means the hands are not both empty. DASH_PUNCH must therefore be
        // refused and stay ready.
        sp.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.TORCH));
        PhysicalCombatServer.FirePacket.handle(new PhysicalCombatServer.FirePacket(PhysicalTechnique.DASH_PUNCH.ordinal()), ctx);
        helper.assertTrue(PhysicalCombatServer.isReady(sp, PhysicalTechnique.DASH_PUNCH), "Golpeó con una antorcha en la otra mano");
        // With a sword in the main hand but the torch still in the off hand, CROSS_SLASH must
        // still be refused.
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        PhysicalCombatServer.FirePacket.handle(new PhysicalCombatServer.FirePacket(PhysicalTechnique.CROSS_SLASH.ordinal()), ctx);
        helper.assertTrue(PhysicalCombatServer.isReady(sp, PhysicalTechnique.CROSS_SLASH), "Espada y antorcha no es empuñar la espada");
        // Emptying the off hand leaves a lone diamond sword, so this fire must go through and
        // isReady turns false.
        sp.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        PhysicalCombatServer.FirePacket.handle(new PhysicalCombatServer.FirePacket(PhysicalTechnique.CROSS_SLASH.ordinal()), ctx);
        helper.assertFalse(PhysicalCombatServer.isReady(sp, PhysicalTechnique.CROSS_SLASH), "Con la espada de diamante no cortó");
        helper.succeed();
    }

    /**
     * Lanzar una técnica deja al jugador ocupado con ella en su cliente: un EVADE lo ancla, un DIVE en vuelo conserva su
     * empujón; pasado el movimiento vuelve a reposo y el freno del vuelo manda otra vez.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aTechniqueKeepsThePlayerBusyWhileItPlays(GameTestHelper helper) {
        // The client's LocalPlayer is used because the assertions read client state
        // (ActionStateClient, StunClientState, velocity) right after the server handler runs.
        LocalPlayer p = Minecraft.getInstance().player;
        ServerPlayer sp = ZenkaiGameTestHelpers.dev(helper);
        // The original stats are saved so that restore can put them back and resync them.
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        Vec3 at = sp.position();
        // restore undoes everything the test touches: position, stats attachment (resynced to the
        // client), server action state and client velocity. It runs if the first phase throws, and
        // otherwise in the finally block of the delayed phase.
        Runnable restore = () -> {
            sp.teleportTo(sp.serverLevel(), at.x, at.y, at.z, sp.getYRot(), sp.getXRot());
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
            ActionStateServer.set(sp, ActionState.NONE);
            p.setDeltaMovement(Vec3.ZERO);
        };
        try {
            // A fresh Saiyan attachment with DIVE and EVADE unlocked is used, so the unlocks never
            // land in the saved one.
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.SAIYAN);
            att.setRaceChosen(true);
            att.refillOnRespawn();
            att.techniques().unlock(PhysicalTechnique.DIVE);
            att.techniques().unlock(PhysicalTechnique.EVADE);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            PhysicalCombatServer.FirePacket.handle(new PhysicalCombatServer.FirePacket(PhysicalTechnique.DIVE.ordinal()), ctx);
            ActionState st = ActionStateClient.local();
            helper.assertTrue(st.type() == ActionType.PHYSICAL && st.physBusy() && st.payload() == PhysicalTechnique.DIVE.ordinal(),
                    "El cliente no sabe del DIVE: " + st);
            // A forward push of 1.4 on z is applied. While DIVE is active the flight tick must
            // leave it exactly at 1.4; after the move ends, the same tick must reduce it.
            p.setDeltaMovement(0, 0, 1.4);
            FlightMovement.tick(p, true);
            helper.assertTrue(p.getDeltaMovement().z == 1.4, "El freno del vuelo se comió el DIVE: " + p.getDeltaMovement());
            // EVADE fired right after DIVE must root the player on the client.
            PhysicalCombatServer.FirePacket.handle(new PhysicalCombatServer.FirePacket(PhysicalTechnique.EVADE.ordinal()), ctx);
            helper.assertTrue(StunClientState.localRooted(), "El EVADE no ancla al jugador");
        } catch (RuntimeException e) {
            restore.run();
            throw e;
        }
        // Waiting BUSY_TICKS + 1 lands one tick past the busy window, by which point both the
        // action state and the root must have cleared.
        helper.runAfterDelay(PhysicalCombatServer.BUSY_TICKS + 1, () -> {
            try {
                helper.assertTrue(ActionStateClient.local().isNone() && !StunClientState.localRooted(),
                        "Acabado el movimiento sigue ocupado: " + ActionStateClient.local());
                p.setDeltaMovement(0, 0, 1.4);
                FlightMovement.tick(p, true);
                helper.assertTrue(p.getDeltaMovement().z < 1.4, "Sin técnica el vuelo no frena");
            } finally {
                restore.run();
            }
            // succeed is called only inside the delayed task, after restore has run.
            helper.succeed();
        });
    }

    /** Un corte de espada lo dibuja el cliente de quien lo ve: SwordFx, en la cola de efectos de ki tras las partículas. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aSwordTechniqueDrawsItsSlash(GameTestHelper helper) {
        // This test uses the dev player and the real client renderer, and reads the outcome from
        // the renderer's drawn() log.
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = ZenkaiGameTestHelpers.dev(helper);
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        try {
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.SAIYAN);
            att.setRaceChosen(true);
            att.refillOnRespawn();
            att.techniques().unlock(PhysicalTechnique.CROSS_SLASH);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            // CROSS_SLASH needs a lone sword, so the main hand gets a diamond sword before the
            // fire.
            sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
            PhysicalCombatServer.FirePacket.handle(new PhysicalCombatServer.FirePacket(PhysicalTechnique.CROSS_SLASH.ordinal()),
                    ZenkaiGameTestHelpers.fakeCtx(sp));
            // The camera is switched to third-person back view for the rendered frame; first
            // person is set back in finally.
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // One frame is rendered with DeltaTracker.ZERO. The check then looks in drawn() for a
            // line from the after_particles stage by KiVfxFrameQueue that mentions SwordFx.
            mc.gameRenderer.render(DeltaTracker.ZERO, true);
            helper.assertTrue(mc.gameRenderer.drawn().stream().anyMatch(line -> line.startsWith("stage after_particles by KiVfxFrameQueue: ") && line.contains("SwordFx: ")),
                    "No se dibuja el corte: " + mc.gameRenderer.drawn());
        } finally {
            // Camera, held item, stats, client sync and action state are put back whether the
            // check passes or fails.
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            sp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
            ActionStateServer.set(sp, ActionState.NONE);
        }
        helper.succeed();
    }
}
