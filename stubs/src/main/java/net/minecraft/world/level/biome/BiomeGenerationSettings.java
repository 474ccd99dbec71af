// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A biome's placed features, one ordered list per generation step. */
public record BiomeGenerationSettings(List<List<Holder<PlacedFeature>>> features) {}
