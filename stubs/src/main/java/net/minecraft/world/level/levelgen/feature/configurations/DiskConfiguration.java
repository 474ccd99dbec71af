// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A disk: the state it lays (the provider's fallback), the blocks it may replace, its radius range and half height. */
public record DiskConfiguration(BlockState state, List<Block> targets, int minRadius, int maxRadius, int halfHeight) implements FeatureConfiguration {
    public static final Codec<DiskConfiguration> CODEC = json -> {
        JsonObject o = json.getAsJsonObject();
        List<Block> targets = new ArrayList<>();
        o.getAsJsonObject("target").getAsJsonArray("blocks").forEach(b -> targets.add(FeatureConfiguration.block(b.getAsString())));
        JsonElement r = o.get("radius");
        int min = r.isJsonPrimitive() ? r.getAsInt() : r.getAsJsonObject().get("min_inclusive").getAsInt();
        int max = r.isJsonPrimitive() ? min : r.getAsJsonObject().get("max_inclusive").getAsInt();
        return new DiskConfiguration(FeatureConfiguration.state(o.getAsJsonObject("state_provider").getAsJsonObject("fallback").get("state")),
                targets, min, max, o.get("half_height").getAsInt());
    };
}
