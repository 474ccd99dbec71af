package com.beltatix.zenkai.content.blockentity;

import com.beltatix.zenkai.api.wish.DragonKind;
import com.beltatix.zenkai.content.entity.overworld.ShenLongEntity;
import com.beltatix.zenkai.registry.ModBlockEntities;
import com.beltatix.zenkai.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Las siete esferas fundidas. Clic derecho invoca al dragón: las esferas se gastan, cae la noche
 * y quien lo invocó puede pedir sus deseos.
 */
public class AllDragonBalls extends Block implements EntityBlock {

    /** Medianoche dentro del día de 24000 ticks. */
    private static final long MIDNIGHT = 18000L;

    private final boolean namek;

    public AllDragonBalls(Properties properties, boolean namek) {
        super(properties);
        this.namek = namek;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) summon(sl, pos, sp);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** Invoca al dragón sobre el bloque y le abre la sesión de deseos a {@code summoner}. */
    public ShenLongEntity summon(ServerLevel level, BlockPos pos, ServerPlayer summoner) {
        ShenLongEntity dragon = ModEntities.SHENLONG.get().create(level);
        // Porunga aún no tiene modelo: el juego de Namek invoca a Shenlong con sus 3 deseos.
        dragon.setup(namek ? DragonKind.PORUNGA : DragonKind.SHENLONG, namek ? 3 : 1);
        dragon.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, summoner.getYRot() + 180f, 0f);
        level.removeBlock(pos, false);
        level.addFreshEntity(dragon);
        long day = level.getDayTime();
        level.setDayTime(day - Math.floorMod(day, 24000L) + MIDNIGHT);
        dragon.offerWishes(summoner);
        return dragon;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AllDragonBallsEntity(pos, state);
    }

    /** El bloque entidad que lleva el modelo animado de las siete esferas. */
    public static class AllDragonBallsEntity extends BlockEntity implements software.bernie.geckolib.animatable.GeoAnimatable {
        private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache geoCache =
                software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);

        public AllDragonBallsEntity(BlockPos pos, BlockState state) {
            super(ModBlockEntities.ALL_DRAGON_BALLS.get(), pos, state);
        }

        @Override
        public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllers) {}

        @Override
        public software.bernie.geckolib.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }
    }
}
