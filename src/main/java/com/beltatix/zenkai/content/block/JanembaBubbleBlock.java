package com.beltatix.zenkai.content.block;

import com.beltatix.zenkai.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A Janemba bubble: a translucent colored block.
 *
 * <p>Shared by both bubble ranks, distinguished by the {@code SHINE} state property:
 * <ul>
 *   <li>{@code SHINE=false} — Bubble: the plain color.
 *   <li>{@code SHINE=true} — Shine Bubble: the color lifted toward white.
 * </ul>
 *
 * <p>Every bubble carries a {@code COLOR} — the palette lives in [[Color]]. Using a held
 * [[DyeItem]] on a bubble recolors it in place, and the picked item keeps the bubble's color.
 */
public class JanembaBubbleBlock extends TransparentBlock {

    /**
     * The serialized names are what block states and item components store, so renaming one
     * changes the stored value.
     */
    public enum Color implements StringRepresentable {
        RED("red", 0xE8324A, DyeColor.RED),
        PINK("pink", 0xFF5FAE, DyeColor.PINK),
        ORANGE("orange", 0xFF8A2A, DyeColor.ORANGE),
        YELLOW("yellow", 0xFFD23A, DyeColor.YELLOW),
        GREEN("green", 0x3FBF5A, DyeColor.GREEN),
        BLUE("blue", 0x3E91E8, DyeColor.BLUE),
        /**
         * The only entry whose name differs from its dye's name.
         */
        VIOLET("violet", 0x9A4DE0, DyeColor.PURPLE),
        WHITE("white", 0xF4F0FF, DyeColor.WHITE),
        LIGHT_GRAY("light_gray", 0xB8B4C4, DyeColor.LIGHT_GRAY),
        GRAY("gray", 0x6E6A7A, DyeColor.GRAY),
        BLACK("black", 0x2A2632, DyeColor.BLACK),
        BROWN("brown", 0x9A6234, DyeColor.BROWN),
        CYAN("cyan", 0x2CC8C8, DyeColor.CYAN),
        LIGHT_BLUE("light_blue", 0x7FD0FF, DyeColor.LIGHT_BLUE),
        LIME("lime", 0x9BEF3A, DyeColor.LIME),
        MAGENTA("magenta", 0xE04AD8, DyeColor.MAGENTA);

        private final String name;
        /** The 24-bit, opaque tint. */
        public final int rgb;
        /** The dye that paints a bubble this color. */
        public final DyeColor dye;

        Color(String name, int rgb, DyeColor dye) {
            this.name = name;
            this.rgb = rgb;
            this.dye = dye;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        /** The bubble color a dye paints; unmapped dyes fall back to pink. */
        public static Color of(DyeColor dye) {
            // First match wins; each DyeColor appears once here, so the lookup is one-to-one.
            for (Color c : values()) {
                if (c.dye == dye) return c;
            }
            return PINK;
        }
    }

    /** The colors available to worldgen — no whites, greys, browns, or blacks. */
    public static final List<Color> WORLDGEN_COLORS = List.of(
            Color.RED, Color.PINK, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.BLUE, Color.VIOLET);

    /**
     * Only the first seven colors are in WORLDGEN_COLORS; the rest come only from dyeing or items.
     */
    public static final EnumProperty<Color> COLOR = EnumProperty.create("color", Color.class);
    public static final BooleanProperty SHINE = BooleanProperty.create("shine");

    /** How much a Shine Bubble lifts its color toward white. */
    private static final float SHINE_MIX = 0.55f;

    public JanembaBubbleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(COLOR, Color.PINK)
                .setValue(SHINE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COLOR, SHINE);
    }

    /** The final 24-bit tint for a bubble state. */
    public static int tint(BlockState state) {
        return tint(state.getValue(COLOR), state.getValue(SHINE));
    }

    /**
     * Only the shine variant is mixed; a plain bubble returns its palette value unchanged.
     */
    public static int tint(Color color, boolean shine) {
        int rgb = color.rgb;
        if (!shine) return rgb;
        // RED 0xE8324A shone: r 232+12=244, g 50+112=162, b 74+99=173, so 0xF4A2AD. The cast
        // truncates, so a channel never exceeds 255.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r += (int) ((255 - r) * SHINE_MIX);
        g += (int) ((255 - g) * SHINE_MIX);
        b += (int) ((255 - b) * SHINE_MIX);
        // No alpha bits are set; the result is 24-bit like the palette.
        return r << 16 | g << 8 | b;
    }

    /** Reads the color a bubble item stack carries; pink when none is set. */
    public static Color colorOf(ItemStack stack) {
        // A stack without the component, or with one lacking COLOR, reads as pink, the same as the
        // default state.
        BlockItemStateProperties props = stack.get(DataComponents.BLOCK_STATE);
        if (props == null) return Color.PINK;
        Color c = props.get(COLOR);
        return c == null ? Color.PINK : c;
    }

    /** Builds a bubble item stack of the given color. */
    public static ItemStack stackOf(Color color, int count) {
        ItemStack stack = new ItemStack(ModBlocks.HFIL_JANEMBA_BUBBLE.get(), count);
        // Only COLOR is written; SHINE is not carried by the stack.
        stack.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY
                .with(COLOR, color));
        return stack;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof DyeItem dyeItem) {
            Color color = Color.of(dyeItem.getDyeColor());
            // Same color: no change and no dye spent.
            if (state.getValue(COLOR) == color) {
                // Already that color — defer to the default interaction instead of wasting dye.
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            // Only the server changes the block and takes the dye; the client only reports
            // success.
            if (!level.isClientSide()) {
                // UPDATE_ALL so clients redraw the new tint and neighbours are notified.
                level.setBlock(pos, state.setValue(COLOR, color), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
                // consume leaves the stack alone for players with infinite materials, such as
                // creative mode.
                stack.consume(1, player);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // Non-dye items get the usual block handling.
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        // Pick-block yields a stack of the bubble's current color.
        return stackOf(state.getValue(COLOR), 1);
    }
}
