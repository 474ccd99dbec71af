package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.ReincarnationGate;
import com.beltatix.zenkai.client.gui.buttons.ArrowIconButton;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.FaceBans;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;
import com.beltatix.zenkai.feature.stats.ChooseRacePacket;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Elección de raza: una franja que se recorre con flechas; confirmar la envía al servidor y abre la
 * apariencia de la creación del personaje con un borrador que lleva el pelo y la cara por defecto de
 * la raza.
 */
public class RaceSelectionScreen extends Screen {

    private int index;

    public RaceSelectionScreen() {
        super(Component.translatable("screen.zenkai.race_selection"));
    }

    @Override
    protected void init() {
        int cx = width / 2;
        addRenderableWidget(new ArrowIconButton(cx - 60, height / 2 - 6, false, () -> move(-1)));
        addRenderableWidget(new ArrowIconButton(cx + 48, height / 2 - 6, true, () -> move(1)));
        addRenderableWidget(Button.builder(Component.translatable("screen.zenkai.confirm"), b -> confirm())
                .bounds(cx - 50, height - 40, 100, 20).build());
    }

    private void move(int step) {
        int n = Race.values().length;
        index = Math.floorMod(index + step, n);
    }

    private void confirm() {
        // The gate would reopen this screen while the choice travels to the server.
        ReincarnationGate.suppress(40);
        Race race = Race.values()[index];
        PacketDistributor.sendToServer(new ChooseRacePacket(race));
        PlayerVisualAttachment draft = AppearanceScreen.playerDraft();
        // A new character has chosen no hair yet: it starts with the race's.
        if (draft.getHairStyleId().isEmpty()) draft.setHairStyle(HairCatalog.defaultFor(race));
        FaceBans.reconcile(race, draft);
        minecraft.setScreen(new AppearanceScreen(this, race, draft));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
        String race = Race.values()[index].name().toLowerCase(Locale.ROOT);
        g.drawCenteredString(font, Component.translatable("race.zenkai." + race), width / 2, height / 2 - 4, 0xFFFFFF);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
