/*
 * Draws a scrollable log of rage chronicle entries read from RageChronicleClientState, newest
 * first, inside a viewport handed in by the caller. layout must run before render, inList or
 * scrollBy, because it fixes the list rectangle that they all read. The scroll offset persists
 * across frames: scrollBy changes it, and render clamps it again each frame. Each row shows a form
 * badge, a headline, an outcome line, a time and a tag. Hovering a row opens a tooltip with the
 * full details, drawn after clipping ends.
 */
package com.beltatix.zenkai.client.gui.screens.skilltree;

import com.beltatix.zenkai.client.gui.NineSlice;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.rage.RageChronicle.Entry;
import com.beltatix.zenkai.feature.rage.RageChronicleClientState;
import com.beltatix.zenkai.feature.rage.RageTrigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

final class RageChroniclePanel {

    /** Fixed row height. */
    static final int ROW_H = 30;

    /**
     * Horizontal gap between each viewport edge and the list frame.
     */
    private static final int SIDE = 6;

    /** Gap between the plate's inner edge and the rows. */
    private static final int ROW_INSET = 4;

    /**
     * Badge square size in pixels; with ROW_H 30 it sits (30 - 16) / 2 = 7 px below the row top.
     */
    private static final int ICON = 16;
    /**
     * Row cards leave this width, plus 2 px, free on the right for the scrollbar track.
     */
    private static final int SCROLLBAR_W = 3;

    private static final int ROW_BG      = 0xFF201C2E;
    private static final int ROW_BG_HOVER = 0xFF2A263C;

    /**
     * Pixel offset of the list content, kept between 0 and maxScroll for the current row count.
     */
    private int scroll;

    /** Clipped list viewport -- captured in {@link #layout}, read by {@link #inList}. */
    private int listX1, listY1, listX2, listY2;

    /**
     * The 43 px top offset clears the title plate, which spans vpTop+27 to vpTop+39. For example,
     * a viewport from 0 to 200 gives a list from 43 to 165.
     */
    void layout(int vpLeft, int vpTop, int vpRight, int vpBottom) {
        listX1 = vpLeft + SIDE;
        listX2 = vpRight - SIDE;
        listY1 = vpTop + 43;
        listY2 = vpBottom - 35;
    }

    /**
     * Bounds are half-open. All four fields start at 0, so before the first layout call no point
     * is inside.
     */
    boolean inList(double mx, double my) {
        return mx >= listX1 && mx < listX2 && my >= listY1 && my < listY2;
    }

    /** Newest first, computed fresh each frame. */
    private static List<Entry> newestFirst() {
        // Copies the source in reverse order, so the client state's list is never reordered.
        List<Entry> src = RageChronicleClientState.entries();
        List<Entry> out = new ArrayList<>(src.size());
        for (int i = src.size() - 1; i >= 0; i--) out.add(src.get(i));
        return out;
    }

    /**
     * Example: with a list 122 px tall, 114 px remain after both insets. Five rows (150 px) give
     * 150 - 114 + 4 = 40, while three rows (90 px) give 0, meaning no scrolling.
     */
    private int maxScroll(int rows) {
        // +4: keep the last row's bottom a little clear of the list frame's bottom bar.
        return Math.max(0, rows * ROW_H - (listY2 - listY1 - ROW_INSET * 2) + 4);
    }

    /**
     * A positive notch count lowers the offset, moving toward the newest rows, by half a row (15
     * px) per notch. The result is clamped into range; for example, -1 notch from 0 with a max of
     * 40 gives 15.
     */
    void scrollBy(double notches) {
        int rows = RageChronicleClientState.entries().size();
        scroll = Math.max(0, Math.min(maxScroll(rows), scroll - (int) Math.round(notches * ROW_H / 2.0)));
    }

    /**
     * A screen point on row {@code i} in the current layout (scroll included).
     */
    int[] devRowCenter(int i) {
        // Row index i counts in the displayed newest-first order. The y value is 12 px below the
        // row's top, using the same top position that render computes.
        return new int[] { (listX1 + listX2) / 2 - 20, listY1 + ROW_INSET + i * ROW_H - scroll + 12 };
    }

    void resetScroll() {
        scroll = 0;
    }

