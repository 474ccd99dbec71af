/*
 * Game tests for creating a character on the server and the client. Two tests call the race and
 * style packet handlers directly, using a fake context around a mock player, and then check the
 * stats attachment and the RaceChosenEvent. One test drives the real screens through the connected
 * client. It swaps in a blank stats attachment and puts the old one back afterwards. The last test
 * loads mod classes through a class loader that refuses every net.minecraft.client class. The
 * style handler is expected to ignore a style until a race is chosen, so the race must always come
 * before the style.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.api.event.RaceChosenEvent;
import com.beltatix.zenkai.client.gui.buttons.ArrowIconButton;
import com.beltatix.zenkai.client.gui.screens.RaceSelectionScreen;
import com.beltatix.zenkai.client.gui.screens.StyleSelectionScreen;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.RaceStatTable;
import com.beltatix.zenkai.feature.Style;
import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;
import com.beltatix.zenkai.feature.training.TrainingResultPacket;
import com.beltatix.zenkai.network.ChooseStylePacket;
import com.beltatix.zenkai.network.OpenRaceSelectionPayload;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Crear el personaje: la raza (con sus atributos base y su evento) y después el estilo.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class RaceChoiceGameTests {

    private RaceChoiceGameTests() {
    }

    /** La raza elegida pone su base de atributos y publica RaceChosenEvent; el estilo cierra la reencarnación. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void choosingRaceSetsBaseStatsAndFiresEvent(GameTestHelper helper) {
        // The assertions read att after the handler runs, so they depend on the handler updating
        // this same attachment instance rather than replacing it.
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The list collects every RaceChosenEvent posted while the listener is registered, from
        // any player, which is why the assertion below checks both the count and the player.
        List<RaceChosenEvent> seen = new ArrayList<>();
        Consumer<RaceChosenEvent> listener = seen::add;
        NeoForge.EVENT_BUS.addListener(RaceChosenEvent.class, listener);
        try {
            // Calling the handler directly skips the network, and the fake context supplies sp as
            // the sender.
            ChooseRacePacket.handle(new ChooseRacePacket(Race.SAIYAN), ZenkaiGameTestHelpers.fakeCtx(sp));
        } finally {
            // Unregistering in finally removes the listener even if the handler throws, so it
            // never leaks into other tests.
            NeoForge.EVENT_BUS.unregister(listener);
        }
        helper.assertTrue(att.isRaceChosen() && att.getRace() == Race.SAIYAN, "Raza elegida: " + att.getRace());
        // The table is indexed by attribute ordinal, so its order must follow ZenkaiAttributes.
        // The attribute with ordinal 5, for example, is compared with base[5].
        int[] base = RaceStatTable.baseAttributes(Race.SAIYAN);
        for (ZenkaiAttributes a : ZenkaiAttributes.values()) {
            helper.assertTrue(att.getAttribute(a) == base[a.ordinal()],
                    a + " debe valer la base saiyan " + base[a.ordinal()] + " y vale " + att.getAttribute(a));
        }
        // The count must be exactly one, because a second event would mean one choice was
        // announced twice.
        helper.assertTrue(seen.size() == 1 && seen.get(0).player() == sp && seen.get(0).race() == Race.SAIYAN,
                "Un RaceChosenEvent con el jugador y su raza; se vieron " + seen.size());

        // Tras la raza, el estilo; cierra una reencarnación en curso.
        att.setReincarnating(true);
        // Reincarnating was set to true just before, so the false it must read afterwards can only
        // come from the style handler closing it.
        ChooseStylePacket.handle(new ChooseStylePacket(Style.MARTIAL_ARTIST), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(att.isStyleChosen() && !att.isReincarnating(), "Estilo elegido y reencarnación cerrada");
        helper.succeed();
    }

    /** Sin raza no hay estilo, y la raza es una por vida: pedir otra no la cambia. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void styleNeedsRaceAndRaceIsChosenOnce(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);

        // This style request comes before any race, so the handler must reject it.
        ChooseStylePacket.handle(new ChooseStylePacket(Style.WARRIOR), ctx);
        helper.assertTrue(!att.isStyleChosen(), "Sin raza no se elige estilo");

        // HUMAN is chosen first, so the MAJIN request that follows is the one that must have no
        // effect.
        ChooseRacePacket.handle(new ChooseRacePacket(Race.HUMAN), ctx);
        ChooseRacePacket.handle(new ChooseRacePacket(Race.MAJIN), ctx);
        helper.assertTrue(att.getRace() == Race.HUMAN, "La segunda elección no cambia la raza: " + att.getRace());
        // Index 5 is hard-coded here, so this check stays valid only while MIND has ordinal 5 in
        // ZenkaiAttributes.
        helper.assertTrue(att.getAttribute(ZenkaiAttributes.MIND) == RaceStatTable.baseAttributes(Race.HUMAN)[5],
                "Ni sus atributos: MIND=" + att.getAttribute(ZenkaiAttributes.MIND));
        helper.succeed();
    }

    /** Lo que ve el jugador: el servidor abre la elección, la flecha pasa a HUMAN, confirmar, pasar la apariencia y elegir estilo viajan por la red. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void raceAndStyleChosenThroughTheScreens(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        // The server player is looked up by the client player's UUID, so the packets sent below
        // reach this client.
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        // The old attachment is kept for the finally block. The blank one lets the race screen
        // behave as it would for a player with no race yet.
        PlayerStatsAttachment before = PlayerStatsAttachment.get(sp);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), new PlayerStatsAttachment());
        try {
            // The assertion on the next line expects the screen to be open already, with no tick
            // of delay.
            PacketDistributor.sendToPlayer(sp, new OpenRaceSelectionPayload());
            helper.assertTrue(mc.screen instanceof RaceSelectionScreen, "El paquete abre la elección de raza: " + mc.screen);
            // Buttons are found by their message text, which in this setup is the raw translation
            // key.
            ZenkaiGameTestHelpers.press(w -> w instanceof ArrowIconButton && w.getMessage().getString().equals(">"));   // ARCOSIAN → HUMAN
            ZenkaiGameTestHelpers.press(w -> w.getMessage().getString().equals("screen.zenkai.confirm"));
            // The server is checked first, then the client, whose value can only match after the
            // server has synced it back.
            helper.assertTrue(PlayerStatsAttachment.get(sp).getRace() == Race.HUMAN, "El servidor recibió HUMAN");
            helper.assertTrue(PlayerStatsAttachment.get(mc.player).getRace() == Race.HUMAN, "Y lo devolvió al cliente");
            // Tras la raza, la apariencia (cabeza, colores) y después el estilo.
            for (int i = 0; i < 3; i++) ZenkaiGameTestHelpers.press(w -> w.getMessage().getString().equals("screen.zenkai.next"));
            // If the appearance flow gains or loses a page, three presses of next no longer land
            // on the style screen.
            helper.assertTrue(mc.screen instanceof StyleSelectionScreen, "Tras la raza y la apariencia, el estilo: " + mc.screen);
            ZenkaiGameTestHelpers.press(w -> w.getMessage().getString().equals("style.zenkai.martial_artist"));
            ZenkaiGameTestHelpers.press(w -> w.getMessage().getString().equals("screen.zenkai.confirm"));
            // Confirming must both store the style on the server and close the client screen.
            helper.assertTrue(PlayerStatsAttachment.get(sp).isStyleChosen() && mc.screen == null, "Estilo elegido y pantalla cerrada");
        } finally {
            // The sync pushes the restored attachment to the client, so it also forgets the HUMAN
            // choice made in the test. Clearing the screen stops later client tests from starting
            // inside a leftover GUI.
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), before);
            PlayerLifeCycle.sync(sp);
            mc.setScreen(null);
        }
        helper.succeed();
    }

    /**
     * Un servidor dedicado no tiene las clases del cliente: la clase del mod, que registra los paquetes que abren
     * pantallas, y un paquete que abre una enlazan igual.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void modLinksOnAServerWithoutClientClasses(GameTestHelper helper) throws Exception {
        // The running classpath is rebuilt as URLs, one for each entry split on the platform path
        // separator.
        List<URL> path = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) path.add(new File(entry).toURI().toURL());
        // The parent is the platform loader, not the application loader, so mod and game classes
        // must come through this loader's own findClass rather than being reused from those
        // already loaded.
        try (URLClassLoader server = new URLClassLoader(path.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                // Any class under net.minecraft.client fails to load here, as it would on a
                // dedicated server.
                if (name.startsWith("net.minecraft.client.")) throw new ClassNotFoundException(name);
                return super.findClass(name);
            }
        }) {
            // Each class is loaded with initialize set to false, so no static initializer runs.
            for (Class<?> c : List.of(Zenkai.class, TrainingResultPacket.class)) {
                try {
                    // getDeclaredMethods resolves the types in method signatures, so a reference
                    // to a missing client class surfaces as a LinkageError.
                    Class.forName(c.getName(), false, server).getDeclaredMethods();
                } catch (LinkageError e) {
                    // helper.fail throws, so the first class that fails to link ends the loop.
                    helper.fail(c.getSimpleName() + " no enlaza sin el cliente: " + e);
                }
            }
        }
        // The test only gets here if both classes linked.
        helper.succeed();
    }
}
