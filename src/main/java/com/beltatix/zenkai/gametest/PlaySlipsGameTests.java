package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.labelled;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.press;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.client.fx.ExplosionBlastFx;
import com.beltatix.zenkai.client.gui.Favorites;
import com.beltatix.zenkai.client.gui.screens.HeadAppearanceScreen;
import com.beltatix.zenkai.client.gui.widgets.HairTile;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.combat.DashServer;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.rage.LongTransformState;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Fallos vistos jugando: el ki del Quick Step en el HUD, el daño de la explosión, el empujón de las técnicas y las flechas del pelo. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PlaySlipsGameTests {
    private PlaySlipsGameTests() {}

    /** Dev con unas stats nuevas (humano, barras llenas); devuelve cómo volver a las suyas. */
    static Runnable freshDev(ServerPlayer sp, PlayerStatsAttachment att) {
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        att.setRace(Race.HUMAN);
        att.setRaceChosen(true);
        att.refillOnRespawn();
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        return () -> {
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
        };
    }

    /** El ki que gasta un Quick Step llega al cliente: el HUD lo ve al momento. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void quickStepKiReachesTheClient(GameTestHelper helper) {
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        Runnable restore = freshDev(sp, att);
        try {
            att.skills().setLevel("quick_step", 1);
            SkillToggles.set(sp, "quick_step", true);
            CombatModeServerState.update(sp, true);
            helper.assertTrue(DashServer.tryDash(sp, DashServer.DIR_FORWARD), "No hubo Quick Step");
            int seen = PlayerStatsAttachment.get(Minecraft.getInstance().player).getEnergy();
            helper.assertTrue(att.getEnergy() < att.getEnergyMax() && seen == att.getEnergy(),
                    "El cliente ve " + seen + " de ki y el servidor " + att.getEnergy());
        } finally {
            CombatModeServerState.update(sp, false);
            sp.removeEffect(MobEffects.INVISIBILITY);
            sp.setDeltaMovement(Vec3.ZERO);
            sp.hurtMarked = false;
            restore.run();
        }
        helper.succeed();
    }

    /** La explosión de un jugador hace daño de ki: su número, con sentido del ki, sale en el color del ki. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void explosionHurtsWithKiDamage(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        Runnable restore = freshDev(sp, att);
        att.skills().setLevel("ki_sense", 1);
        att.techniques().unlock(KiTechniqueType.EXPLOSION);
        // En la última ranura, cuyo enfriamiento no estorba a los tests que disparan la primera de Dev.
        att.techniques().setSlot(7, att.techniques().slot(0));
        PlayerLifeCycle.sync(sp);
        OgreEntity ogre = ModEntities.RED_OGRE.get().create(helper.getLevel());
        ogre.moveTo(sp.getX() + 2, sp.getY(), sp.getZ(), 0f, 0f);
        helper.getLevel().addFreshEntity(ogre);
        // Un tick para que el cliente vea al ogro.
        helper.runAfterDelay(1, () -> {
            try {
                LongTransformState.consumeInfo(sp.getUUID());
                helper.assertTrue(KiCombatServer.fire(sp, 7, 100), "La explosión no salió");
                mc.gameRenderer.render(DeltaTracker.ZERO, true);
                helper.assertTrue(mc.gameRenderer.drawn().stream().anyMatch(l -> l.startsWith("text \"") && l.endsWith("colour 55e0ff")),
                        "El número de la explosión no es de ki: " + mc.gameRenderer.drawn());
            } finally {
                ogre.discard();
                ExplosionBlastFx.clear();
                restore.run();
            }
            helper.succeed();
        });
    }

    /** Solo la técnica que da un movimiento lo manda al cliente; otra no vuelve a mandar el que quedó en el servidor. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void onlyATechniqueThatMovesMarksTheMotion(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.refillOnRespawn();
        att.techniques().unlock(PhysicalTechnique.KIAI);
        att.techniques().unlock(PhysicalTechnique.DIVE);
        sp.hurtMarked = false;
        helper.assertTrue(PhysicalCombatServer.fire(sp, PhysicalTechnique.KIAI) && !sp.hurtMarked, "El KIAI manda un movimiento");
        helper.assertTrue(PhysicalCombatServer.fire(sp, PhysicalTechnique.DIVE) && sp.hurtMarked, "El DIVE no manda el suyo");
        helper.succeed();
    }

    /** Tras marcar una estrella, las flechas del pelo siguen las losetas como se ven (la fila se ordena al rehacerse). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hairArrowsFollowTheTilesAfterAStar(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        PlayerVisualAttachment draft = new PlayerVisualAttachment();
        draft.setHairStyleId("none");
        mc.setScreen(new HeadAppearanceScreen(null, Race.SAIYAN, draft, false));
        try {
            press(labelled("hair <"));
            helper.assertTrue(draft.getHairStyleId().equals("zenkai_dmz:vegeta"), "La última: " + draft.getHairStyleId());
            for (GuiEventListener w : mc.screen.children())
                if (w instanceof HairTile t && t.visible && t.getMessage().getString().equals("zenkai_dmz:vegeta"))
                    t.mouseClicked(t.getX() + 1, t.getY() + 1, 1);
            press(labelled("hair >"));
            helper.assertTrue(Favorites.is("hair", "zenkai_dmz:vegeta") && draft.getHairStyleId().equals("none"),
                    "Tras vegeta, con estrella y aún la última, no vuelve a la primera: " + draft.getHairStyleId());
        } finally {
            if (Favorites.is("hair", "zenkai_dmz:vegeta")) Favorites.toggle("hair", "zenkai_dmz:vegeta");
            mc.setScreen(null);
        }
        helper.succeed();
    }
}
