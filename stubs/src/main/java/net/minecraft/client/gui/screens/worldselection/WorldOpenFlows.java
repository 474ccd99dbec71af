// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.gui.screens.worldselection;

/** Opens a saved world; the stand-in starts with its one world already open, so there is nothing to open. */
public class WorldOpenFlows {
    public void openWorld(String levelId, Runnable onCancel) {}

    /** Creates a new world; as with openWorld, the stand-in's one world is already open. */
    public void createFreshLevel(String levelName, net.minecraft.world.level.LevelSettings settings,
                                 net.minecraft.world.level.levelgen.WorldOptions options,
                                 java.util.function.Function<net.minecraft.core.RegistryAccess, net.minecraft.world.level.levelgen.WorldDimensions> dimensions,
                                 net.minecraft.client.gui.screens.Screen lastScreen) {}
}
