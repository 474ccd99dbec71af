/*
 * Registers sixteen Feature types, each configured by NoneFeatureConfiguration, on the FEATURES
 * deferred register, and declares nineteen configured-feature keys in the mod namespace. The types
 * are code that runs during generation; the keys only point at data files, so the two lists do not
 * match one to one. Some keys, such as the ore and mud-pot ones, have no type in this class, so
 * their data names a feature type registered elsewhere.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.worldgen.HfilBloodPoolFeature;
import com.beltatix.zenkai.worldgen.HfilBoilingPoolFeature;
import com.beltatix.zenkai.worldgen.HfilCairnFeature;
import com.beltatix.zenkai.worldgen.HfilFrozenLakeFeature;
import com.beltatix.zenkai.worldgen.HfilGasCraterFeature;
import com.beltatix.zenkai.worldgen.HfilGeyserFeature;
import com.beltatix.zenkai.worldgen.HfilOniCauldronFeature;
import com.beltatix.zenkai.worldgen.HfilSulfurFieldFeature;
import com.beltatix.zenkai.worldgen.HfilTerraceFeature;
import com.beltatix.zenkai.worldgen.JanembaDomeFeature;
import com.beltatix.zenkai.worldgen.JanembaMoundFeature;
import com.beltatix.zenkai.worldgen.JanembaNubFeature;
import com.beltatix.zenkai.worldgen.JanembaOrbFeature;
import com.beltatix.zenkai.worldgen.JanembaRibFeature;
import com.beltatix.zenkai.worldgen.JanembaSpineRidgeFeature;
import com.beltatix.zenkai.worldgen.JanembaSpireFeature;

import java.util.function.Function;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Los tipos de feature del Otromundo y las claves de sus features configuradas; cada clave nombra un
 * JSON de data/zenkai/worldgen/configured_feature.
 */