    void render(GuiGraphics g, Font font, int mx, int my, int screenW, int screenH, int vpCx, int vpTop) {
        // Title plate just above the list.
        Component title = titleText();
        int tw = font.width(title);
        NineSlice.plateFrame(g, vpCx - tw / 2 - 6, vpTop + 27, tw + 12, 12);
        g.drawCenteredString(font, title, vpCx, vpTop + 30, 0xFFFFC94A);

        NineSlice.plateFrame(g, listX1, listY1, listX2 - listX1, listY2 - listY1);

        // While the data is not loaded, only the frames and the loading text are drawn, and scroll
        // keeps its value.
        if (!RageChronicleClientState.loaded()) {
            g.drawCenteredString(font, Component.translatable("screen.zenkai.rage.loading"),
                    (listX1 + listX2) / 2, (listY1 + listY2) / 2 - 4, 0xFFAAAAAA);
            return;
        }
        List<Entry> list = newestFirst();
        if (list.isEmpty()) {
            drawEmpty(g, font);
            return;
        }

        // The list can shrink, or the viewport can grow, after the last scrollBy, so the offset is
        // clamped again here before the rows are placed.
        scroll = Math.min(scroll, maxScroll(list.size()));
        Entry hovered = null;
        g.enableScissor(listX1, listY1, listX2, listY2);
        int y = listY1 + ROW_INSET - scroll;
        for (int i = 0; i < list.size(); i++, y += ROW_H) {
            // Rows fully outside the list are skipped. Partly visible rows are drawn and cut off
            // by the scissor.
            if (y + ROW_H < listY1 || y > listY2) continue;
            // The inList test stops rows clipped outside the viewport from taking hover. The -2
            // leaves out the gap between cards, so at most one row matches.
            boolean over = inList(mx, my) && my >= y && my < y + ROW_H - 2;
            if (over) hovered = list.get(i);
            drawRow(g, font, list.get(i), y, over);
        }
        drawScrollbar(g, list.size());
        g.disableScissor();

        // Drawn after disableScissor so the tooltip can extend past the list frame.
        if (hovered != null) drawTooltip(g, font, hovered, mx, my, screenW, screenH);
    }

    private Component titleText() {
        int n = RageChronicleClientState.entries().size();
        Component base = Component.translatable("screen.zenkai.rage.title");
        // The count is added only when entries exist and loading has finished.
        return n > 0 && RageChronicleClientState.loaded()
                ? Component.empty().append(base).append(" (" + n + ")") : base;
    }

    private void drawEmpty(GuiGraphics g, Font font) {
        int w = listX2 - listX1 - 24;
        List<FormattedCharSequence> lines = font.split(Component.translatable("screen.zenkai.rage.empty"), w);
        // Centres the wrapped block vertically, using 11 px per line.
        int y = (listY1 + listY2) / 2 - lines.size() * 11 / 2;
        for (FormattedCharSequence line : lines) {
            g.drawString(font, line, (listX1 + listX2) / 2 - font.width(line) / 2, y, 0xFFAAAAAA, true);
            y += 11;
        }
    }

    private void drawRow(GuiGraphics g, Font font, Entry e, int y, boolean over) {
        int x = listX1 + ROW_INSET;
        // Card width leaves out both insets, the scrollbar and a 2 px gap.
        int w = listX2 - listX1 - ROW_INSET * 2 - SCROLLBAR_W - 2;

        // Row card: dark fill over the plate, warm accent bars on hover only.
        g.fill(x, y, x + w, y + ROW_H - 2, over ? ROW_BG_HOVER : ROW_BG);
        if (over) {
            // One-pixel accent bars along the card's top and bottom edges.
            g.fill(x, y, x + w, y + 1, 0xFFFFC94A);
            g.fill(x, y + ROW_H - 3, x + w, y + ROW_H - 2, 0xFFFFC94A);
        }

        // Left: the form this moment is about (or a generic glyph for events with no known form).
        drawFormBadge(g, e, x + 4, y + (ROW_H - ICON) / 2);

        // Middle: the two lines.
        int color2 = lineTwoColor(e);
        g.drawString(font, lineOne(e),  x + 4 + ICON + 6, y + 5,  0xFFFFFFFF, true);
        g.drawString(font, lineTwo(e),  x + 4 + ICON + 6, y + 16, color2, true);

        // Right: date (time of day) over a short tag.
        Component date = dateText(e.worldTime());
        // Right-aligned 4 px inside the card edge. The tag below uses the same alignment.
        g.drawString(font, date, x + w - 4 - font.width(date), y + 5, 0xFFAAAAAA, true);
        Component tag = tagText(e);
        g.drawString(font, tag, x + w - 4 - font.width(tag), y + 16,
                tagColor(e), true);
    }

    private static void drawFormBadge(GuiGraphics g, Entry e, int x, int y) {
        ResourceLocation form = formOf(e);
        // The grey placeholder is used when the target form is empty, cannot be parsed, or is not
        // known to FormDef.
        if (form != null && FormDef.get(form) != null) {
            FormIcons.draw(g, form, x, y, ICON, 0xFFFFFFFF);
        } else {
            g.fill(x, y, x + ICON, y + ICON, 0xFF161224);
            g.fill(x + 2, y + 2, x + ICON - 2, y + ICON - 2, 0xFF6A6A72);
        }
    }

