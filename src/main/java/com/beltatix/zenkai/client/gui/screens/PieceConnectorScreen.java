/*
 * Lets the player edit a piece connector at one block position. The constructor takes the stored
 * socket id and facing name. init builds three widgets: a text box prefilled with the socket, a
 * button that steps the facing through every Direction, and a save button. Save sends the
 * position, the trimmed socket text and the facing name to the server in one
 * SavePieceConnectorPayload, then closes the screen. The screen does not pause the game.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.network.SavePieceConnectorPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Edición de un conector de piezas: el id del socket y hacia dónde mira; guardar lo manda al servidor. */
public class PieceConnectorScreen extends Screen {

    private final BlockPos pos;
    private final String socket;
    private Direction facing;
    private EditBox socketBox;
    private Button facingButton;

    public PieceConnectorScreen(BlockPos pos, String socket, String facing) {
        super(Component.translatable("screen.zenkai.piece_connector"));
        this.pos = pos;
        this.socket = socket;
        // Direction.byName gives null for a name it does not recognise, so an unknown stored
        // facing falls back to NORTH and facingLabel always has a direction to print.
        Direction f = Direction.byName(facing);
        this.facing = f != null ? f : Direction.NORTH;
    }

    @Override
    protected void init() {
        int cx = width / 2;
        socketBox = addRenderableWidget(new EditBox(font, cx - 80, 50, 160, 20, Component.translatable("screen.zenkai.piece_connector.socket")));
        // Mismo tope que lee el servidor (readUtf(256)).
        socketBox.setMaxLength(256);
        // The box always starts from the socket the screen was opened with.
        socketBox.setValue(socket);
        setFocused(socketBox);
        facingButton = addRenderableWidget(Button.builder(facingLabel(), b -> cycleFacing())
                .bounds(cx - 80, 78, 160, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.zenkai.save"), b -> save())
                .bounds(cx - 80, 106, 160, 20).build());
    }

    private Component facingLabel() {
        return Component.translatable("screen.zenkai.piece_connector.facing").append(": " + facing.getName());
    }

    private void cycleFacing() {
        Direction[] all = Direction.values();
        // The step wraps modulo the six directions, so the last one returns to the first; for
        // example, ordinal 5 goes to (5 + 1) % 6 = 0.
        facing = all[(facing.ordinal() + 1) % all.length];
        facingButton.setMessage(facingLabel());
    }

    private void save() {
        // Only surrounding whitespace is removed, so an empty socket can still be sent.
        PacketDistributor.sendToServer(new SavePieceConnectorPayload(pos, socketBox.getValue().trim(), facing.getName()));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 20, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