public final class ModConfiguredFeatures {
    /**
     * Must stay above the holders: each one calls feature(), which registers through this field
     * during static initialisation.
     */
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, Zenkai.MODID);

    /**
     * A holder's get() works only after the feature registry has fired and bound it.
     */
    public static final DeferredHolder<Feature<?>, HfilGeyserFeature> HFIL_GEYSER = feature("hfil_geyser", HfilGeyserFeature::new);
    public static final DeferredHolder<Feature<?>, HfilBloodPoolFeature> HFIL_BLOOD_POOL = feature("hfil_blood_pool", HfilBloodPoolFeature::new);
    public static final DeferredHolder<Feature<?>, HfilBoilingPoolFeature> HFIL_BOILING_POOL = feature("hfil_boiling_pool", HfilBoilingPoolFeature::new);
    public static final DeferredHolder<Feature<?>, HfilFrozenLakeFeature> HFIL_FROZEN_LAKE = feature("hfil_frozen_lake", HfilFrozenLakeFeature::new);
    public static final DeferredHolder<Feature<?>, HfilGasCraterFeature> HFIL_GAS_CRATER = feature("hfil_gas_crater", HfilGasCraterFeature::new);
    public static final DeferredHolder<Feature<?>, HfilCairnFeature> HFIL_CAIRNS = feature("hfil_cairns", HfilCairnFeature::new);
    public static final DeferredHolder<Feature<?>, HfilOniCauldronFeature> HFIL_ONI_CAULDRON = feature("hfil_oni_cauldron", HfilOniCauldronFeature::new);
    public static final DeferredHolder<Feature<?>, HfilSulfurFieldFeature> HFIL_SULFUR_FIELD = feature("hfil_sulfur_field", HfilSulfurFieldFeature::new);
    public static final DeferredHolder<Feature<?>, HfilTerraceFeature> HFIL_TERRACES = feature("hfil_terraces", HfilTerraceFeature::new);
    public static final DeferredHolder<Feature<?>, JanembaDomeFeature> JANEMBA_DOME = feature("janemba_dome", JanembaDomeFeature::new);
    public static final DeferredHolder<Feature<?>, JanembaMoundFeature> JANEMBA_MOUND = feature("janemba_mound", JanembaMoundFeature::new);
    public static final DeferredHolder<Feature<?>, JanembaNubFeature> JANEMBA_NUB = feature("janemba_nub", JanembaNubFeature::new);
    public static final DeferredHolder<Feature<?>, JanembaOrbFeature> JANEMBA_ORB = feature("janemba_orb", JanembaOrbFeature::new);
    public static final DeferredHolder<Feature<?>, JanembaRibFeature> JANEMBA_RIB = feature("janemba_rib", JanembaRibFeature::new);
    /**
     * The id janemba_ridge comes from the string, not from the class name
     * JanembaSpineRidgeFeature; configured JSON has to use the string.
     */
    public static final DeferredHolder<Feature<?>, JanembaSpineRidgeFeature> JANEMBA_RIDGE = feature("janemba_ridge", JanembaSpineRidgeFeature::new);
    public static final DeferredHolder<Feature<?>, JanembaSpireFeature> JANEMBA_SPIRE = feature("janemba_spire", JanembaSpireFeature::new);

    /**
     * Keys reuse the paths of the types but live in the configured-feature registry, so
     * hfil_geyser as a type and as a key do not clash.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_GEYSER_KEY = key("hfil_geyser");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_BOILING_POOL_KEY = key("hfil_boiling_pool");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_FROZEN_LAKE_KEY = key("hfil_frozen_lake");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_GAS_CRATER_KEY = key("hfil_gas_crater");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_CAIRNS_KEY = key("hfil_cairns");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_MUD_POT_KEY = key("hfil_mud_pot");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_ONI_CAULDRON_KEY = key("hfil_oni_cauldron");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_SULFUR_FIELD_KEY = key("hfil_sulfur_field");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_TERRACES_KEY = key("hfil_terraces");
    /**
     * Field names need not end in _KEY; only the path string links a key to its JSON.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_ORE_IRON = key("hfil_ore_iron");
    public static final ResourceKey<ConfiguredFeature<?, ?>> HFIL_ORE_BOULDER_KEY = key("hfil_ore_boulder");
    public static final ResourceKey<ConfiguredFeature<?, ?>> KATCHIN_ORE_OW_KEY = key("katchin_ore_ow");
    public static final ResourceKey<ConfiguredFeature<?, ?>> JANEMBA_DOME_KEY = key("janemba_dome");
    public static final ResourceKey<ConfiguredFeature<?, ?>> JANEMBA_MOUND_KEY = key("janemba_mound");
    public static final ResourceKey<ConfiguredFeature<?, ?>> JANEMBA_NUB_KEY = key("janemba_nub");
    public static final ResourceKey<ConfiguredFeature<?, ?>> JANEMBA_ORB_KEY = key("janemba_orb");
    public static final ResourceKey<ConfiguredFeature<?, ?>> JANEMBA_RIB_KEY = key("janemba_rib");
    public static final ResourceKey<ConfiguredFeature<?, ?>> JANEMBA_RIDGE_KEY = key("janemba_ridge");
    public static final ResourceKey<ConfiguredFeature<?, ?>> JANEMBA_SPIRE_KEY = key("janemba_spire");

    private ModConfiguredFeatures() {}

    /**
     * Generic over the concrete feature class so each holder keeps its exact type, e.g.
     * DeferredHolder<Feature<?>, HfilGeyserFeature> for hfil_geyser.
     */
    private static <F extends Feature<NoneFeatureConfiguration>> DeferredHolder<Feature<?>, F> feature(
            String name, Function<Codec<NoneFeatureConfiguration>, F> factory) {
        // The factory is each feature's codec-taking constructor. For example,
        // feature("hfil_geyser", HfilGeyserFeature::new) registers a supplier that later calls new
        // HfilGeyserFeature(NoneFeatureConfiguration.CODEC), so configured JSON for these types
        // carries an empty config.
        return FEATURES.register(name, () -> factory.apply(NoneFeatureConfiguration.CODEC));
    }

    /**
     * Paths are joined to Zenkai.MODID under the configured-feature registry; for example,
     * key("janemba_orb") names MODID:janemba_orb.
     */
    private static ResourceKey<ConfiguredFeature<?, ?>> key(String name) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.fromNamespaceAndPath(Zenkai.MODID, name));
    }
}
