/*
 * Registers client colour handlers that tint the Janemba bubble, both as a placed block and as an
 * item. The block's colour comes from its block state. The item's colour comes from the colour
 * stored on the stack, read through JanembaBubbleBlock.colorOf.
 */
package com.beltatix.zenkai.client.world;

import com.beltatix.zenkai.content.block.JanembaBubbleBlock;
import com.beltatix.zenkai.registry.ModBlocks;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/** Tinte de la burbuja del Janemba como bloque y como objeto; el objeto toma el color de {@link JanembaBubbleBlock#colorOf}. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class JanembaBubbleColors {

    private JanembaBubbleColors() {}

    @SubscribeEvent
    public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        // tintIndex is ignored, so every tinted face gets one colour. The top byte is forced to
        // 0xFF to make the colour opaque, and JanembaBubbleBlock.tint(state) supplies the rest.
        event.register(
                (state, level, pos, tintIndex) -> 0xFF << 24 | JanembaBubbleBlock.tint(state),
                ModBlocks.HFIL_JANEMBA_BUBBLE.get());
    }

    @SubscribeEvent
    public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        // The item ignores tintIndex too and forces the same opaque top byte. Here tint takes the
        // colour read from the stack together with false.
        event.register(
                (stack, tintIndex) -> 0xFF << 24 | JanembaBubbleBlock.tint(JanembaBubbleBlock.colorOf(stack), false),
                ModBlocks.HFIL_JANEMBA_BUBBLE.get());
    }
}
