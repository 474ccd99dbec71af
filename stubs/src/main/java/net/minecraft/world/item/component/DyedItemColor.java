// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item.component;

/** A dyed item's colour (RGB) and whether its tooltip shows it. */
public record DyedItemColor(int rgb, boolean showInTooltip) {
    public static int getOrDefault(net.minecraft.world.item.ItemStack stack, int fallback) {
        DyedItemColor c = stack.get(net.minecraft.core.component.DataComponents.DYED_COLOR);
        return c == null ? fallback : 0xFF000000 | c.rgb();
    }
}
