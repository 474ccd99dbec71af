package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.labelled;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.press;

import com.beltatix.zenkai.client.gui.screens.TechniqueEditScreen;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.feature.combat.StunState;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.KiTechnique;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.TechniqueEffect;
import com.beltatix.zenkai.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El editor de técnicas: el efecto que se paga obra donde llega la técnica y las filas siguen a la familia. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class TechniqueEditorGameTests {
    private TechniqueEditorGameTests() {}

    /** Dev con unas stats nuevas (humano, barras llenas) que han desbloqueado {@code types}; devuelve cómo volver a las suyas. */
    private static Runnable freshDev(ServerPlayer sp, KiTechniqueType... types) {
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        for (KiTechniqueType t : types) att.techniques().unlock(t);
        Runnable restore = PlaySlipsGameTests.freshDev(sp, att);
        PlayerLifeCycle.sync(sp);
        return restore;
    }

    /** Lo que dice la fila {@code key} del editor abierto. */
    private static String row(String key) {
        for (GuiEventListener w : Minecraft.getInstance().screen.children())
            if (w instanceof AbstractButton b && b.getMessage().getString().startsWith("screen.zenkai.technique." + key + ": "))
                return b.getMessage().getString().substring(("screen.zenkai.technique." + key + ": ").length());
        throw new IllegalStateException("Sin la fila " + key);
    }

    /** Una explosión aturdidora deja quieto al ogro que empuja, como el impacto de una ráfaga aturdidora. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void stunExplosionStunsWhatItPushes(GameTestHelper helper) {
        ServerPlayer sp = dev(helper);
        Runnable restore = freshDev(sp, KiTechniqueType.EXPLOSION);
        OgreEntity ogre = ModEntities.RED_OGRE.get().create(helper.getLevel());
        try {
            PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
            // En la última ranura, cuyo enfriamiento no estorba a los tests que disparan la primera de Dev.
            att.techniques().setSlot(7, new KiTechnique("stun", KiTechniqueType.EXPLOSION, 1, TechniqueEffect.STUN, 0xFFA040, 0xFFFFFF, 0));
            ogre.moveTo(sp.getX() + 2, sp.getY(), sp.getZ(), 0f, 0f);
            helper.getLevel().addFreshEntity(ogre);
            helper.assertTrue(KiCombatServer.fire(sp, 7, 100), "La explosión no salió");
            helper.assertTrue(StunState.isStunned(ogre), "El ogro empujado sigue andando");
        } finally {
            ogre.discard();
            restore.run();
        }
        helper.succeed();
    }

    /**
     * Al pasar a la explosión, la fila del color muestra el de la familia y la del efecto deja el perforante,
     * que solo tienen las familias que viajan.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void editorRowsFollowTheFamily(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        Runnable restore = freshDev(dev(helper), KiTechniqueType.BEAM, KiTechniqueType.EXPLOSION);
        try {
            mc.setScreen(new TechniqueEditScreen(0));
            press(labelled("screen.zenkai.technique.effect: none"));
            press(labelled("screen.zenkai.technique.effect: stun"));
            helper.assertTrue(row("effect").equals("pierce"), "El rayo no ofrece el perforante: " + row("effect"));
            press(labelled("screen.zenkai.technique.family: beam"));
            helper.assertTrue(row("color").equals("#FFA040") && row("effect").equals("none"),
                    "Tras la familia, color " + row("color") + " y efecto " + row("effect"));
            press(labelled("screen.zenkai.technique.effect: none"));
            press(labelled("screen.zenkai.technique.effect: stun"));
            helper.assertTrue(row("effect").equals("none"), "La explosión ofrece " + row("effect"));
        } finally {
            mc.setScreen(null);
            restore.run();
        }
        helper.succeed();
    }
}
