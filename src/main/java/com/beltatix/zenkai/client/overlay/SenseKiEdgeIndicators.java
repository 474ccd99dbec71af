/*
 * Draws tinted arrows at the screen edge for sensed presences after each GUI frame. Nothing is
 * drawn when there is no level or player, the GUI is hidden, sense is off, the level is below 1 or
 * no presence is selected. Selected presences are walked in list order, and the first ones to
 * produce arrows win the capped slots. Each arrow's colour comes from the overlay renderer's
 * shared tint rules.
 */
package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.client.LockOnClientState;
import com.beltatix.zenkai.feature.combat.SenseKiMode;
import com.beltatix.zenkai.feature.sense.SenseKiDataPacket;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class SenseKiEdgeIndicators {

    /** Cap on simultaneous edge arrows to keep the HUD readable. */
    private static final int MAX_ARROWS = 6;
    private static final int ARROW_SIZE = 12;
    private static final float ALPHA = 0.8F;
    /** Threat pulse rate, applied to game time in ticks. */
    private static final float THREAT_PULSE_SPEED = 0.45F;

    private SenseKiEdgeIndicators() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.options.hideGui) {
            return;
        }
        if (SenseKiClientState.mode() == SenseKiMode.OFF) {
            return;
        }

        int level = SenseKiClientState.level();
        if (level < 1) {
            return;
        }

        List<SenseKiPresence> sel = SenseKiClientState.selected();
        if (sel.isEmpty()) {
            return;
        }

        GuiGraphics g = e.getGuiGraphics();
        Camera cam = mc.gameRenderer.getMainCamera();
        // Adding the partial tick to the game time keeps the threat pulse smooth between ticks.
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        float time = mc.level.getGameTime() + pt;
        long now = System.nanoTime();
        float fade = SenseKiClientState.fadeIn();

        int lockedId = LockOnClientState.targetId();
        int drawn = 0;
        for (SenseKiPresence p : sel) {
            if (drawn >= MAX_ARROWS) {
                break;
            }
            // Skip the lock target, entities that already have an alert, and the
            // local player.
            if (p.id == lockedId
                    || LockOnClientState.alerts().contains(p.id)
                    || p.id == mc.player.getId()) {
                continue;
            }

            SenseKiDataPacket.Entry en = p.entry;
            float a = ALPHA * fade * p.lifeAlpha(now);
            // Threat at L4+ pulses.
            if (level >= 4 && en.has(32)) {
                // The multiplier swings between 0.4 and 1.0, so a pulsing arrow never fully
                // vanishes.
                a *= 0.7F + 0.3F * Mth.sin(time * THREAT_PULSE_SPEED);
            }
            // Lock is passed as false because the lock target was already skipped above.
            int rgb = SenseKiOverlayRenderer.colorOf(en, level, false);
            // Alpha becomes the top byte, for example 0.8 gives 204, so the result is 0xCC000000
            // OR rgb, since colorOf masks rgb to 24 bits.
            int argb = (Mth.clamp((int) (a * 255.0F), 0, 255) << 24) | rgb;

            // Only arrows that drawEdgeArrow reports as drawn use up one of the MAX_ARROWS slots.
            if (LockOnMarkerRenderer.drawEdgeArrow(g, mc, cam, p.anchor(mc, pt, now), argb, ARROW_SIZE)) {
                drawn++;
            }
        }
    }
}
