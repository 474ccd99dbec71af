// Stand-in of GeckoLib 4 (NeoForge 1.21.1): only the members this mod calls, with plain bodies.
package software.bernie.geckolib.animatable.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;

/** The client renderers a GeoItem hands out, asked of the item once. */
public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {};
    Map<Item, GeoRenderProvider> PROVIDERS = new ConcurrentHashMap<>();

    static GeoRenderProvider of(ItemStack stack) {
        Item item = stack.getItem();
        if (!(item instanceof GeoItem geo)) return DEFAULT;
        return PROVIDERS.computeIfAbsent(item, k -> {
            GeoRenderProvider[] out = {DEFAULT};
            geo.createGeoRenderer(p -> out[0] = p);
            return out[0];
        });
    }

    @Nullable
    default <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T entity, ItemStack stack,
            @Nullable EquipmentSlot slot, @Nullable HumanoidModel<T> original) {
        return null;
    }
}
