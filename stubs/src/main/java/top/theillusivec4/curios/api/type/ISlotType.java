// Stand-in of Curios API 9 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package top.theillusivec4.curios.api.type;

import net.minecraft.resources.ResourceLocation;

/** A kind of curio slot. */
public interface ISlotType {
    String getIdentifier();

    int getSize();

    ResourceLocation getIcon();
}
