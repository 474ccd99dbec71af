// Stand-in of Ponder (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package net.createmod.ponder.api;

public enum PonderPalette {
    WHITE(0xEEEEEE), BLACK(0x221111), RED(0xFF5D6C), GREEN(0x8CBA51), BLUE(0x5F6CAF), SLOW(0x22FF22), MEDIUM(0x0084FF), FAST(0xFF55FF);

    private final int color;

    PonderPalette(int color) { this.color = color; }

    public int getColor() { return color; }
}
