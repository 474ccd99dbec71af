/*
 * Shows the services a master NPC offers, as sent in the payload, one button each. Unavailable
 * services are greyed out. A click sends a MasterPurchasePacket with the master id and the service
 * id, then closes. tick closes the menu when the NPC is gone, dead or farther than 8 blocks.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.feature.master.MasterPurchasePacket;
import com.beltatix.zenkai.network.OpenMasterPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Menú de un maestro: una fila por servicio; elegir uno disponible lo compra en el servidor. */
public class MasterScreen extends ZenkaiPanelScreen {

    private static final int ROW = 24;

    private final String masterId;
    private final int entityId;
    private final List<OpenMasterPayload.ServiceEntry> services;

    public MasterScreen(String masterId, int entityId, List<OpenMasterPayload.ServiceEntry> services) {
        super(Component.translatable("screen.zenkai.master." + masterId), null);
        this.masterId = masterId;
        this.entityId = entityId;
        // List.copyOf takes an unmodifiable snapshot, so the screen does not follow later edits to
        // the caller's list.
        this.services = List.copyOf(services);
    }

    @Override
    protected void initContent() {
        // Las filas que caben sobre el pie; si hay más opciones, se reparten en columnas.
        int rows = (BG_H - footerH() - 20) / ROW;
        // Columns needed, rounded up: if 5 rows fit and there are 12 services, (12 + 4) / 5 = 3
        // columns. Math.max keeps it at 1 when there are no services.
        int cols = Math.max(1, (services.size() + rows - 1) / rows);
        int w = (BG_W - 2 * PAD) / cols;
        for (int i = 0; i < services.size(); i++) {
            OpenMasterPayload.ServiceEntry s = services.get(i);
            // Fills each column top to bottom. With 5 rows, service 7 lands in column 1, row 2.
            // Each button is (cols - 1) * 2 px narrower than its column.
            Button b = Button.builder(Component.literal(s.label()), x -> buy(s))
                    .bounds(panelLeft + PAD + i / rows * w, panelTop + 20 + i % rows * ROW, w - (cols - 1) * 2, 20)
                    .tooltip(s.tooltip().isEmpty() ? null : Tooltip.create(Component.literal(s.tooltip()))).build();
            b.active = s.available();
            addRenderableWidget(b);
        }
    }

    @Override
    protected boolean hasConfirm() { return false; }

    private void buy(OpenMasterPayload.ServiceEntry s) {
        PacketDistributor.sendToServer(new MasterPurchasePacket(masterId, s.id()));
        onClose();
    }

    /** Como un menú de contenedor: se cierra si el NPC que lo abrió desaparece o queda lejos. */
    @Override
    public void tick() {
        // A negative entity id means there is no NPC to watch, so the menu stays open.
        if (entityId < 0 || minecraft.level == null || minecraft.player == null) return;
        var npc = minecraft.level.getEntity(entityId);
        // Compares squared distance: 64 means 8 blocks.
        if (npc == null || !npc.isAlive() || npc.distanceToSqr(minecraft.player) > 64.0) onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (services.isEmpty()) drawCentered(g, Component.translatable("screen.zenkai.master.empty"), panelTop + 30, 0xFF8A755E);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
