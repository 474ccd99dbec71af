/*
 * Lets an operator right-click the connector to have the server send that player its socket and
 * facing. The server sends the payload only if the player has permission level 2 and the client
 * registered the payload's channel. The block creates one PieceConnectorBlockEntity per placed
 * block.
 */
package com.beltatix.zenkai.content.block;

import com.beltatix.zenkai.content.blockentity.PieceConnectorBlockEntity;
import com.beltatix.zenkai.network.OpenPieceConnectorPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/** El bloque del conector de piezas: un operador lo abre con clic derecho para editar su socket. */
public class PieceConnectorBlock extends Block implements EntityBlock {

    public PieceConnectorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Runs on both sides, so players below level 2 get PASS and the click falls through to
        // other handling instead of being consumed.
        if (!player.hasPermissions(2)) return InteractionResult.PASS;
        // Skipping the send when the client lacks the channel avoids sending a payload it cannot
        // receive; the click still succeeds.
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof PieceConnectorBlockEntity be
                && sp.connection.hasChannel(OpenPieceConnectorPayload.TYPE)) {
            // The socket and facing are sent as strings, from toString and getName.
            PacketDistributor.sendToPlayer(sp, new OpenPieceConnectorPayload(pos, be.getSocket().toString(), be.getFacing().getName()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PieceConnectorBlockEntity(pos, state);
    }
}
