package com.beltatix.zenkai.content.blockentity;

import com.beltatix.zenkai.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Una esfera del dragón ({@code stars} estrellas, de la Tierra o de Namek). Al colocar la última
 * esfera en el centro de la H, las siete del mismo juego se funden en su bloque ALL.
 */
public class DragonBalls extends Block {

    private final int stars;
    private final boolean namek;

    public DragonBalls(Properties properties, int stars, boolean namek) {
        super(properties);
        this.stars = stars;
        this.namek = namek;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Solo la esfera que pone un jugador cierra la figura; la que coloca el mundo no funde.
        if (!level.isClientSide()) DragonBallStructureGenerator.tryFormStructure(level, pos);
    }

    /** La H de siete esferas y su fusión en el bloque ALL del juego. */
    public static final class DragonBallStructureGenerator {

        /** Posiciones (x, z) de la H respecto al centro; el centro es una de ellas. */
        private static final int[][] H = {{-1, -1}, {1, -1}, {-1, 0}, {0, 0}, {1, 0}, {-1, 1}, {1, 1}};

        private DragonBallStructureGenerator() {}

        /**
         * Si {@code center} cierra una H con las siete esferas (una de cada estrella) del mismo
         * juego, quita las seis de fuera, pone el bloque ALL de ese juego en el centro y devuelve true.
         */
        public static boolean tryFormStructure(Level level, BlockPos center) {
            if (!(level.getBlockState(center).getBlock() instanceof DragonBalls first)) return false;
            boolean[] seen = new boolean[8];
            for (int[] h : H) {
                if (!(level.getBlockState(center.offset(h[0], 0, h[1])).getBlock() instanceof DragonBalls ball)
                        || ball.namek != first.namek || seen[ball.stars]) return false;
                seen[ball.stars] = true;
            }
            for (int[] h : H) {
                if (h[0] != 0 || h[1] != 0) level.setBlock(center.offset(h[0], 0, h[1]), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            Block all = (first.namek ? ModBlocks.NAMEK_ALL_DRAGON_BALLS : ModBlocks.ALL_DRAGON_BALLS).get();
            level.setBlock(center, all.defaultBlockState(), Block.UPDATE_ALL);
            return true;
        }
    }
}
