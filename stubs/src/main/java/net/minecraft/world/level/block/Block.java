// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final String name;
    private final BlockState defaultState;

    public Block(String name) {
        super(BlockBehaviour.Properties.of());
        this.name = name;
        this.defaultState = new BlockState(this);
    }

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.name = getClass().getSimpleName();
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public RenderShape getRenderShape(BlockState state) { return this == Blocks.AIR ? RenderShape.INVISIBLE : RenderShape.MODEL; }
    @Override public String toString() { return name; }
}
