/*
 * Shows a paged dialogue from an entity's payload over the world and reports the chosen option to
 * the server. init lays out a panel docked to the bottom of the screen, wraps each payload page to
 * the text width and splits it into chunks that fit the panel height. tick reveals characters over
 * time, while render draws the revealed prefix beside a portrait of the entity. Choice buttons
 * exist only once the last chunk is fully shown, so each change of reveal or page calls
 * rebuildChoices. Clicks and keys go through advance or choose; choose always closes the screen
 * and sends the choice id unless it is "leave".
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.feature.dialogue.DialogueChoicePayload;
import com.beltatix.zenkai.feature.dialogue.OpenDialoguePayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

public class DialogueScreen extends Screen {

    private static final int PANEL_W = 400;
    /** The boxed window never shrinks below this height. */
    private static final int PANEL_H_MIN = 118;
    private static final int PANEL_MARGIN = 10;
    private static final int PORTRAIT_W = 84;
    private static final int PADDING = 8;

    /** Characters revealed per tick (20 ticks per second). */
    private static final float CHARS_PER_TICK = 1.6f;

    private static final int BTN_H = 18;
    private static final int BTN_GAP = 6;
    private static final int BTN_STACK_GAP = 4;
    private static final int BTN_PAD_X = 8;
    /** Every button is at least this wide. */
    private static final int BTN_MIN_W = 70;

    private static final int HEADER_H = 14;

    private final int entityId;
    private final Component speaker;
    /**
     * Raw payload pages; the page field indexes wrapped, the chunked form, not this list.
     */
    private final List<Component> pages;
    private final List<OpenDialoguePayload.Choice> choices;

    private int page = 0;
    /**
     * Fractional so that 1.6 characters per tick can build up across ticks.
     */
    private float revealed = 0f;
    private List<List<String>> wrapped = List.of(List.of());
    private List<String> lines = List.of();
    private int totalChars = 0;
    private boolean initialized = false;
    /**
     * Geometry set by init and reused by rebuildChoices and render.
     */
    private int left, top, textW, panelH;
    /**
     * True when the buttons don't fit side by side, so they stack at full text width instead.
     */
    private boolean stacked;
    private int[] buttonW = new int[0];

    public DialogueScreen(OpenDialoguePayload payload) {
        super(payload.speaker());
        this.entityId = payload.entityId();
        this.speaker = payload.speaker();
        this.pages = new ArrayList<>(payload.pages());
        this.choices = new ArrayList<>(payload.choices());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // Leaves at least 10 pixels on each side of narrow screens; the text width is what remains
        // after the portrait column and 24 pixels of spacing. Example: screen width 300 gives w
        // 280 and textW 172.
        int w = Math.min(PANEL_W, width - 20);
        left = (width - w) / 2;
        textW = w - PORTRAIT_W - 24;

        int n = choices.size();
        buttonW = new int[n];
        int total = Math.max(0, n - 1) * BTN_GAP;
        for (int i = 0; i < n; i++) {
            // Fits the numbered label plus 8 pixels on each side, and is never less than 70.
            buttonW[i] = Math.max(BTN_MIN_W, font.width((i + 1) + ". " + choices.get(i).label().getString()) + BTN_PAD_X * 2);
            total += buttonW[i];
        }
        // The total includes the gaps. Example: three 70-wide buttons need 222, so with textW 172
        // they stack.
        stacked = total > textW;
        int choiceBlockH = n == 0 ? 0 : (stacked ? n * BTN_H + (n - 1) * BTN_STACK_GAP : BTN_H);

        final int lineH = font.lineHeight + 2;
        // Vertical space not used by text: the header, 12 pixels, the choice block with a 4-pixel
        // gap, and the bottom padding.
        final int chrome = HEADER_H + 12 + (n == 0 ? 0 : choiceBlockH + 4) + PADDING;
        /* The panel grows with the text up to a cap; longer text is split into pages. */
        int maxPanelH = Math.max(PANEL_H_MIN, height - PANEL_MARGIN * 2);
        // Example: screen height 240, one inline button row and lineH 11 give chrome 56, maxPanelH
        // 220 and (220 - 56) / 11 = 14 lines per chunk; at least 3 lines are allowed even on tiny
        // screens.
        int maxLines = Math.max(3, (maxPanelH - chrome) / lineH);

        List<List<String>> out = new ArrayList<>();
        int most = 1;
        for (Component pg : pages) {
            List<String> all = new ArrayList<>();
            for (FormattedCharSequence seq : font.split(pg, textW)) {
                StringBuilder sb = new StringBuilder();
                // Flattens each wrapped line to plain code points, so any styling within the page
                // text is dropped.
                seq.accept((index, style, cp) -> { sb.appendCodePoint(cp); return true; });
                all.add(sb.toString());
            }
            // An empty page still produces one blank chunk, so it is shown as a page.
            if (all.isEmpty()) all.add("");
            // Example: 20 lines with maxLines 14 become chunks of 14 and 6.
            for (int i = 0; i < all.size(); i += maxLines) {
                List<String> chunk = new ArrayList<>(all.subList(i, Math.min(all.size(), i + maxLines)));
                most = Math.max(most, chunk.size());
                out.add(chunk);
            }
        }
        // With no pages at all, one blank chunk keeps wrapped.get(page) valid.
        if (out.isEmpty()) out.add(List.of(""));
        wrapped = out;

        /* The panel sits docked to the bottom of the screen. */
        panelH = Math.min(maxPanelH, Math.max(PANEL_H_MIN, chrome + most * lineH));
        top = height - panelH - PANEL_MARGIN;

        // A resize can produce fewer chunks, so the page is clamped to the last one.
        page = Math.min(page, wrapped.size() - 1);
        wrapPage();
        /* After a resize, show the current page fully instead of revealing it again. */
        if (initialized) revealed = totalChars;
        initialized = true;
        rebuildChoices();
    }

    private void wrapPage() {
        // totalChars counts String.length units, the same units render uses for substring.
        lines = wrapped.get(page);
        int n = 0;
        for (String l : lines) n += l.length();
        totalChars = n;
    }

    private boolean pageDone() {
        return revealed >= totalChars;
    }

    private boolean lastPage() {
        return page >= wrapped.size() - 1;
    }

    private void rebuildChoices() {
        clearWidgets();
        // Buttons appear only on the fully revealed last chunk; otherwise the screen has no
        // widgets.
        if (!(pageDone() && lastPage())) return;
        int n = choices.size();
        int x0 = left + PORTRAIT_W + 16;
        for (int i = 0; i < n; i++) {
            OpenDialoguePayload.Choice c = choices.get(i);
            final int idx = i;
            int bw, bx, by;
            // Stacked buttons share textW and form a block anchored above the bottom padding.
            // Example: with 3 buttons the block is 3*18 + 2*4 = 62 pixels tall, and button i sits
            // 22*i below its top.
            if (stacked) {
                bw = textW;
                bx = x0;
                by = top + panelH - PADDING - (n * BTN_H + (n - 1) * BTN_STACK_GAP) + i * (BTN_H + BTN_STACK_GAP);
            } else {
                bw = buttonW[i];
                bx = x0;
                // Each inline button starts after the widths of the earlier ones plus 6-pixel
                // gaps, all on one row.
                for (int k = 0; k < i; k++) bx += buttonW[k] + BTN_GAP;
                by = top + panelH - PADDING - BTN_H;
            }
            addRenderableWidget(new ChoiceButton(bx, by, bw, BTN_H, Component.literal((i + 1) + ". ").append(c.label()), () -> choose(idx)));
        }
    }

    private void choose(int i) {
        // Number keys can name a choice that doesn't exist, so out-of-range indexes are ignored.
        if (i < 0 || i >= choices.size()) return;
        String id = choices.get(i).id();
        // "leave" only closes the screen, without telling the server.
        if (!"leave".equals(id)) PacketDistributor.sendToServer(new DialogueChoicePayload(entityId, id));
        onClose();
    }

    /** Finish the reveal, step to the next page, or (on a choice-less finale) close. */
    private void advance() {
        if (!pageDone()) {
            revealed = totalChars;
        } else if (!lastPage()) {
            page++;
            revealed = 0f;
            wrapPage();
        } else if (choices.isEmpty()) {
            onClose();
            return;
        }
        rebuildChoices();
    }

    @Override
    public void tick() {
        super.tick();
        if (!pageDone()) {
            // At 1.6 per tick, a 40-character chunk takes 25 ticks.
            revealed = Math.min(totalChars, revealed + CHARS_PER_TICK);
            // The buttons appear on the same tick the reveal ends.
            if (pageDone()) rebuildChoices();
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Buttons get the click first; any other click advances and is consumed.
        if (super.mouseClicked(mx, my, button)) return true;
        advance();
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == InputConstants.KEY_SPACE || key == InputConstants.KEY_RETURN
                || key == InputConstants.KEY_NUMPADENTER) {
            /* With a single choice on the finished last page, the key picks it. */
            if (pageDone() && lastPage() && choices.size() == 1) choose(0);
            else advance();
            return true;
        }
        // Key 1 maps to choice 0, up to key 9 for choice 8.
        if (key >= InputConstants.KEY_1 && key <= InputConstants.KEY_9 && pageDone() && lastPage()) {
            choose(key - InputConstants.KEY_1);
            return true;
        }
        // Other keys, such as Escape, fall through to the default screen handling.
        return super.keyPressed(key, scan, mods);
    }

    /** No background dimming; the dialogue is drawn over the world. */
    @Override
    public void renderBackground(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Same width formula as init, so right lines up with the panel that init laid out.
        int w = Math.min(PANEL_W, width - 20);
        int right = left + w;
        int bottom = top + panelH;

        /* layered panel: outer rim, borders, inner body */
        g.fill(left, top, right, bottom, 0xFFAF7FC4);
        // Each fill is inset one more pixel, leaving three rings around the inner body.
        g.fill(left + 1, top + 1, right - 1, bottom - 1, 0xFF6B3A78);
        g.fill(left + 2, top + 2, right - 2, bottom - 2, 0xFF3A1B4A);
        g.fill(left + 3, top + 3, right - 3, bottom - 3, 0xFF160F1A);

        /* portrait well */
        int pw = left + PORTRAIT_W + PADDING;
        g.fill(left + 3, top + 3, pw, bottom - 3, 0xFF1F1723);

        renderPortrait(g, mouseX, mouseY);

        int tx = left + PORTRAIT_W + 16;
        /* speaker name */
        g.drawString(font, speaker, tx, top + PADDING, 0xFFFFC94A, true);

        // Budget of characters still to draw. Example: lines of 10 and 8 characters with 13
        // revealed draw the first line whole and 3 characters of the second.
        int shown = (int) revealed;
        int y = top + PADDING + HEADER_H;
        for (String line : lines) {
            if (shown <= 0) break;
            String part = line.length() <= shown ? line : line.substring(0, shown);
            g.drawString(font, part, tx, y, 0xFFFFFFFF, true);
            shown -= line.length();
            y += font.lineHeight + 2;
        }

        /* blinking advance cue while more pages follow */
        if (pageDone() && !lastPage() && (System.currentTimeMillis() / 400L) % 2L == 0L) {
            // Drawn near the bottom-right corner, and toggles every 400 ms.
            g.drawString(font, "\u25BC", right - PADDING - 8, bottom - PADDING - 8, 0xFFFFC94A, true);
        }

        // Buttons are drawn last so they sit above the panel.
        super.render(g, mouseX, mouseY, partialTick);
    }

    private void renderPortrait(GuiGraphics g, int mouseX, int mouseY) {
        if (minecraft == null || minecraft.level == null) return;
        Entity e = minecraft.level.getEntity(entityId);
        // No portrait when the entity isn't loaded on the client or isn't a living entity.
        if (!(e instanceof LivingEntity le)) return;

        /* Scale so the entity's unscaled height fits the portrait box. */
        float baseH = Math.max(0.3f, le.getBbHeight() / Math.max(0.1f, le.getScale()));
        int avail = panelH - 14;
        // Example: panelH 118 gives avail 104, and a 1.8-high entity gets 95.68 / 1.8, about 53,
        // which is inside the 14..56 clamp.
        int scale = Mth.clamp((int) ((avail * 0.92f) / baseH), 14, 56);

        int l = left + 4, t = top + 4;
        // The box spans the portrait well, inside the panel border.
        int r = left + PORTRAIT_W + PADDING - 1, b = top + panelH - 4;

        InventoryScreen.renderEntityInInventoryFollowsMouse(g, l, t, r, b, scale, 0.0625f, mouseX, mouseY, le);
    }

    /** A {@link Button} drawn in the dialogue panel's colours. */
    private final class ChoiceButton extends Button {

        ChoiceButton(int x, int y, int w, int h, Component label, Runnable onPress) {
            super(x, y, w, h, label, b -> onPress.run(), DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Hover or keyboard focus changes the rim, body and text colours and adds a one-pixel
            // highlight along the top.
            boolean hot = isHoveredOrFocused();
            int x = getX(), y = getY(), r = x + width, b = y + height;

            g.fill(x, y, r, b, hot ? 0xFFE8D0F0 : 0xFFAF7FC4);
            g.fill(x + 1, y + 1, r - 1, b - 1, 0xFF6B3A78);
            g.fill(x + 2, y + 2, r - 2, b - 2, hot ? 0xFF6B3A78 : 0xFF1F1723);
            if (hot) g.fill(x + 2, y + 2, r - 2, y + 3, 0xFFAF7FC4);

            // The label is centred horizontally, and vertically with a one-pixel downward nudge.
            g.drawCenteredString(font, getMessage(), x + width / 2, y + (height - font.lineHeight) / 2 + 1,
                    hot ? 0xFFFFC94A : 0xFFFFFFFF);
        }
    }
}
