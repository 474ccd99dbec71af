// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final BlockState state;

    public BlockParticleOption(BlockState state) { this.state = state; }

    public BlockState getState() { return state; }
}
