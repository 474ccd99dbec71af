/*
 * Attaches a ScouterBenchBlockEntity to the block. A right-click with an empty hand, on the
 * server, opens the bench menu for that entity and writes the block position into the opening data
 * for the client.
 */
package com.beltatix.zenkai.content.block;

import com.beltatix.zenkai.client.gui.menu.ScouterBenchMenu;
import com.beltatix.zenkai.content.blockentity.ScouterBenchBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** El banco del scouter: con clic derecho abre su menú. */
public class ScouterBenchBlock extends Block implements EntityBlock {

    public ScouterBenchBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Both checks must pass: the player must be a server player, and the block entity at pos
        // must be the bench. On the client, or with any other entity, nothing opens, but the click
        // still counts as handled below.
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof ScouterBenchBlockEntity be) {
            // The menu gets the server's own block entity. The position written into the buffer
            // lets the client side locate the same bench.
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new ScouterBenchMenu(id, inv, be),
                    Component.translatable("block.zenkai.scouter_bench")), buf -> buf.writeBlockPos(pos));
        }
        // Returns SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed bench gets its own entity, which holds its scouter slot and energy.
        return new ScouterBenchBlockEntity(pos, state);
    }
}
