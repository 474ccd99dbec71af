// Stand-in of JEI 19 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package mezz.jei.library.load.registration;

import java.util.HashMap;
import java.util.Map;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Keeps each item's subtype interpreter, one per item. */
public class SubtypeRegistration implements ISubtypeRegistration {
    private final Map<Item, ISubtypeInterpreter<ItemStack>> interpreters = new HashMap<>();

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        if (interpreters.putIfAbsent(item, interpreter) != null) {
            throw new IllegalArgumentException("An interpreter is already registered for " + item);
        }
    }
}
