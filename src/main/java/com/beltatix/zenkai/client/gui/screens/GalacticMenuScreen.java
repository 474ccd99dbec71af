/*
 * Plain screen that lists every spacepod destination as a button stacked down the middle. Pressing
 * one sends a launch request with that destination's id to the server and closes the screen at
 * once. The game keeps running while it is open.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.feature.spacepod.SpacePodDestination;
import com.beltatix.zenkai.feature.spacepod.SpacePodLaunchPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Menú de viaje de la nave: un botón por planeta; elegir uno lanza la nave hacia él. */
public class GalacticMenuScreen extends Screen {

    public GalacticMenuScreen() {
        super(Component.translatable("screen.zenkai.galactic_menu"));
    }

    @Override
    protected void init() {
        // Button order follows the enum's declaration order.
        SpacePodDestination[] dests = SpacePodDestination.values();
        for (int i = 0; i < dests.length; i++) {
            SpacePodDestination d = dests[i];
            // Buttons are 24 pixels apart from y 50, so the third one sits at y 98; the label key
            // is built from the destination id.
            addRenderableWidget(Button.builder(Component.translatable("zenkai.planet." + d.id()), b -> launch(d))
                    .bounds(width / 2 - 60, 50 + i * 24, 120, 20).build());
        }
    }

    private void launch(SpacePodDestination dest) {
        PacketDistributor.sendToServer(new SpacePodLaunchPacket(dest.id()));
        // The screen closes right after sending, without waiting for any reply from the server.
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so the title sits above the widgets.
        g.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
