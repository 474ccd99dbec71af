/*
 * Draws the stats bars after the normal GUI on every frame, but only while a local player exists,
 * the GUI is not hidden and that player has chosen a race. It reads the player's stats and form
 * attachments and passes both, with the frame's graphics, to ModernStatsHud.render.
 */
package com.beltatix.zenkai.client.overlay.hud;

import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** Dibuja las barras de {@link ModernStatsHud} sobre el HUD una vez elegida la raza. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class StatsHudOverlay {

    private StatsHudOverlay() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player, or with the GUI hidden, nothing is drawn this frame.
        if (mc.player == null || mc.options.hideGui) return;
        PlayerStatsAttachment stats = PlayerStatsAttachment.get(mc.player);
        if (!stats.isRaceChosen()) return;
        PlayerFormAttachment form = mc.player.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        ModernStatsHud.render(e.getGuiGraphics(), mc, stats, form);
    }
}