    private void drawScrollbar(GuiGraphics g, int rows) {
        int max = maxScroll(rows);
        // No scrollbar is drawn when the content fits. This also guarantees that max is positive
        // for the division below.
        if (max <= 0) return;
        int trackTop = listY1 + 6;
        int trackH = listY2 - listY1 - 12;
        int x = listX2 - SCROLLBAR_W - 4;
        g.fill(x, trackTop, x + SCROLLBAR_W, trackTop + trackH, 0xFF14121F);
        // Thumb height is proportional to the visible share of the content, at least 12 px and at
        // most the track height. Example: a 110 px track, a 122 px list and 10 rows (300 px) give
        // 110*122/300 = 44.
        int thumbH = Math.min(trackH, Math.max(12, trackH * (listY2 - listY1) / (rows * ROW_H)));
        // The thumb moves linearly from the track top at scroll 0 to the track bottom at max.
        int thumbY = trackTop + (trackH - thumbH) * scroll / max;
        g.fill(x, thumbY, x + SCROLLBAR_W, thumbY + thumbH, 0xFF8A755E);
    }

    private void drawTooltip(GuiGraphics g, Font font, Entry e, int mx, int my, int screenW, int screenH) {
        List<Component> lines = new ArrayList<>();
        // Headline: the moment itself.
        List<Integer> colors = new ArrayList<>();
        lines.add(lineOne(e));
        colors.add(0xFFFFC94A);
        lines.add(descriptionOf(e));
        colors.add(0xFFFFFFFF);
        if (!e.related().isEmpty()) {
            lines.add(Component.translatable("screen.zenkai.rage.tip.about", e.related()));
            colors.add(0xFFAAAAAA);
        }
        ResourceLocation form = formOf(e);
        if (form != null) {
            lines.add(Component.translatable("screen.zenkai.rage.tip.form", formName(form)));
            colors.add(0xFFFFFFFF);
        }
        lines.add(Component.translatable("screen.zenkai.rage.tip.result", resultName(e)));
        colors.add(lineTwoColor(e));
        // A negative value stands for "not recorded"; the mastery line needs both values.
        if (e.masteryBefore() >= 0 && e.masteryAfter() >= 0) {
            lines.add(Component.translatable("screen.zenkai.rage.tip.mastery",
                    pct(e.masteryBefore()), pct(e.masteryAfter())));
            colors.add(0xFF7FD4FF);
        }
        if (e.ignoredByCooldown()) {
            lines.add(Component.translatable("screen.zenkai.rage.tip.cooldown"));
            colors.add(0xFFAAAAAA);
        }
        lines.add(Component.translatable("screen.zenkai.rage.tip.via", viaName(e)));
        colors.add(0xFFAAAAAA);
        if (e.cinematicPlayed()) {
            lines.add(Component.translatable("screen.zenkai.rage.tip.cinematic"));
            colors.add(0xFFAAAAAA);
        }
        lines.add(dateText(e.worldTime()));
        colors.add(0xFFAAAAAA);

        int w = 12;
        for (Component c : lines) w = Math.max(w, font.width(c) + 12);
        // 5 px of padding above and below, plus 10 px per line.
        int h = 5 + 5 + lines.size() * 10;
        // Puts the tooltip below and to the right of the cursor, pulled back to stay 6 px inside
        // the screen. The max calls below win when the tooltip is larger than the screen.
        int x = Math.min(mx + 12, screenW - w - 6);
        int y = Math.min(my + 6, screenH - h - 6);
        x = Math.max(6, x);
        y = Math.max(6, y);

        g.pose().pushPose();
        // Raises the tooltip to z 400 so it covers the rows and the scrollbar.
        g.pose().translate(0, 0, 400);
        NineSlice.plateFrame(g, x, y, w, h);
        int ty = y + 5;
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), x + 6, ty, colors.get(i), true);
            ty += 10;
        }
        g.pose().popPose();
    }

    @Nullable
    private static ResourceLocation formOf(Entry e) {
        // An empty string gives null without parsing, and a malformed id also gives null through
        // tryParse.
        return e.targetForm().isEmpty() ? null : ResourceLocation.tryParse(e.targetForm());
    }

    /** The form's display name, via its lang key. */
    private static Component formName(ResourceLocation form) {
        return Component.translatable(FormDef.nameKey(form));
    }

    @Nullable
    private static RageTrigger triggerOf(Entry e) {
        // Nullable because the trigger string may not match any RageTrigger.
        return RageTrigger.parse(e.trigger());
    }

    /** Sentinel trigger marking a first transformation rather than a rage trigger. */
    private static boolean isFirst(Entry e) {
        return "FORM_FIRST".equals(e.trigger());
    }

    private static Component someone(Entry e) {
        return e.related().isEmpty()
                ? Component.translatable("screen.zenkai.rage.someone")
                : Component.literal(e.related());
    }

    /** Headline: the first-transformation line, or the trigger's line naming who was involved. */
    static Component lineOne(Entry e) {
        if (isFirst(e)) return Component.translatable("screen.zenkai.rage.first");
        // The lang key comes from the trigger string, e.g. "PET_DEATH" gives
        // screen.zenkai.rage.line.pet_death. Locale.ROOT keeps the lowercasing independent of the
        // user's locale.
        return Component.translatable(
                "screen.zenkai.rage.line." + e.trigger().toLowerCase(Locale.ROOT),
                someone(e));
    }

    /** A longer sentence describing the moment (used on hover, not as the compact line). */
    private static Component descriptionOf(Entry e) {
        if (isFirst(e)) return Component.translatable("screen.zenkai.rage.desc.form_first");
        return Component.translatable("screen.zenkai.rage.desc." + e.trigger().toLowerCase(Locale.ROOT));
    }

    private static Component resultName(Entry e) {
        return Component.translatable("screen.zenkai.rage.result." + e.result().toLowerCase(Locale.ROOT));
    }

    private static Component viaName(Entry e) {
        // Only an exact "rage" value picks the rage key; any other value, including case variants,
        // reads as other.
        return Component.translatable(e.acquisition().equals("rage")
                ? "screen.zenkai.rage.via.rage" : "screen.zenkai.rage.via.other");
    }

    private static String pct(float v) {
        // Rounds half up, e.g. 49.5 becomes "50%".
        return Math.round(v) + "%";
    }

    /**
     * Line two: how the entry played out, by its result.
     */
    private static Component lineTwo(Entry e) {
        ResourceLocation form = formOf(e);
        Component name = form == null ? Component.empty() : formName(form);
        // In the default branch, a first transformation with a parseable form shows just the form
        // name. Otherwise the line says cooldown or noted, depending on ignoredByCooldown.
        return switch (e.result()) {
            case "AWAKENING" -> Component.translatable("screen.zenkai.rage.row.awakening", name);
            case "PROGRESS"  -> Component.translatable("screen.zenkai.rage.row.progress",
                    name, pct(e.masteryBefore()), pct(e.masteryAfter()));
            // First transformations show the form name; anything else is cooldown or noted.
            default          -> isFirst(e) && form != null ? name : Component.translatable(
                    e.ignoredByCooldown() ? "screen.zenkai.rage.row.cooldown" : "screen.zenkai.rage.row.noted");
        };
    }

    private static int lineTwoColor(Entry e) {
        // A first transformation takes this colour whatever its result string.
        if (isFirst(e)) return 0xFFC58BD8;
        return switch (e.result()) {
            case "AWAKENING" -> 0xFFFFC94A;
            case "PROGRESS"  -> 0xFF7FD4FF;
            default          -> 0xFFAAAAAA;
        };
    }

    /** Right column tag: the kind of entry. */
    private static Component tagText(Entry e) {
        // Checks run in order: first transformation, then pet death, then a RECORDED result, and
        // everything else is tagged as rage.
        if (isFirst(e)) return Component.translatable("screen.zenkai.rage.tag.other");
        if (RageTrigger.PET_DEATH == triggerOf(e))
            return Component.translatable("screen.zenkai.rage.tag.pet");
        if (e.result().equals("RECORDED"))
            return Component.translatable("screen.zenkai.rage.tag.noted");
        return Component.translatable("screen.zenkai.rage.tag.rage");
    }

    private static int tagColor(Entry e) {
        // Recorded entries and first transformations get a neutral grey tag; the rest match the
        // outcome line's colour.
        return e.result().equals("RECORDED") || isFirst(e) ? 0xFFAAAAAA : lineTwoColor(e);
    }

    /** Game day and time of day from world ticks (24000 per day, tick 0 reads as 06:00). */
    static Component dateText(long worldTime) {
        // Example: worldTime 30500 gives day 1 and tod 6500, so hours are (6 + 6) % 24 = 12 and
        // minutes are 500*60/1000 = 30, which reads "12:30".
        long day = worldTime / 24000L;
        long tod = worldTime % 24000L;
        long hours = (tod / 1000L + 6L) % 24L;
        long minutes = (tod % 1000L) * 60L / 1000L;
        return Component.translatable("screen.zenkai.rage.date",
                day, String.format("%02d:%02d", hours, minutes));
    }
}
