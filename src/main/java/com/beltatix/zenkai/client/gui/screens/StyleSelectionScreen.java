package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.ReincarnationGate;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.Style;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.network.ChooseStylePacket;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Elección del estilo de combate, después de la raza: un botón por estilo. */
public class StyleSelectionScreen extends Screen {

    public StyleSelectionScreen() {
        super(Component.translatable("screen.zenkai.style_selection"));
    }

    /** Desde el flujo de apariencia (pantalla previa, raza, borrador): el estilo no depende de ellos. */
    public StyleSelectionScreen(@Nullable Screen parent, @Nullable Race race, @Nullable PlayerVisualAttachment draft) {
        this();
    }

    @Override
    protected void init() {
        Style[] styles = Style.values();
        for (int i = 0; i < styles.length; i++) {
            Style s = styles[i];
            addRenderableWidget(Button.builder(
                    Component.translatable("style.zenkai." + s.name().toLowerCase(Locale.ROOT)), b -> choose(s))
                    .bounds(width / 2 - 60, 50 + i * 24, 120, 20).build());
        }
    }

    private void choose(Style style) {
        ReincarnationGate.suppress(40);
        PacketDistributor.sendToServer(new ChooseStylePacket(style));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
