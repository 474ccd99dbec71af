package com.beltatix.zenkai.client.input;

import com.beltatix.zenkai.client.gui.screens.ZenkaiMenuScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiTab;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/** Teclas del mod, registradas en {@link RegisterKeyMappingsEvent}. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class KeyBindings {

    private KeyBindings() {}

    public static final String CATEGORY = "key.categories.zenkai";

    /** Mantener: muestra el icono de Teletransportación sobre la mira y, quieto 2 s, la arma. */
    public static final KeyMapping INSTANT_TRANSMISSION = new KeyMapping("key.zenkai.instant_transmission",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, CATEGORY);

    /** Abre el menú del mod (pestaña de estadísticas). */
    public static final KeyMapping OPEN_MENU = new KeyMapping("key.zenkai.menu",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        while (OPEN_MENU.consumeClick()) {
            if (mc.player != null && mc.screen == null) mc.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.STATS));
        }
    }

    @SubscribeEvent
    public static void onRegister(RegisterKeyMappingsEvent e) {
        e.register(INSTANT_TRANSMISSION);
        e.register(OPEN_MENU);
    }
}
