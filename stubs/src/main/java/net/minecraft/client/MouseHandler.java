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

    /**
     * Stand-in only: a click of a button (0 left, 1 right) as the game's mouse handler hands it on. An open screen has the
     * mouse: it takes the press, then the release (whatever screen is open by then), at the mouse's position, and nothing
     * in the world is used; with no screen, the click is the attack (left) or use (right) key's.
     */
    public void click(int button) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) {
            (button == 0 ? mc.options.keyAttack : mc.options.keyUse).click();
            return;
        }
        mc.screen.mouseClicked(x, y, button);
        if (mc.screen != null) mc.screen.mouseReleased(x, y, button);
    }
}
