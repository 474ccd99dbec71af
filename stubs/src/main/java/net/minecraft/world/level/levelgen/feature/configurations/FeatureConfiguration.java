// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonElement;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface FeatureConfiguration {
    /** A registered block of a data file by id. */
    static Block block(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == null) throw new IllegalStateException("Unknown block " + id);
        return block;
    }

    /** A block state of a data file, {"Name": id} (default state). */
    static BlockState state(JsonElement json) {
        return block(json.getAsJsonObject().get("Name").getAsString()).defaultBlockState();
    }
}
