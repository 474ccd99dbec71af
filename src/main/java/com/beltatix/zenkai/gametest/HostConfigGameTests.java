/*
 * Checks two things the mod leaves on the host through ZenkaiMenuScreen. The config tab's aura
 * bloom switch must write its flipped value to zenkai-client.toml, and the original value is set
 * and saved back in finally. The stats tab must draw the player's TP and the next-point cost for
 * each attribute. For this, the player's stats attachment is swapped for a fresh Saiyan, synced,
 * rendered into a GuiGraphics, and then rebuilt from an NBT snapshot and synced again.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.labelled;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.press;

import com.beltatix.zenkai.client.gui.screens.ZenkaiMenuScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiTab;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.stats.TpCurve;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.beltatix.zenkai.util.ZenkaiNumbers;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Lo que el mod deja en el anfitrión: su config en disco y los números de sus pantallas. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HostConfigGameTests {

    private HostConfigGameTests() {}

    /** Un interruptor de la pestaña de opciones queda escrito en zenkai-client.toml, para el próximo arranque. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void configToggleIsSavedToFile(GameTestHelper helper) throws Exception {
        Minecraft mc = Minecraft.getInstance();
        boolean before = ClientConfig.AURA_BLOOM.get();
        // The button text is matched on raw keys; for example, with bloom on the label is
        // "config.zenkai.aura.bloom: options.on".
        String label = "config.zenkai.aura.bloom: " + (before ? "options.on" : "options.off");
        mc.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.CONFIG));
        try {
            press(labelled(label));
            // The file is read right after the press, so the write must have happened during the
            // press.
            List<String> file = Files.readAllLines(FMLPaths.CONFIGDIR.get().resolve("zenkai-client.toml"));
            // Lines are stripped before comparison; with bloom on before, the expected line is
            // "bloom = false".
            helper.assertTrue(file.stream().anyMatch(l -> l.strip().equals("bloom = " + !before)),
                    "El archivo guarda bloom = " + !before + ": " + file);
        } finally {
            // Set and saved only if the press changed the value, so the file ends up holding the
            // original as well.
            if (ClientConfig.AURA_BLOOM.get() != before) {
                ClientConfig.AURA_BLOOM.set(before);
                ClientConfig.AURA_BLOOM.save();
            }
            mc.setScreen(null);
        }
        helper.succeed();
    }

    /** La pestaña de estadísticas muestra el TP del jugador y lo que cuesta el siguiente punto de cada atributo. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void statsScreenShowsTpAndCosts(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        // The server-side player with the same UUID as the client player, whose attachment the
        // client screen reflects after a sync.
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        // The original stats are kept as NBT because the attachment object itself is replaced, not
        // edited.
        CompoundTag old = PlayerStatsAttachment.get(sp).save();
        PlayerStatsAttachment att = new PlayerStatsAttachment();
        att.setRace(Race.SAIYAN);
        att.setRaceChosen(true);
        // With 3 points bought in strength, its next cost is TpCurve.cost(3, 1), while
        // constitution stays at cost(0, 1).
        att.addTP(5000);
        att.spendTP(ZenkaiAttributes.STRENGTH, 3);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
        // Without the sync, the client screen would still draw the old stats.
        PlayerLifeCycle.sync(sp);
        try {
            mc.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.STATS));
            GuiGraphics g = new GuiGraphics(mc);
            mc.screen.render(g, 0, 0, 0f);
            // The drawn text has the form key[argument], which the expected strings below
            // reproduce.
            List<String> text = g.drawnText();
            // TP is read after spending, so the expected value is what remains of 5000.
            String tp = "screen.zenkai.technique.tp[" + ZenkaiNumbers.format((long) att.getTP()) + "]";
            String strCost = "screen.zenkai.stats.cost[" + TpCurve.cost(3, 1) + "]";
            String conCost = "screen.zenkai.stats.cost[" + TpCurve.cost(0, 1) + "]";
            helper.assertTrue(text.contains(tp) && text.contains(strCost) && text.contains(conCost),
                    "Muestra " + tp + ", " + strCost + " y " + conCost + ": " + text);
        } finally {
            mc.setScreen(null);
            // Rebuilds the stats from the snapshot and syncs, so later tests see the player's
            // original data.
            PlayerStatsAttachment back = new PlayerStatsAttachment();
            back.load(old);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), back);
            PlayerLifeCycle.sync(sp);
        }
        helper.succeed();
    }
}
