/*
 * Picks a combat style. The screen keeps one selected style, starting at the first Style value.
 * Each style button selects its style, disables itself and re-enables the others, so the disabled
 * button marks the choice. Confirm suppresses the reincarnation gate for 40 and sends the draft
 * appearance through AppearanceScreen.send when there is one. It then sends ChooseStylePacket and
 * closes. Escape does not close the screen.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.ReincarnationGate;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.Style;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.player.VisualCosmeticPacket;
import com.beltatix.zenkai.network.ChooseStylePacket;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Elección del estilo de combate, después de la raza: un botón por estilo marca el elegido y
 * confirmar lo envía. En la creación del personaje manda antes el aspecto del borrador
 * ({@link VisualCosmeticPacket}).
 */
public class StyleSelectionScreen extends Screen {

    @Nullable private final PlayerVisualAttachment draft;
    private Style selected = Style.values()[0];

    public StyleSelectionScreen() {
        this(null, null, null);
    }

    /** Desde el flujo de apariencia (pantalla previa, raza, borrador): el borrador se manda al confirmar. */
    public StyleSelectionScreen(@Nullable Screen parent, @Nullable Race race, @Nullable PlayerVisualAttachment draft) {
        super(Component.translatable("screen.zenkai.style_selection"));
        this.draft = draft;
    }

    @Override
    protected void init() {
        Style[] styles = Style.values();
        Button[] buttons = new Button[styles.length];
        for (int i = 0; i < styles.length; i++) {
            Style s = styles[i];
            buttons[i] = addRenderableWidget(Button.builder(
                    Component.translatable("style.zenkai." + s.name().toLowerCase(Locale.ROOT)), b -> {
                        selected = s;
                        // The array is filled before any click can happen, so each handler sees
                        // every button. Comparing with b leaves only the clicked button inactive.
                        for (Button o : buttons) o.active = o != b;
                    })
                    .bounds(width / 2 - 60, 50 + i * 24, 120, 20).build());
            // When init runs again, the current selection is disabled once more, so the marking
            // survives a rebuild.
            buttons[i].active = s != selected;
        }
        addRenderableWidget(Button.builder(Component.translatable("screen.zenkai.confirm"), b -> choose(selected))
                .bounds(width / 2 - 50, height - 40, 100, 20).build());
    }

    private void choose(Style style) {
        // The gate is suppressed before anything is sent, so it does not reopen a selection screen
        // while the packets are on their way.
        ReincarnationGate.suppress(40);
        // The appearance is sent before the style packet, so in the creation flow the server
        // receives the draft first.
        if (draft != null) AppearanceScreen.send(draft);
        PacketDistributor.sendToServer(new ChooseStylePacket(style));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
