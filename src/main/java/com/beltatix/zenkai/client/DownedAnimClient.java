package com.beltatix.zenkai.client;

import com.beltatix.zenkai.event.ZenkaiPalLayers;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Drives {@code zenkai.downed} on the downed layer of every player in the
 * client level. Each client tick the synced downed flag is compared with the
 * clip currently on the layer: downed and not playing → play; no longer downed
 * while playing → stop.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class DownedAnimClient {

    private DownedAnimClient() {
    }

    private static final ResourceLocation CLIP =
            ResourceLocation.fromNamespaceAndPath("zenkai", "zenkai.downed");

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // There is no level outside a world, so nothing to animate.
        if (mc.level == null) return;
        for (AbstractClientPlayer p : mc.level.players()) {
            // The cast goes through Object because the compiler would otherwise reject a direct
            // cast from the returned layer type.
            PlayerAnimationController c = (PlayerAnimationController) (Object) PlayerAnimationAccess
                    .getPlayerAnimationLayer(p, ZenkaiPalLayers.DOWNED_LAYER);
            // Players without this layer are skipped.
            if (c == null) continue;
            boolean downed = p.getData(ZenkaiDataAttachments.PLAYER_STATS.get()).flags().isDowned();
            // Checking the current clip keeps this edge-triggered: play only starts on the tick
            // the flag turns on, so the clip is not restarted every tick.
            boolean playing = CLIP.equals(ZenkaiTransitions.currentClip(c));
            if (downed && !playing) {
                ZenkaiTransitions.play(c, CLIP, 4);
            } else if (!downed && playing) {
                ZenkaiTransitions.stop(c, 5);
            }
        }
    }
}
