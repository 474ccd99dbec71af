// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** An ore vein: its size and which ore each host block becomes (block_match targets). */
public record OreConfiguration(List<TargetBlockState> targetStates, int size) implements FeatureConfiguration {
    public record TargetBlockState(Block target, BlockState state) {}

    public static final Codec<OreConfiguration> CODEC = json -> {
        JsonObject o = json.getAsJsonObject();
        List<TargetBlockState> targets = new ArrayList<>();
        o.getAsJsonArray("targets").forEach(t -> targets.add(new TargetBlockState(
                FeatureConfiguration.block(t.getAsJsonObject().getAsJsonObject("target").get("block").getAsString()),
                FeatureConfiguration.state(t.getAsJsonObject().get("state")))));
        return new OreConfiguration(targets, o.get("size").getAsInt());
    };
}
