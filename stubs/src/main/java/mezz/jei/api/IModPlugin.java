// Stand-in of JEI 19 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package mezz.jei.api;

import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerItemSubtypes(ISubtypeRegistration registration) {}
}
