// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.gui.screens.worldselection;

/** Opens a saved world; the stand-in starts with its one world already open, so there is nothing to open. */
public class WorldOpenFlows {
    public void openWorld(String levelId, Runnable onCancel) {}
}
