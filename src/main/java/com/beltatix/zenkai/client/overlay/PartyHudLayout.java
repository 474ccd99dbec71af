package com.beltatix.zenkai.client.overlay;

/**
 * Where the party rows go: a column on the left edge, centred vertically on the screen,
 * one row ({@link #ROW_STEP} px) per shown member.
 */
public record PartyHudLayout(int rowX, int top) {

    /** Row height: the 16-px head plus the frame and a gap. */
    public static final int ROW_STEP = 20;
    private static final int MARGIN = 4;

    public static PartyHudLayout current(int guiWidth, int guiHeight, int members) {
        int stack = members * ROW_STEP;
        return new PartyHudLayout(MARGIN, Math.max(MARGIN, (guiHeight - stack) / 2));
    }

    public int rowY(int index) { return top + index * ROW_STEP; }
}
