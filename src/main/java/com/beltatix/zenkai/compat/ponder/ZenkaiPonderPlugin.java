/*
 * Registers the mod's Ponder scenes only when Ponder is installed. During client setup the nested
 * Hooks subscriber adds a new plugin instance to PonderIndex. Ponder then calls getModId and
 * registerScenes, and registerScenes passes the registration helper straight to
 * DragonBallsPonderScenes.
 */
package com.beltatix.zenkai.compat.ponder;

import com.beltatix.zenkai.compat.ponder.scenes.DragonBallsPonderScenes;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/** Las escenas Ponder del mod; se da de alta solo si Ponder está cargado. */
public class ZenkaiPonderPlugin implements PonderPlugin {
    @Override
    public String getModId() { return "zenkai"; }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        DragonBallsPonderScenes.register(helper);
    }

    @EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
    public static final class Hooks {
        private Hooks() {}

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // The isLoaded check guards the only call into PonderIndex, so a client without Ponder
            // skips registration entirely. One plugin instance is added for each client setup
            // event received.
            if (ModList.get().isLoaded("ponder")) PonderIndex.addPlugin(new ZenkaiPonderPlugin());
        }
    }
}
