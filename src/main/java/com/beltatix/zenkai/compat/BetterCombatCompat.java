package com.beltatix.zenkai.compat;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Thin reflection-free compat layer over Better Combat.
 *
 * <p>Uses {@code WeaponAttributes.isTwoHanded()} via
 * {@link WeaponRegistry#getAttributes(ItemStack)} to tell whether a stack
 * is a two-handed weapon.</p>
 *
 * <p>Every call is guarded by the mod-loaded flag so Zenkai still works
 * when Better Combat isn't installed.</p>
 */
public final class BetterCombatCompat {

    private BetterCombatCompat() {}

    /**
     * Read once at class initialisation.
     */
    private static final boolean LOADED = ModList.get().isLoaded("bettercombat");

    public static boolean isLoaded() {
        return LOADED;
    }

    /**
     * @return true if Better Combat classifies the stack as a two-handed
     *         weapon; false if Better Combat is absent, the stack is empty
     *         or the lookup fails.
     */
    public static boolean isTwoHandedWeapon(ItemStack stack) {
        // LOADED is checked before Impl is touched, so Impl's Better Combat types are never loaded
        // when the mod is absent.
        if (!LOADED || stack.isEmpty()) return false;
        try {
            return Impl.isTwoHanded(stack);
        } catch (Throwable t) {
            // Catching Throwable rather than Exception means linkage errors from Better Combat
            // classes also end as false instead of reaching the caller.
            return false;
        }
    }

    // Kept in a nested class so Better Combat types are only loaded once the mod is known to be present.
    private static final class Impl {
        static boolean isTwoHanded(ItemStack stack) {
            WeaponAttributes attrs =
                    WeaponRegistry.getAttributes(stack);
            // Null attributes count as not two-handed.
            return attrs != null && attrs.isTwoHanded();
        }
    }
}
