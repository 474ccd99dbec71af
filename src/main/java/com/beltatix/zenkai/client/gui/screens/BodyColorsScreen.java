/*
 * Edits three colours of an appearance draft through hex text boxes, writing each valid six-digit
 * value into the draft as it is typed. A snapshot of the draft taken on construction is restored
 * by onClose, so cancelling or escaping undoes the edits. Confirm instead calls setScreen
 * directly, which skips that restore: during character setup it goes on to style selection, and
 * otherwise it goes back to the parent. When the parent is not an appearance screen, confirm also
 * sends the draft itself.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Colores del cuerpo: piel, pelo y ojos como hexadecimal RRGGBB, uno por casilla. Un valor que no es
 * un color se ignora. Edita el borrador de {@link AppearanceScreen}; cancelar lo deja como estaba. En
 * la creación del personaje, confirmar pasa al estilo con el borrador.
 */
public class BodyColorsScreen extends ZenkaiPanelScreen {

    private static final int ROW_H = 22, BOX_W = 60, TEXT = 0xFF3A2A1A;

    @Nullable private final Race race;
    private final PlayerVisualAttachment draft;
    /**
     * Saved form of the draft before any edit, loaded back in onClose.
     */
    private final CompoundTag before;

    public BodyColorsScreen(@Nullable Screen parent, @Nullable Race race, @Nullable PlayerVisualAttachment draft) {
        super(Component.translatable("screen.zenkai.appearance.body_colors"), parent);
        this.race = race;
        // When opened on its own, the screen edits a fresh copy of the local player's appearance.
        this.draft = draft != null ? draft : AppearanceScreen.playerDraft();
        this.before = this.draft.save();
    }

    /**
     * Rows are 22 pixels apart; row 2, for example, sits 64 pixels below panelTop + PAD.
     */
    private int rowY(int i) { return panelTop + PAD + 20 + i * ROW_H; }

    @Override
    protected void initContent() {
        // Skin also sets the draft's custom-skin flag on each valid entry, while hair and eyes
        // pass their setters straight through.
        box(0, "skin", draft::getSkinColorRgb, rgb -> {
            draft.setSkinColorRgb(rgb);
            draft.setCustomSkinColor(true);
        });
        box(1, "hair", draft::getHairColorRgb, draft::setHairColorRgb);
        box(2, "eyes", draft::getEyeColorRgb, draft::setEyeColorRgb);
    }

    private void box(int i, String name, IntSupplier get, IntConsumer set) {
        // The box is right-aligned, ending PAD pixels before the panel's right edge.
        EditBox b = new EditBox(font, panelLeft + BG_W - PAD - BOX_W, rowY(i), BOX_W, 16,
                Component.translatable("screen.zenkai.appearance.color." + name));
        // Six characters hold exactly RRGGBB.
        b.setMaxLength(6);
        // The mask drops the top byte and %06X pads with zeros, so 0xFF00AA33 shows as "00AA33".
        b.setValue(String.format("%06X", get.getAsInt() & 0xFFFFFF));
        b.setResponder(s -> {
            // Partial or non-hex text changes nothing, so the draft keeps the last valid colour.
            // Six hex digits always fit in a positive int.
            if (s.matches("[0-9a-fA-F]{6}")) set.accept(Integer.parseInt(s, 16));
        });
        addRenderableWidget(b);
        // Focusing the first box lets the player type right away.
        if (i == 0) setFocused(b);
    }

    @Override
    protected Component confirmLabel() { return AppearanceScreen.inSetup(parent) ? AppearanceScreen.next() : super.confirmLabel(); }

    @Override
    protected void onConfirm() {
        // During setup the appearance screen stays the parent and the same draft object is handed
        // on to the style screen.
        if (AppearanceScreen.inSetup(parent)) {
            minecraft.setScreen(new StyleSelectionScreen(parent, race, draft));
            return;
        }
        // When the parent is an appearance screen, it sends the draft from its own confirm, so the
        // draft is sent here only when there is no such parent.
        if (!(parent instanceof AppearanceScreen)) AppearanceScreen.send(draft);
        // setScreen is called directly instead of onClose, so the snapshot is not restored and the
        // edits are kept.
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        // The draft object may be shared with the parent screen, so restoring it here also undoes
        // the edits the parent sees.
        draft.load(before);
        super.onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Same order as the boxes in initContent; the +4 lines the text up with the 16-pixel-tall
        // box.
        String[] names = {"skin", "hair", "eyes"};
        for (int i = 0; i < names.length; i++) {
            g.drawString(font, Component.translatable("screen.zenkai.appearance.color." + names[i]),
                    panelLeft + PAD, rowY(i) + 4, TEXT, false);
        }
    }
}
