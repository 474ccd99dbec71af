/*
 * Container screen for the scouter bench, with a six-character hex box and two panel buttons to
 * the right of the menu's slots. The tint button parses the box and sends a ScouterTintPacket with
 * that colour and reset false; it sends nothing when the text is not six hex digits. The reset
 * button sends colour 0 with reset true. Key handling keeps typed characters inside the box. The
 * background draws a dark frame and an outlined cell under every slot of the menu.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.client.gui.menu.ScouterBenchMenu;
import com.beltatix.zenkai.feature.sense.ScouterTintPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** Banco del scouter: el scouter en su ranura, un color RRGGBB para teñirlo y el botón de restablecerlo. */
public class ScouterBenchScreen extends AbstractContainerScreen<ScouterBenchMenu> {

    private EditBox color;

    public ScouterBenchScreen(ScouterBenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos, and every widget position below depends on them, so
        // it must run first.
        super.init();
        color = new EditBox(font, leftPos + 104, topPos + 18, 64, 14, Component.translatable("screen.zenkai.scouter_bench.color"));
        // Six characters is exactly one RRGGBB value, the only length parse accepts.
        color.setMaxLength(6);
        addRenderableWidget(color);
        addRenderableWidget(new PanelButton(leftPos + 104, topPos + 36, 64, 16,
                Component.translatable("screen.zenkai.scouter_bench.tint"), PanelButton.Kind.CONFIRM, () -> {
                    Integer rgb = parse(color.getValue());
                    if (rgb != null) PacketDistributor.sendToServer(new ScouterTintPacket(rgb, false));
                }));
        addRenderableWidget(new PanelButton(leftPos + 104, topPos + 54, 64, 16,
                Component.translatable("screen.zenkai.scouter_bench.reset"), PanelButton.Kind.CANCEL,
                () -> PacketDistributor.sendToServer(new ScouterTintPacket(0, true))));
    }

    /** Mientras se escribe el color, sus teclas son del cuadro: la "e" de un color no cierra el banco; Escape sí. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always reaches the container screen so the bench can still close. Any other key
        // goes to the box first. While the box can take input, the key is swallowed even if the
        // box ignored it, so inventory hotkeys do not fire while typing.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE && (color.keyPressed(keyCode, scanCode, modifiers) || color.canConsumeInput())) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Seis cifras hexadecimales; null si no lo son. */
    private static Integer parse(String hex) {
        // Exactly six hex digits are required, so parseInt cannot throw and the result stays
        // within 0x000000–0xFFFFFF. For example, "FF8000" gives 16744448, while "#FF8000" or "fff"
        // give null.
        if (!hex.matches("[0-9a-fA-F]{6}")) return null;
        return Integer.parseInt(hex, 16);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF2A2F38);
        g.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFF14171C);
        for (Slot slot : menu.slots) {
            // Slot coordinates are relative to the panel. The cell starts one pixel up and to the
            // left, so the 16-pixel item sits inside an 18-pixel outline with a one-pixel border.
            int x = leftPos + slot.x - 1, y = topPos + slot.y - 1;
            g.fill(x, y, x + 18, y + 18, 0xFF5A6170);
            g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF14171C);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0xFFE6E8EC, false);
        // The working notice uses a fixed y of 60 in label space, which is measured from the
        // panel's top-left corner.
        if (menu.isWorking())
            g.drawString(font, Component.translatable("screen.zenkai.scouter_bench.working"), titleLabelX, 60, 0xFFFFC040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFE6E8EC, false);
    }
}
