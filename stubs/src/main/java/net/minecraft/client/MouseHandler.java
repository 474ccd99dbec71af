// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client;

/** Where the mouse points; the stand-in has no window pixels, so the position is in GUI coordinates. */
public class MouseHandler {
    private double x, y;

    public double xpos() { return x; }

    public double ypos() { return y; }

    /** Stand-in only: the host moves the mouse (the game reads it from the window). */
    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
