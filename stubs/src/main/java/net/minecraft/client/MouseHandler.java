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

    /** Stand-in only: the left button pressed at x1 y1 on the open screen, the mouse moved with it to x2 y2, and let go there. */
    public void drag(double x1, double y1, double x2, double y2) {
        Minecraft mc = Minecraft.getInstance();
        moveTo(x1, y1);
        mc.screen.mouseClicked(x1, y1, 0);
        moveTo(x2, y2);
        if (mc.screen != null) mc.screen.mouseDragged(x2, y2, 0, x2 - x1, y2 - y1);
        if (mc.screen != null) mc.screen.mouseReleased(x2, y2, 0);
    }

    /** Stand-in only: the wheel turned by {@code amount} (away from the player is positive) with the mouse at x y over the open screen. */
    public void scroll(double x, double y, double amount) {
        moveTo(x, y);
        Minecraft.getInstance().screen.mouseScrolled(x, y, 0, amount);
    }
}
