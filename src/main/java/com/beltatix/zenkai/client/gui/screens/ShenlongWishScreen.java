/*
 * Builds the wish list each time the content is initialised. It holds seven fixed wishes that open
 * their own confirmation screen with this screen as parent, then a stack wish sent straight to the
 * server. After those comes one entry per custom wish from ClientCustomWishes, each sending its
 * id. Options are laid out sixteen per page as ShenronButtons in two columns of eight, and arrows
 * appear only when there is more than one page. Turning a page changes the page index and re-runs
 * init, which rebuilds every widget from a fresh option list.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.buttons.ArrowIconButton;
import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.client.gui.buttons.ShenronButton;
import com.beltatix.zenkai.client.gui.screens.wishes.EnchantVillagerWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.ImmortalWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.LegendaryWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.PotentialWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.RevivePetWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.RevivePlayerWishScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.TrainingPointsWishScreen;
import com.beltatix.zenkai.feature.wishes.ClientCustomWishes;
import com.beltatix.zenkai.feature.wishes.CustomWishListPayload;
import com.beltatix.zenkai.feature.wishes.CustomWishPayload;
import com.beltatix.zenkai.feature.wishes.WishStackPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * La pantalla que abre Shen Long: un botón por deseo. Los del mod abren su confirmación; los
 * personalizados (la lista que mandó el servidor) se piden directamente.
 */
public class ShenlongWishScreen extends ShenronPanelScreen {

    /**
     * PER_PAGE is two columns of ROWS rows. ROW is the step between button tops, leaving 4 pixels
     * between 16-pixel buttons.
     */
    private static final int BTN_W = 108, BTN_H = 16, ROW = 20, ROWS = 8, PER_PAGE = ROWS * 2;

    private record Option(Component label, Runnable action) {}

    private int page;

    public ShenlongWishScreen() {
        super(Component.translatable("screen.zenkai.shenlong_wish"), null);
    }

    @Override protected boolean hasConfirm() { return false; }

    private List<Option> options() {
        List<Option> out = new ArrayList<>();
        sub(out, "immortal", ImmortalWishScreen::new);
        sub(out, "legendary", LegendaryWishScreen::new);
        sub(out, "revive_player", RevivePlayerWishScreen::new);
        sub(out, "revive_pet", RevivePetWishScreen::new);
        sub(out, "enchant_villager", EnchantVillagerWishScreen::new);
        sub(out, "training_points", TrainingPointsWishScreen::new);
        sub(out, "potential", PotentialWishScreen::new);
        out.add(new Option(Component.translatable("screen.zenkai.option.stack"), () -> PacketDistributor.sendToServer(new WishStackPayload())));
        for (CustomWishListPayload.Entry e : ClientCustomWishes.current()) {
            out.add(new Option(e.name(), () -> PacketDistributor.sendToServer(new CustomWishPayload(e.id()))));
        }
        return out;
    }

    /**
     * The factory receives this screen as parent, so the wish screen can come back here.
     */
    private void sub(List<Option> out, String key, Function<Screen, Screen> screen) {
        out.add(new Option(Component.translatable("screen.zenkai.option." + key), () -> minecraft.setScreen(screen.apply(this))));
    }

    @Override
    protected void initContent() {
        List<Option> all = options();
        // This is ceiling division with a floor of one page: 9 options give (9 + 15) / 16 = 1
        // page, 17 options give 2, and an empty list would still give 1.
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        // The custom list can shrink between inits, so the remembered page is clamped to the last
        // page that still exists.
        page = Math.min(page, pages - 1);
        int top = panelTop + 32;
        for (int i = page * PER_PAGE; i < Math.min(all.size(), (page + 1) * PER_PAGE); i++) {
            int slot = i - page * PER_PAGE;
            // Even slots go in the left column and odd slots in the right, each 4 pixels off
            // centre, while slot / 2 picks the row. So slot 5 lands in the right column at row
            // index 2.
            int x = slot % 2 == 0 ? centerX() - BTN_W - 4 : centerX() + 4;
            Option o = all.get(i);
            addRenderableWidget(new ShenronButton(x, top + (slot / 2) * ROW, BTN_W, BTN_H, o.label(),
                    PanelButton.Kind.CONFIRM, o.action()));
        }
        if (pages > 1) {
            int y = top + ROWS * ROW;
            // Each arrow is inactive at its end of the list, so paging stops at the first and last
            // page even though turn itself wraps.
            addRenderableWidget(new ArrowIconButton(centerX() - 30, y, false, () -> turn(-1, pages))).active = page > 0;
            addRenderableWidget(new ArrowIconButton(centerX() + 18, y, true, () -> turn(1, pages))).active = page < pages - 1;
        }
    }

    private void turn(int step, int pages) {
        page = Math.floorMod(page + step, pages);
        // Re-running init clears and rebuilds all widgets, so the new page's buttons replace the
        // old ones.
        init(minecraft, width, height);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawWrappedOnPanel(g, Component.translatable("screen.zenkai.shenlong_wish.choose"), panelTop + 14, 0xFFE6F2E8);
    }
}
