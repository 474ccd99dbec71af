/*
 * Registers the two Otherworld structure types and their piece types in two deferred registers.
 * Each structure type exposes the codec that reads its structure from data, and each piece type
 * names the constructor used to rebuild a saved piece from its tag.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.worldgen.structure.FriezaCocoonPiece;
import com.beltatix.zenkai.worldgen.structure.FriezaCocoonStructure;
import com.beltatix.zenkai.worldgen.structure.JanembaTowerPiece;
import com.beltatix.zenkai.worldgen.structure.JanembaTowerStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Tipos de estructura y de pieza del Otromundo. */
public final class ModStructures {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES = DeferredRegister.create(Registries.STRUCTURE_TYPE, Zenkai.MODID);
    public static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.STRUCTURE_PIECE, Zenkai.MODID);

    /**
     * The outer lambda is the deferred supplier; the inner lambda is the StructureType itself,
     * whose single method returns the structure's codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<FriezaCocoonStructure>> FRIEZA_COCOON =
            STRUCTURE_TYPES.register("frieza_cocoon", () -> () -> FriezaCocoonStructure.CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<JanembaTowerStructure>> JANEMBA_TOWER =
            STRUCTURE_TYPES.register("janemba_tower", () -> () -> JanembaTowerStructure.CODEC);

    /**
     * StructurePieceType is a single-method interface, so the constructor reference becomes the
     * loader that recreates a piece from saved chunk data; its parameters must match that method.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> FRIEZA_COCOON_PIECE =
            PIECES.register("frieza_cocoon_piece", () -> FriezaCocoonPiece::new);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> JANEMBA_TOWER_PIECE =
            PIECES.register("janemba_tower_piece", () -> JanembaTowerPiece::new);

    private ModStructures() {}
}
