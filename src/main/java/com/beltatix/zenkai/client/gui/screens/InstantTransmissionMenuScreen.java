/*
 * Lists the other party members as buttons, built from ClientPartyState when the content is
 * initialised. Clicking one sends an InstantTransmissionPacket with that member's id and closes
 * the menu. The list is not refreshed while the menu stays open. There is no confirm button, and
 * the game keeps running underneath.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.party.ClientPartyState;
import com.beltatix.zenkai.feature.party.PartySyncPacket;
import com.beltatix.zenkai.feature.teleport.InstantTransmissionPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Destinos de la Transmisión Instantánea: los compañeros de grupo, cuyo ki el jugador conoce.
 * Elegir uno lo pide al servidor y cierra el menú.
 */
public class InstantTransmissionMenuScreen extends ZenkaiPanelScreen {

    /**
     * Empty until initContent fills it; renderContent shows the no-targets line while it stays
     * empty.
     */
    private List<PartySyncPacket.Member> targets = List.of();

    public InstantTransmissionMenuScreen() {
        super(Component.translatable("screen.zenkai.instant_transmission"), null);
    }

    @Override
    protected void initContent() {
        targets = ClientPartyState.others();
        for (int i = 0; i < targets.size(); i++) {
            PartySyncPacket.Member m = targets.get(i);
            addRenderableWidget(Button.builder(Component.literal(PartyScreen.nameOf(m.id())), b -> {
                PacketDistributor.sendToServer(new InstantTransmissionPacket(m.id()));
                onClose();
            }).bounds(panelLeft + PAD, panelTop + 24 + i * 24, BG_W - 2 * PAD, 20).build());
        }
    }

    @Override
    protected boolean hasConfirm() { return false; }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (targets.isEmpty()) drawCentered(g, Component.translatable("screen.zenkai.instant_transmission.no_targets"), panelTop + 30, 0xFF8A755E);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
