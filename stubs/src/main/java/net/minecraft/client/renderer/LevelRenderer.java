// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Draws the world; only the light lookup is kept: the stand-in world is lit by full daylight. */
public class LevelRenderer {
    public static int getLightColor(BlockGetter level, BlockPos pos) { return LightTexture.FULL_BRIGHT; }
}
