/*
 * Registers four block-entity types on one deferred register. Each type's supplier runs only when
 * the registry fires, and it then reads its valid blocks from ModBlocks. This relies on blocks
 * being registered before block-entity types.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.content.blockentity.AllDragonBalls.AllDragonBallsEntity;
import com.beltatix.zenkai.content.blockentity.EnergyGeneratorBlockEntity;
import com.beltatix.zenkai.content.blockentity.PieceConnectorBlockEntity;
import com.beltatix.zenkai.content.blockentity.ScouterBenchBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Tipos de block entity del mod. */
public final class ModBlockEntities {
    private ModBlockEntities() {}

    /**
     * Its entries exist only once this register has been attached to the mod event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> REGISTER =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Zenkai.MODID);

    /**
     * One type covers both the Earth and the Namek all-dragon-balls blocks; a block missing from
     * this list cannot host the entity.
     */
    public static final Supplier<BlockEntityType<AllDragonBallsEntity>> ALL_DRAGON_BALLS = REGISTER.register("all_dragon_balls",
            () -> BlockEntityType.Builder.of(AllDragonBallsEntity::new,
                    ModBlocks.ALL_DRAGON_BALLS.get(), ModBlocks.NAMEK_ALL_DRAGON_BALLS.get()).build(null));

    /**
     * build(null) passes no data-fixer type, the usual choice for mod block entities.
     */
    public static final Supplier<BlockEntityType<PieceConnectorBlockEntity>> PIECE_CONNECTOR = REGISTER.register("piece_connector",
            () -> BlockEntityType.Builder.of(PieceConnectorBlockEntity::new, ModBlocks.PIECE_CONNECTOR.get()).build(null));

    public static final Supplier<BlockEntityType<EnergyGeneratorBlockEntity>> ENERGY_GENERATOR = REGISTER.register("energy_generator",
            () -> BlockEntityType.Builder.of(EnergyGeneratorBlockEntity::new, ModBlocks.ENERGY_GENERATOR.get()).build(null));

    public static final Supplier<BlockEntityType<ScouterBenchBlockEntity>> SCOUTER_BENCH = REGISTER.register("scouter_bench",
            () -> BlockEntityType.Builder.of(ScouterBenchBlockEntity::new, ModBlocks.SCOUTER_BENCH.get()).build(null));
}
