package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Etiquetas propias del mod (data/zenkai/tags/...). */
public final class ModTags {
    private ModTags() {}

    public static final class Blocks {
        private Blocks() {}
        /** Bloques que ni las técnicas de ki rompen. */
        public static final TagKey<Block> KI_INDESTRUCTIBLE = TagKey.create(Registries.BLOCK, id("ki_indestructible"));
    }

    public static final class Items {
        private Items() {}
        /** Armaduras que no se cambian al saquear un cuerpo. */
        public static final TagKey<Item> NO_ARMOR_SWAP = TagKey.create(Registries.ITEM, id("no_armor_swap"));
    }

    public static final class EntityTypes {
        private EntityTypes() {}
        /** Jefes: el sentido del ki los marca aparte. */
        public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, id("bosses"));
    }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(Zenkai.MODID, path); }
}
