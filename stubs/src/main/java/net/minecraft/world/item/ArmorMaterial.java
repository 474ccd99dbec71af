// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** An armour material's texture layers. */
public record ArmorMaterial(List<Layer> layers) {
    /** One texture layer: {@code <ns>:textures/models/armor/<path>_layer_1|2.png}, tinted if dyeable. */
    public record Layer(ResourceLocation assetName, String suffix, boolean dyeable) {
        public ResourceLocation texture(boolean innerModel) {
            return ResourceLocation.fromNamespaceAndPath(assetName.getNamespace(),
                    "textures/models/armor/" + assetName.getPath() + "_layer_" + (innerModel ? 2 : 1) + suffix + ".png");
        }
    }
}
