// Stand-in of Curios API 9 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

/** The stacks in one curio type's slots. */
public interface IDynamicStackHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);

    /** Whether the stack may go in the slot: the item is in the slot type's item tag {@code curios:<type>}. */
    boolean isItemValid(int slot, ItemStack stack);
}
