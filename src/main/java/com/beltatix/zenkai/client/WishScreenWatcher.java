package com.beltatix.zenkai.client;

import com.beltatix.zenkai.client.gui.screens.ShenronPanelScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.StackWishScreen;
import com.beltatix.zenkai.feature.wishes.WishScreenClosedPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tracks whether a wish screen was open on the previous tick, so the server hears exactly once
 * when it closes.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class WishScreenWatcher {

    private static boolean inWishScreen = false;
    /** The dragon left with the last wish: the next tick closes its wish screen. */
    private static boolean dragonLeft = false;

    private WishScreenWatcher() {}

    public static void onDragonLeft() { dragonLeft = true; }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Screen screen = Minecraft.getInstance().screen;
        boolean now = screen instanceof ShenronPanelScreen
                    || screen instanceof StackWishScreen;
        if (dragonLeft && now) {
            // La de stack se cierra como ella misma (closeContainer), para que el servidor devuelva lo de su ranura.
            if (screen instanceof StackWishScreen) screen.onClose(); else Minecraft.getInstance().setScreen(null);
            now = false;
        }
        dragonLeft = false;

        // avisa al server cuando se cierra una pantalla de deseos
        if (inWishScreen && !now && Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new WishScreenClosedPayload());
        }

        // Updated even with no connection, so a close while disconnected is not sent late.
        inWishScreen = now;
    }
}
