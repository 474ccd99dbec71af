/*
 * Game tests for the energy generator block and its menu, the God Ki trial and ritual reached
 * through /zenkai tree, and the buying of named skills. Helpers place and open the generator at a
 * fixed spot in the test structure and find coal among the menu slots. They also create a server
 * player whose system messages go into a list, and find the trial shadow by its tag near the
 * player. Command tests run with permission level 2.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.menu.EnergyGeneratorMenu;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.blockentity.EnergyGeneratorBlockEntity;
import com.beltatix.zenkai.content.blockentity.ScouterBenchBlockEntity;
import com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.master.MasterPurchasePacket;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillBuyPacket;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skilltree.GodKi;
import com.beltatix.zenkai.feature.skilltree.SkillTree;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;
import com.beltatix.zenkai.feature.teleport.InstantTransmissionPacket;
import com.beltatix.zenkai.registry.ModBlocks;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El generador de energía, la prueba y el ritual del God Ki por /zenkai tree, y las skills que el código nombra. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class GeneratorGodKiGameTests {

    private GeneratorGodKiGameTests() {}

    /** El jugador abre el generador y le pasa carbón; arde y sus FE llegan al banco de al lado. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void generatorBurnsCoalAndFeedsTheBench(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        EnergyGeneratorMenu menu = openGenerator(helper, sp);
        // The bench goes at (2, 1, 1), next to the generator that openGenerator places at (1, 1,
        // 1).
        BlockPos benchPos = helper.absolutePos(new BlockPos(2, 1, 1));
        // In Minecraft's setBlock, flag 3 both updates neighbours and sends the change to clients.
        helper.getLevel().setBlock(benchPos, ModBlocks.SCOUTER_BENCH.get().defaultBlockState(), 3);
        sp.getInventory().add(new ItemStack(Items.COAL, 2));
        // A quick move from the player's coal slot is expected to fill slot 0, the fuel slot.
        menu.quickMoveStack(sp, coalSlot(menu));
        helper.assertTrue(menu.slots.get(0).getItem().is(Items.COAL), "El carbón no entró en la ranura");

        helper.runAfterDelay(20, () -> {
            // Two coal went in. One left after 20 ticks means one piece was burned and the other
            // is still waiting.
            helper.assertTrue(menu.slots.get(0).getItem().getCount() == 1, "No quemó una pieza de carbón");
            helper.assertTrue(menu.burnLeft() > 0, "El carbón no está ardiendo");
            ScouterBenchBlockEntity bench = (ScouterBenchBlockEntity) helper.getLevel().getBlockEntity(benchPos);
            // 40 FE por tick: en 20 ticks llegan al menos 10 de ellos al banco.
            helper.assertTrue(bench.spendEnergy(400), "El banco no recibió los FE del generador");
            // The generator's stored energy should be 0, which means everything it made was passed
            // to the bench.
            helper.assertTrue(menu.energy() == 0, "El generador se quedó FE que el banco aceptaba: " + menu.energy());
            helper.succeed();
        });
    }

    /** Lo que no está en la tabla de combustibles no entra en la ranura. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void generatorSlotRefusesWhatDoesNotBurn(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        EnergyGeneratorMenu menu = openGenerator(helper, sp);
        sp.getInventory().add(new ItemStack(Items.DIAMOND, 1));
        // The search skips slot 0, the fuel slot. If no diamond is found, slot stays -1.
        int slot = -1;
        for (int i = 1; i < menu.slots.size(); i++) if (menu.slots.get(i).getItem().is(Items.DIAMOND)) slot = i;
        menu.quickMoveStack(sp, slot);
        helper.assertTrue(menu.slots.get(0).getItem().isEmpty(), "Un diamante entró como combustible");
        helper.assertTrue(sp.getInventory().countItem(Items.DIAMOND) == 1, "El diamante dejó el inventario");
        helper.succeed();
    }

    /** /zenkai tree trial saca la sombra de la prueba; vencerla da el God Ki. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void godKiTrialWonGrantsGodKi(GameTestHelper helper) {
        // The chat list collects the text of every system message sent to this player.
        List<String> chat = new ArrayList<>();
        ServerPlayer sp = chattyPlayer(helper, chat);
        sp.server.getCommands().performPrefixedCommand(sp.createCommandSourceStack().withPermission(2), "zenkai tree trial");
        ShadowCloneEntity shadow = trialShadow(helper, sp);
        helper.assertTrue(shadow != null, "No salió la sombra de la prueba: " + chat);
        // Health is set to zero, and the next player tick is expected to count the shadow as
        // defeated and grant God Ki.
        shadow.setHealth(0f);
        sp.doTick();
        helper.assertTrue(SkillTree.hasGodKi(sp), "Vencer la sombra de la prueba no dio el God Ki: " + chat);
        helper.succeed();
    }

    /** Si la sombra de la prueba se va sin ser vencida, la prueba se pierde y se avisa. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void godKiTrialLostIsTold(GameTestHelper helper) {
        List<String> chat = new ArrayList<>();
        ServerPlayer sp = chattyPlayer(helper, chat);
        // startTrial is called directly, and its boolean result shows whether the trial began.
        helper.assertTrue(GodKi.startTrial(sp), "No empezó la prueba");
        // discard removes the shadow without killing it, which is the "left without being beaten"
        // case.
        trialShadow(helper, sp).discard();
        sp.doTick();
        helper.assertTrue(!SkillTree.hasGodKi(sp), "Perder la prueba dio el God Ki");
        // The recorded text is compared with the message key string.
        helper.assertTrue(chat.contains("message.zenkai.god_ki.trial_failed"), "No avisó de la prueba perdida: " + chat);
        helper.succeed();
    }

    /** /zenkai tree ritual dummies pone los muñecos del ritual; /zenkai tree ritual no completa sin ser candidato. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void treeRitualCommands(GameTestHelper helper) {
        List<String> chat = new ArrayList<>();
        ServerPlayer sp = chattyPlayer(helper, chat);
        var source = sp.createCommandSourceStack().withPermission(2);
        sp.server.getCommands().performPrefixedCommand(source, "zenkai tree ritual dummies");
        // Only shadows with the ritual dummy tag within 8 blocks are counted. Their number must
        // match the configured participant count.
        int dummies = helper.getLevel().getEntitiesOfClass(ShadowCloneEntity.class, sp.getBoundingBox().inflate(8),
                e -> e.getTags().contains(GodKi.RITUAL_DUMMY_TAG)).size();
        helper.assertTrue(dummies == ServerConfig.godKiRitualParticipants(), "Muñecos del ritual: " + dummies + "; " + chat);
        sp.server.getCommands().performPrefixedCommand(source, "zenkai tree ritual");
        // The last chat line is expected to be the command's reply that the player is not a
        // candidate.
        helper.assertTrue(chat.get(chat.size() - 1).startsWith("[tree] ritual: no es candidato"), "Sin la cadena mortal completó el ritual: " + chat);
        helper.assertTrue(!SkillTree.hasGodKi(sp), "El ritual dio el God Ki a quien no es candidato");
        helper.succeed();
    }

    /** Con sus definiciones, la Transmisión Instantánea se compra hasta el nivel 2, que lleva junto a otro jugador, y Sentir el Ki abre el fijado. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void namedSkillsAreBought(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        ServerPlayer friend = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // The friend is moved 10 blocks along x. A squared distance under 4 after teleporting
        // means the player landed within 2 blocks.
        friend.setPos(friend.getX() + 10, friend.getY(), friend.getZ());
        // 1000 TP is granted so the purchases below are not blocked by cost.
        PlayerStatsAttachment.get(sp).addTP(1000);
        // The purchase from the "kaio" master gives level 1, which the test expects to be unable
        // to teleport yet.
        MasterPurchasePacket.handle(new MasterPurchasePacket("kaio", "skill:instant_transmission"), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(!InstantTransmissionPacket.teleport(sp, friend.getUUID()), "El nivel 1 ya teletransporta");
        // Buying through SkillBuyPacket raises the skill to level 2, which makes the teleport to
        // the friend succeed.
        SkillBuyPacket.handle(new SkillBuyPacket("instant_transmission"), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(InstantTransmissionPacket.teleport(sp, friend.getUUID()) && sp.distanceToSqr(friend) < 4,
                "Con el nivel 2 no llegó junto al otro jugador");
        helper.assertTrue(SkillEffects.lockOnBlocked(sp), "Fija objetivo sin Sentir el Ki");
        MasterPurchasePacket.handle(new MasterPurchasePacket("kami", "skill:ki_sense"), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(!SkillEffects.lockOnBlocked(sp), "Comprado Sentir el Ki, el fijado sigue bloqueado");
        helper.succeed();
    }

    /**
     * Places the generator at (1, 1, 1) and uses it empty-handed as if clicking the top face at
     * its centre. It asserts that the menu opened and a block entity exists, then returns the
     * player's open menu.
     */
    private static EnergyGeneratorMenu openGenerator(GameTestHelper helper, ServerPlayer sp) {
        BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        helper.getLevel().setBlock(pos, ModBlocks.ENERGY_GENERATOR.get().defaultBlockState(), 3);
        ModBlocks.ENERGY_GENERATOR.get().defaultBlockState().useWithoutItem(helper.getLevel(), sp,
                new BlockHitResult(pos.getCenter(), Direction.UP, pos, false));
        helper.assertTrue(sp.containerMenu instanceof EnergyGeneratorMenu, "El generador no abrió su menú");
        helper.assertTrue(helper.getLevel().getBlockEntity(pos) instanceof EnergyGeneratorBlockEntity, "Sin block entity");
        return (EnergyGeneratorMenu) sp.containerMenu;
    }

    /**
     * Returns the first non-fuel slot holding coal, skipping slot 0. It throws if none is found.
     */
    private static int coalSlot(EnergyGeneratorMenu menu) {
        for (int i = 1; i < menu.slots.size(); i++) if (menu.slots.get(i).getItem().is(Items.COAL)) return i;
        throw new IllegalStateException("Sin carbón en el inventario");
    }

    /** Un jugador del servidor con raza que apunta lo que recibe en el chat. */
    private static ServerPlayer chattyPlayer(GameTestHelper helper, List<String> chat) {
        // The anonymous subclass records each system message's text in `chat` instead of sending
        // it to a client.
        ServerPlayer sp = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(), new GameProfile(UUID.randomUUID(), "trial-test")) {
            @Override public void sendSystemMessage(Component message) { chat.add(message.getString()); }
        };
        // The player is placed at the centre of the structure's origin block before being added to
        // the level.
        BlockPos at = helper.absolutePos(BlockPos.ZERO);
        sp.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        helper.getLevel().addFreshEntity(sp);
        // The race choice goes through the packet handler, so the player has the race state that a
        // real choice would set.
        ChooseRacePacket.handle(new ChooseRacePacket(Race.HUMAN), ZenkaiGameTestHelpers.fakeCtx(sp));
        return sp;
    }

    /**
     * Returns the first shadow with the trial tag within 8 blocks of the player, or null if there
     * is none.
     */
    private static ShadowCloneEntity trialShadow(GameTestHelper helper, ServerPlayer sp) {
        List<ShadowCloneEntity> found = helper.getLevel().getEntitiesOfClass(ShadowCloneEntity.class, sp.getBoundingBox().inflate(8),
                e -> e.getTags().contains(GodKi.TRIAL_TAG));
        return found.isEmpty() ? null : found.get(0);
    }
}
