/*
 * Lets a player open a menu for the generator's block entity by right-clicking, and drives that
 * block entity's per-tick logic on the server. Right-clicks are handled on both sides, but only
 * the server opens the menu, built around the block entity found at the clicked position. The
 * block creates one EnergyGeneratorBlockEntity per placed block, and the ticker calls its
 * serverTick only on the server.
 */
package com.beltatix.zenkai.content.block;

import com.beltatix.zenkai.client.gui.menu.EnergyGeneratorMenu;
import com.beltatix.zenkai.content.blockentity.EnergyGeneratorBlockEntity;
import com.beltatix.zenkai.registry.ModBlockEntities;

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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** El generador de energía: quema combustible en el servidor y con clic derecho abre su menú. */
public class EnergyGeneratorBlock extends Block implements EntityBlock {

    public EnergyGeneratorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A client-side player is never a ServerPlayer, so the menu opens only on the server; a
        // missing or differently typed block entity opens nothing.
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof EnergyGeneratorBlockEntity be) {
            // The block position is written into the open request's extra data, along with the
            // translatable title.
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new EnergyGeneratorMenu(id, inv, be),
                    Component.translatable("block.zenkai.energy_generator")), buf -> buf.writeBlockPos(pos));
        }
        // This is returned even when no menu was opened, so the click is always consumed.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnergyGeneratorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The cast below is guarded by the type check: a ticker is returned only on the server and
        // only for the registered generator type, otherwise null.
        return level.isClientSide() || type != ModBlockEntities.ENERGY_GENERATOR.get() ? null
                : (l, p, s, be) -> ((EnergyGeneratorBlockEntity) be).serverTick();
    }
}
