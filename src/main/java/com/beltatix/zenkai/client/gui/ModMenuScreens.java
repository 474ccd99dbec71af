/*
 * Binds each menu type from ModMenuTypes to the client screen that opens for it. This happens
 * during NeoForge's menu-screen registration event, which is subscribed on the client only.
 */
package com.beltatix.zenkai.client.gui;

import com.beltatix.zenkai.client.gui.screens.PlayerBodyScreen;
import com.beltatix.zenkai.client.gui.screens.wishes.StackWishScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** La pantalla de cada tipo de menú de {@link ModMenuTypes}. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ModMenuScreens {
    private ModMenuScreens() {}

    @SubscribeEvent
    public static void onRegister(RegisterMenuScreensEvent event) {
        // Each constructor reference is called with the menu, the player's inventory and the title
        // whenever the server opens a menu of that type.
        event.register(ModMenuTypes.PLAYER_BODY.get(), PlayerBodyScreen::new);
        event.register(ModMenuTypes.STACK_WISH.get(), StackWishScreen::new);
        event.register(ModMenuTypes.SCOUTER_BENCH.get(), com.beltatix.zenkai.client.gui.screens.ScouterBenchScreen::new);
        event.register(ModMenuTypes.ENERGY_GENERATOR.get(), com.beltatix.zenkai.client.gui.screens.EnergyGeneratorScreen::new);
    }
}
