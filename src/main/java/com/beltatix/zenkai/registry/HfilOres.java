/*
 * Describes the Hfil ore variants as two enums, crossed to give one ore per pair: Stone holds the
 * host block, map color and name key, and Type holds the vanilla counterpart, XP provider,
 * smelting data, tags and tool tier. id builds a registry name from the two keys. get looks up the
 * registered block in ModBlocks.HFIL_ORES. stoneOf maps a ground block state back to its Stone.
 * Host and vanilla blocks are Suppliers, so registered blocks are only fetched when a supplier is
 * called.
 */
package com.beltatix.zenkai.registry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Hfil ore variant data: ores exist for every {@link Type} in every {@link Stone}.
 * Block registry names are generated as {@code hfil_<stone>_<type>_ore}.
 */
public final class HfilOres {
    /**
     * Holds only static helpers and nested enums, so no instances are created.
     */
    private HfilOres() {}

    /** A stone body the ores can sit in. {@link #key} forms the registry name. */
    public enum Stone {
        /**
         * The lambda defers ModBlocks' deferred-block get() until host.get() runs, rather than
         * calling it while the enum initialises.
         */
        SCORCHED("scorched", () -> ModBlocks.HFIL_SCORCHED_STONE.get(), MapColor.NETHER),
        PALE("pale", () -> ModBlocks.HFIL_PALE_STONE.get(), MapColor.SNOW),
        // Cinder sand also maps to this stone, see stoneOf.
        CINDER("cinder", () -> ModBlocks.HFIL_CINDER_SANDSTONE.get(), MapColor.COLOR_BROWN);

        /**
         * Lowercase fragment that id() inserts between "hfil_" and the type key.
         */
        public final String key;
        public final Supplier<Block> host;
        public final MapColor mapColor;

        Stone(String key, Supplier<Block> host, MapColor mapColor) {
            this.key = key;
            this.host = host;
            this.mapColor = mapColor;
        }
    }

    public enum Type {
        /**
         * UniformInt.of(0, 2) yields 0, 1 or 2, with both bounds inclusive, and ConstantInt.of(0)
         * always yields 0. COAL passes null as its tool tag, so it has no tier requirement.
         */
        COAL("coal", () -> Blocks.COAL_ORE, UniformInt.of(0, 2), () -> Items.COAL, 0.1f,
                BlockTags.COAL_ORES, ItemTags.COAL_ORES,
                Tags.Blocks.ORES_COAL, Tags.Items.ORES_COAL, null),
        IRON("iron", () -> Blocks.IRON_ORE, ConstantInt.of(0), () -> Items.IRON_INGOT, 0.7f,
                BlockTags.IRON_ORES, ItemTags.IRON_ORES,
                Tags.Blocks.ORES_IRON, Tags.Items.ORES_IRON, BlockTags.NEEDS_STONE_TOOL),
        COPPER("copper", () -> Blocks.COPPER_ORE, ConstantInt.of(0), () -> Items.COPPER_INGOT, 0.7f,
                BlockTags.COPPER_ORES, ItemTags.COPPER_ORES,
                Tags.Blocks.ORES_COPPER, Tags.Items.ORES_COPPER, BlockTags.NEEDS_STONE_TOOL),
        GOLD("gold", () -> Blocks.GOLD_ORE, ConstantInt.of(0), () -> Items.GOLD_INGOT, 1.0f,
                BlockTags.GOLD_ORES, ItemTags.GOLD_ORES,
                Tags.Blocks.ORES_GOLD, Tags.Items.ORES_GOLD, BlockTags.NEEDS_IRON_TOOL),
        /**
         * REDSTONE passes null for xp, so code reading Type.xp must handle null.
         */
        REDSTONE("redstone", () -> Blocks.REDSTONE_ORE, null, () -> Items.REDSTONE, 0.7f,
                BlockTags.REDSTONE_ORES, ItemTags.REDSTONE_ORES,
                Tags.Blocks.ORES_REDSTONE, Tags.Items.ORES_REDSTONE, BlockTags.NEEDS_IRON_TOOL),
        LAPIS("lapis", () -> Blocks.LAPIS_ORE, UniformInt.of(2, 5), () -> Items.LAPIS_LAZULI, 0.2f,
                BlockTags.LAPIS_ORES, ItemTags.LAPIS_ORES,
                Tags.Blocks.ORES_LAPIS, Tags.Items.ORES_LAPIS, BlockTags.NEEDS_STONE_TOOL),
        DIAMOND("diamond", () -> Blocks.DIAMOND_ORE, UniformInt.of(3, 7), () -> Items.DIAMOND, 1.0f,
                BlockTags.DIAMOND_ORES, ItemTags.DIAMOND_ORES,
                Tags.Blocks.ORES_DIAMOND, Tags.Items.ORES_DIAMOND, BlockTags.NEEDS_IRON_TOOL),
        /**
         * KATCHIN has no smelt result, a smelt XP of 0f and null vanilla and common tags. It is
         * the only type passing an extra block tag through the varargs.
         */
        KATCHIN("katchin", () -> ModBlocks.KATCHIN_ORE.get(), UniformInt.of(3, 7), null, 0f,
                null, null, null, null, BlockTags.NEEDS_DIAMOND_TOOL,
                ModTags.Blocks.KI_INDESTRUCTIBLE);

