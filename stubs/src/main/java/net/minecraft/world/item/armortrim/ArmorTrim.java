// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorMaterial;

/** A trim on a piece of armour: its material and pattern. */
public record ArmorTrim(Holder<TrimMaterial> material, Holder<TrimPattern> pattern) {
    public ResourceLocation innerTexture(Holder<ArmorMaterial> armor) { return texture("_leggings"); }

    public ResourceLocation outerTexture(Holder<ArmorMaterial> armor) { return texture(""); }

    private ResourceLocation texture(String suffix) {
        ResourceLocation id = pattern.value().assetId();
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "trims/models/armor/" + id.getPath() + suffix + "_" + material.value().assetName());
    }
}
