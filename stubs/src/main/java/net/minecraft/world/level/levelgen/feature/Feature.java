// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A kind of world decoration; its configured forms come from data files, read by its config codec. */
public abstract class Feature<FC extends FeatureConfiguration> {
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration> ORE = new OreFeature(net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration.CODEC);
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.DiskConfiguration> DISK = new DiskFeature(net.minecraft.world.level.levelgen.feature.configurations.DiskConfiguration.CODEC);

    private final Codec<FC> configCodec;

    public Feature(Codec<FC> configCodec) { this.configCodec = configCodec; }

    public Codec<FC> configCodec() { return configCodec; }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    public boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return place(new FeaturePlaceContext<>(level, generator, random, origin, config));
    }
}
