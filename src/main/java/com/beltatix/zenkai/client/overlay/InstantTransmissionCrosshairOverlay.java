package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.client.InstantTransmissionClientState;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.event.ClientZenkaiHooks;
import com.beltatix.zenkai.feature.skills.SkillEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Crosshair-anchored HUD icon for Instant Transmission, shown while the Instant Transmission
 * key is held by a player who has the skill.
 *
 * <p>Drawn in {@link RenderGuiEvent.Post}, centered horizontally just above the crosshair.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class InstantTransmissionCrosshairOverlay {
    private InstantTransmissionCrosshairOverlay() {}

    /**
     * Icon edge length in GUI pixels. With guiHeight 240, y comes out as 120-10-16=94.
     */
    private static final int ICON_SIZE = 20;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        // This is checked every frame, so the icon disappears as soon as the key is released.
        if (!KeyBindings.INSTANT_TRANSMISSION.isDown()) return;
        if (SkillEffects.instantTransmissionLevel(mc.player) <= 0) return;

        GuiGraphics g = e.getGuiGraphics();
        // Center the icon on the screen's x center, lifted 16px above the crosshair.
        int x = g.guiWidth() / 2 - ICON_SIZE / 2;
        int y = g.guiHeight() / 2 - ICON_SIZE / 2 - 16;
        // Armed = menu unlocked AND held still for at least 40 ticks (2s).
        boolean armed = SkillEffects.instantTransmissionMenuUnlocked(mc.player)
                && InstantTransmissionClientState.stillTicks() >= 40;
        // armed only selects the icon's look. The icon still shows while unarmed.
        ClientZenkaiHooks.drawInstantTransmissionIcon(g, x, y, armed);
    }
}
