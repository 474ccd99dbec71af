// Stand-in of JEI 19 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package mezz.jei.api.registration;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface ISubtypeRegistration {
    void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter);
}
