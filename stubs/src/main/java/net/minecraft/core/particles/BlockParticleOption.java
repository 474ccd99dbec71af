// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; this.state = state; }

    @Override public ParticleType<BlockParticleOption> getType() { return type; }
    public BlockState getState() { return state; }

    /** Read from data: the block of "block_state" (its "Name"), in its default state, as the stand-in keeps states by block. */
    public static com.mojang.serialization.MapCodec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
        return json -> new BlockParticleOption(type, net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(net.minecraft.resources.ResourceLocation.parse(
                json.getAsJsonObject("block_state").get("Name").getAsString())).defaultBlockState());
    }

    /** Over the network: the block's id. */
    public static net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, BlockParticleOption> streamCodec(ParticleType<BlockParticleOption> type) {
        return net.minecraft.network.codec.StreamCodec.<net.minecraft.network.RegistryFriendlyByteBuf, BlockParticleOption>of(
                (buf, o) -> buf.writeResourceLocation(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(o.state.getBlock())),
                buf -> new BlockParticleOption(type, net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(buf.readResourceLocation()).defaultBlockState()));
    }
}
