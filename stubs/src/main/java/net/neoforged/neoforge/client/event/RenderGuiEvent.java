// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

/** Around the drawing of the in-game HUD. */
public abstract class RenderGuiEvent extends Event {
    private final GuiGraphics guiGraphics;

    protected RenderGuiEvent(GuiGraphics guiGraphics) { this.guiGraphics = guiGraphics; }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }
    public net.minecraft.client.DeltaTracker getPartialTick() { return net.minecraft.client.DeltaTracker.ZERO; }

    /** Before the HUD is drawn. */
    public static class Pre extends RenderGuiEvent {
        public Pre(GuiGraphics guiGraphics) { super(guiGraphics); }
    }

    /** After the HUD is drawn. */
    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphics guiGraphics) { super(guiGraphics); }
    }
}
