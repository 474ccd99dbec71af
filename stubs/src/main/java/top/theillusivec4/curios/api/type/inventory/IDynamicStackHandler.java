// Stand-in of Curios API 9 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

/** The stacks in one curio type's slots. */
public interface IDynamicStackHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
