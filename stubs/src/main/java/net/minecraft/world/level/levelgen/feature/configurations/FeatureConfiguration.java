// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonElement;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public interface FeatureConfiguration {
    /** A block of a data file by id: a registered one, or a vanilla one of the stand-in's {@link Blocks}. */
    static Block block(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        Block block = BuiltInRegistries.BLOCK.get(rl);
        if (block != null) return block;
        try {
            return (Block) Blocks.class.getField(rl.getPath().toUpperCase()).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unknown block " + id);
        }
    }

    /** A block state of a data file, {"Name": id} (default state). */
    static BlockState state(JsonElement json) {
        return block(json.getAsJsonObject().get("Name").getAsString()).defaultBlockState();
    }
}
