// Stand-in of Minecraft 1.21.1: the game's built-in registries, filled at start through RegisterEvent.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * Registries made as plain MappedRegistry objects in field order. Only ATTRIBUTE and FEATURE hold
 * entries here: ATTRIBUTE takes Attributes.ALL, with ids made by stripping "attribute.name." from
 * each description key, and FEATURE takes ore and disk. The game's registries are filled with
 * every vanilla object.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    // Order of filling: what later entries' suppliers may look up comes first.
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(Registries.SOUND_EVENT);
    public static final MappedRegistry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    /** The game's attributes, under the ids their description keys name ("attribute.name.generic.armor" -> generic.armor). */
    public static final MappedRegistry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = new MappedRegistry<>(Registries.ATTRIBUTE);
    static {
        for (net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> a : net.minecraft.world.entity.ai.attributes.Attributes.ALL)
            ATTRIBUTE.register(net.minecraft.resources.ResourceLocation.withDefaultNamespace(
                    a.value().getDescriptionId().replaceFirst("^attribute\\.name\\.", "")), a.value());
    }
    public static final MappedRegistry<net.minecraft.world.level.levelgen.feature.Feature<?>> FEATURE = new MappedRegistry<>(Registries.FEATURE);
    static {
        FEATURE.register(net.minecraft.resources.ResourceLocation.withDefaultNamespace("ore"), net.minecraft.world.level.levelgen.feature.Feature.ORE);
        FEATURE.register(net.minecraft.resources.ResourceLocation.withDefaultNamespace("disk"), net.minecraft.world.level.levelgen.feature.Feature.DISK);
    }
    public static final MappedRegistry<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPE = new MappedRegistry<>(Registries.STRUCTURE_TYPE);
    public static final MappedRegistry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> STRUCTURE_PIECE = new MappedRegistry<>(Registries.STRUCTURE_PIECE);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final MappedRegistry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE);
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<net.minecraft.world.inventory.MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<net.minecraft.advancements.CriterionTrigger<?>> TRIGGER_TYPES = new MappedRegistry<>(Registries.TRIGGER_TYPE);
}
