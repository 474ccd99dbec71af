/*
 * Drives the head appearance screen for a Saiyan draft as the live client screen, finds tiles by
 * their visible label text and clicks them through the screen's own mouseClicked. The first test
 * right-clicks an eye tile to star it, then checks the in-memory favourite, the favorites.json
 * file, the unchanged draft choice and the tile order after reopening, and right-clicks again to
 * remove the star. The second test walks the hair folders with the "hair >" arrow, the ".." tile
 * and the folder tile. Both tests close the screen in finally.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.client.gui.Favorites;
import com.beltatix.zenkai.client.gui.screens.HeadAppearanceScreen;
import com.beltatix.zenkai.client.gui.widgets.FacePartTile;
import com.beltatix.zenkai.client.gui.widgets.HairTile;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.face.FaceCategory;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.labelled;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.press;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Las losetas de la cabeza: la estrella de favorito (clic derecho) y las carpetas de peinados. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HeadPickerGameTests {

    private HeadPickerGameTests() {}

    private static HeadAppearanceScreen open(PlayerVisualAttachment draft) {
        // The screen gets the draft object itself, and the tests read choices back from that same
        // object after clicking.
        HeadAppearanceScreen screen = new HeadAppearanceScreen(null, Race.SAIYAN, draft, false);
        Minecraft.getInstance().setScreen(screen);
        return screen;
    }

    /** Las losetas visibles de la pantalla abierta de una clase, por su texto. */
    private static List<String> shown(Class<? extends AbstractWidget> kind) {
        // Returns labels in the order of the screen's children, so the order assertions depend on
        // the order in which the screen adds its tiles.
        List<String> out = new ArrayList<>();
        for (GuiEventListener w : Minecraft.getInstance().screen.children()) {
            if (kind.isInstance(w) && ((AbstractWidget) w).visible) out.add(((AbstractWidget) w).getMessage().getString());
        }
        return out;
    }

    private static void clickTile(String label, int button) {
        // Iterates a snapshot of the children and clicks only the first matching tile.
        for (GuiEventListener w : List.copyOf(Minecraft.getInstance().screen.children())) {
            // Buttons are excluded, so a button with the same text is never clicked in place of a
            // tile.
            if (w instanceof AbstractWidget t && t.visible && !(t instanceof AbstractButton)
                    && t.getMessage().getString().equals(label)) {
                // Clicks one pixel inside the tile's top-left corner through the screen's
                // dispatch; button 0 is the left mouse button and 1 is the right.
                Minecraft.getInstance().screen.mouseClicked(t.getX() + 1, t.getY() + 1, button);
                return;
            }
        }
        // Having no visible tile with that label fails the test, naming the current screen.
        throw new IllegalStateException("Sin la loseta " + label + " en " + Minecraft.getInstance().screen);
    }

    /** Clic derecho en una loseta la marca favorita (sin elegirla), se guarda en favorites.json y la pone delante de su fila. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void rightClickStarsATileAndItLeadsItsRow(GameTestHelper helper) throws Exception {
        // The favourites file is read raw to prove that the star was persisted, not just held in
        // memory.
        Path file = FMLPaths.CONFIGDIR.get().resolve("zenkai").resolve("favorites.json");
        PlayerVisualAttachment draft = new PlayerVisualAttachment();
        // Eyes/minimal is preselected so the test can show that starring does not change the
        // selection.
        draft.setFacePart(FaceCategory.EYES, ResourceLocation.fromNamespaceAndPath("zenkai", "eyes/minimal"));
        try {
            open(draft);
            // Unstarred, the first two eye tiles are minimal and then narrow.
            helper.assertTrue(shown(FacePartTile.class).subList(0, 2).equals(List.of("eyes: eyes/minimal", "eyes: eyes/narrow")),
                    "Sin estrella, por nombre: " + shown(FacePartTile.class));
            clickTile("eyes: eyes/minimal", 1);
            // The file line has the form category|namespace:path, here "eyes|zenkai:eyes/minimal".
            helper.assertTrue(Favorites.is("eyes", "zenkai:eyes/minimal")
                            && Files.readString(file).contains("eyes|zenkai:eyes/minimal")
                            && "zenkai:eyes/minimal".equals(String.valueOf(draft.getFacePart(FaceCategory.EYES))),
                    "La estrella se guarda y no cambia la elección");
            // The screen is reopened so its tiles are rebuilt and the new order shows.
            open(draft);
            // Starred, minimal leads and alert follows it, where narrow followed before.
            helper.assertTrue(shown(FacePartTile.class).subList(0, 2).equals(List.of("eyes: eyes/minimal", "eyes: eyes/alert")),
                    "El favorito va delante: " + shown(FacePartTile.class));
            clickTile("eyes: eyes/minimal", 1);
            // After the second right-click, nothing in the file mentions eyes/minimal.
            helper.assertTrue(!Favorites.is("eyes", "zenkai:eyes/minimal") && !Files.readString(file).contains("eyes/minimal"),
                    "Otro clic derecho la quita");
        } finally {
            // Toggle flips the state, so it runs only while the star remains; an unconditional
            // toggle would star the tile again after the test had already removed it.
            if (Favorites.is("eyes", "zenkai:eyes/minimal")) Favorites.toggle("eyes", "zenkai:eyes/minimal");
            // Closes the screen so the next test does not inherit it.
            Minecraft.getInstance().setScreen(null);
        }
        helper.succeed();
    }

    /** Arriba los peinados sueltos y la carpeta; las flechas entran en ella, la vuelta sube y la carpeta se abre. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hairStylesSitInTheirFolders(GameTestHelper helper) {
        PlayerVisualAttachment draft = new PlayerVisualAttachment();
        draft.setHairStyleId("zenkai:classic");
        try {
            open(draft);
            // At the top level, the visible hair tiles are "none" and the current classic style.
            helper.assertTrue(shown(HairTile.class).equals(List.of("none", "zenkai:classic")), "Arriba: " + shown(HairTile.class));
            // The arrow both selects zenkai_dmz:goku and shows its folder, listed as ".." then
            // goku.
            press(labelled("hair >"));
            helper.assertTrue(draft.getHairStyleId().equals("zenkai_dmz:goku")
                    && shown(HairTile.class).equals(List.of("..", "zenkai_dmz:goku")), "La carpeta abierta: " + shown(HairTile.class));
            // A left click on ".." goes up; the only visible hair tile is then the dragonminez
            // folder.
            clickTile("..", 0);
            helper.assertTrue(shown(HairTile.class).equals(List.of("dragonminez")), "Vuelta arriba, la carpeta: " + shown(HairTile.class));
            // Opening the folder lists its content again but leaves the draft on goku.
            clickTile("dragonminez", 0);
            helper.assertTrue(shown(HairTile.class).equals(List.of("..", "zenkai_dmz:goku"))
                    && draft.getHairStyleId().equals("zenkai_dmz:goku"), "Abrirla no cambia el peinado: " + shown(HairTile.class));
        } finally {
            Minecraft.getInstance().setScreen(null);
        }
        helper.succeed();
    }
}
