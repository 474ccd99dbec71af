// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core.component;

import net.minecraft.world.item.component.BlockItemStateProperties;

/**
 * Built with no codec, so each streamCodec() here gives null, unlike the game's
 * network-synchronized components.
 */
public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = DataComponentType.<net.minecraft.world.item.enchantment.ItemEnchantments>builder().build();
    public static final DataComponentType<net.minecraft.world.item.armortrim.ArmorTrim> TRIM = DataComponentType.<net.minecraft.world.item.armortrim.ArmorTrim>builder().build();
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = DataComponentType.<BlockItemStateProperties>builder().build();
    public static final DataComponentType<net.minecraft.world.item.component.DyedItemColor> DYED_COLOR = DataComponentType.<net.minecraft.world.item.component.DyedItemColor>builder().build();
}
