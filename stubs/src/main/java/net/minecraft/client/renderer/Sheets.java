// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** The block/item atlases and the render types drawn from them. */
public final class Sheets {
    private Sheets() {}
    public static final ResourceLocation ARMOR_TRIMS_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/armor_trims.png");

    public static RenderType armorTrimsSheet(boolean decal) { return RenderType.armorCutoutNoCull(ARMOR_TRIMS_SHEET); }
}