        public final String key;
        /**
         * Vanilla ore block this type mirrors. For KATCHIN it is the mod's own ore block instead.
         */
        public final Supplier<Block> vanilla;
        public final IntProvider xp;
        public final Supplier<Item> smeltResult;
        public final float smeltXp;
        /**
         * Vanilla tags come from BlockTags and ItemTags, while the common tags come from
         * NeoForge's Tags.
         */
        public final TagKey<Block> vanillaBlockTag;
        public final TagKey<Item> vanillaItemTag;
        public final TagKey<Block> commonBlockTag;
        public final TagKey<Item> commonItemTag;
        /**
         * Mining tier tag: null for COAL, and a stone, iron or diamond tool tag for the other
         * types.
         */
        public final TagKey<Block> toolTag;
        /**
         * An empty list for every type except KATCHIN, and never null.
         */
        public final List<TagKey<Block>> extraBlockTags;

        @SafeVarargs
        Type(String key, Supplier<Block> vanilla, IntProvider xp, Supplier<Item> smeltResult,
                float smeltXp, TagKey<Block> vanillaBlockTag, TagKey<Item> vanillaItemTag,
                TagKey<Block> commonBlockTag, TagKey<Item> commonItemTag,
                TagKey<Block> toolTag, TagKey<Block>... extraBlockTags) {
            // List.of makes an immutable list and throws NullPointerException on any null element,
            // so extra tags must not be null.
            this.extraBlockTags = List.of(extraBlockTags);
            this.key = key;
            this.vanilla = vanilla;
            this.xp = xp;
            this.smeltResult = smeltResult;
            this.smeltXp = smeltXp;
            this.vanillaBlockTag = vanillaBlockTag;
            this.vanillaItemTag = vanillaItemTag;
            this.commonBlockTag = commonBlockTag;
            this.commonItemTag = commonItemTag;
            this.toolTag = toolTag;
        }
    }

    /** Registry name of the ore block for a stone+type (e.g. hfil_scorched_iron_ore). */
    public static String id(Stone stone, Type type) {
        // For example, id(Stone.PALE, Type.KATCHIN) returns "hfil_pale_katchin_ore".
        return "hfil_" + stone.key + "_" + type.key + "_ore";
    }

    public static DeferredBlock<Block> get(Stone stone, Type type) {
        // Looks up by stone first, then by type, in the nested map that ModBlocks.HFIL_ORES holds.
        return ModBlocks.HFIL_ORES.get(stone).get(type);
    }

    /** The {@link Stone} whose host block {@code ground} is (cinder sand counts as cinder), or null. */
    public static Stone stoneOf(BlockState ground) {
        // Stones are checked in declaration order, and the first whose host block matches is
        // returned.
        for (Stone s : Stone.values()) {
            if (ground.is(s.host.get())) return s;
        }
        // Cinder sand is no Stone's host, so it is checked after the loop and reported as CINDER.
        if (ground.is(ModBlocks.HFIL_CINDER_SAND.get())) return Stone.CINDER;
        // Any other block state yields null, so callers must null-check the result.
        return null;
    }
}
