/*
 * Read-only view of an NPC marker's settings, all passed to the constructor. There are no inputs
 * and no confirm button. It draws five centred lines, one per setting.
 */
package com.beltatix.zenkai.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Lo que guarda un marcador de NPC: qué NPC, dónde, hacia dónde mira, su desplazamiento y cada cuánto reaparece. */
public class NpcMarkerScreen extends ZenkaiPanelScreen {

    private final BlockPos pos;
    private final String npc;
    private final float yaw;
    private final int dx, dy, dz, respawnSeconds;

    public NpcMarkerScreen(BlockPos pos, String npc, float yaw, int dx, int dy, int dz, int respawnSeconds) {
        super(Component.translatable("screen.zenkai.npc_marker"), null);
        this.pos = pos;
        this.npc = npc;
        this.yaw = yaw;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.respawnSeconds = respawnSeconds;
    }

    @Override protected boolean hasConfirm() { return false; }
    @Override protected void initContent() { /* no inputs */ }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int y = panelTop + PAD;
        // Each line is a translation key with its value as the argument; position and offset are
        // joined into one comma-separated string.
        Component[] lines = {
                Component.translatable("screen.zenkai.npc_marker.npc", npc),
                Component.translatable("screen.zenkai.npc_marker.pos", pos.getX() + ", " + pos.getY() + ", " + pos.getZ()),
                Component.translatable("screen.zenkai.npc_marker.yaw", Math.round(yaw)),
                Component.translatable("screen.zenkai.npc_marker.offset", dx + ", " + dy + ", " + dz),
                Component.translatable("screen.zenkai.npc_marker.respawn", respawnSeconds)};
        for (Component line : lines) {
            drawCentered(g, line, y, 0xFFFFFFFF);
            // Lines are spaced 14 px apart, starting at the panel's padding.
            y += 14;
        }
    }
}
