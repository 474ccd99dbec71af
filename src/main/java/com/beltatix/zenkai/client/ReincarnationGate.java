package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.gui.screens.RaceSelectionScreen;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Cliente: mientras el jugador esta reencarnando, cada tick sin pantalla abierta le abre la
 *  pantalla de seleccion de raza. {@link #suppress(int)} pausa el gate unos ticks para que no
 *  reabra la GUI mientras la eleccion viaja al server. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ReincarnationGate {

    private ReincarnationGate() {}

    private static int suppressTicks = 0;

    /** Pausa el gate unos ticks. */
    public static void suppress(int ticks) { suppressTicks = Math.max(suppressTicks, ticks); }

    /** True mientras este jugador esta reencarnando. */
    public static boolean active() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null
                && mc.player.getData(ZenkaiDataAttachments.PLAYER_STATS.get()).isReincarnating();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        // While paused nothing is checked, so a screen cannot reopen while the choice is in
        // flight.
        if (suppressTicks > 0) {
            suppressTicks--;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Only opens when no screen is shown, so it never replaces another GUI; if the player
        // closes it, it reopens next tick.
        if (mc.player == null || mc.screen != null) return;
        PlayerStatsAttachment st = mc.player.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
        if (st.isReincarnating()) {
            mc.setScreen(new RaceSelectionScreen());
        }
    }
}
