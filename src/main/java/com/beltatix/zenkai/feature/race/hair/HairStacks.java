package com.beltatix.zenkai.feature.race.hair;

import com.beltatix.zenkai.registry.ModDataComponents;
import com.beltatix.zenkai.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers para crear e inspeccionar {@code ItemStack}s del ítem de pelo.
 * Resuelve modelo+textura desde el {@link HairCatalog}.
 */
public final class HairStacks {
    private HairStacks() {}

    /** Crea un stack del ítem de pelo con el peinado indicado. Cantidad 1. */
    public static ItemStack of(ResourceLocation styleId) {
        // getDefaultInstance gives a count of 1, and only the style component is set.
        ItemStack stack = ModItems.HAIR.get().getDefaultInstance();
        stack.set(ModDataComponents.HAIR_STYLE.get(), styleId);
        return stack;
    }

    @Nullable
    private static HairStyleDef def(ItemStack stack) {
        return HairCatalog.get(stack.get(ModDataComponents.HAIR_STYLE.get()));
    }

    /** ¿Es un peinado del namespace {@code zenkai_custom_hair}? Entonces el modelo es su propio id y la textura {@link #FLAT_WHITE}. */
    public static boolean isStrandHair(ItemStack stack) {
        // Decided by namespace alone, without a catalog lookup, so these styles resolve even when
        // the catalog lacks them.
        ResourceLocation id = stack.get(ModDataComponents.HAIR_STYLE.get());
        return id != null && "zenkai_custom_hair".equals(id.getNamespace());
    }

    /**
     * @return id del modelo a usar, o null si no hay peinado seleccionado o
     * no está en el catálogo.
     */
    @Nullable
    public static ResourceLocation model(ItemStack stack) {
        // Strand styles use their own id as the model.
        if (isStrandHair(stack)) return stack.get(ModDataComponents.HAIR_STYLE.get());
        HairStyleDef d = def(stack);
        return d == null ? null : d.model();
    }

    /** Textura del peinado, o null si no está en el catálogo. */
    @Nullable
    public static ResourceLocation texture(ItemStack stack) {
        // Strand styles always use FLAT_WHITE, whatever the catalog holds.
        if (isStrandHair(stack)) return FLAT_WHITE;
        HairStyleDef d = def(stack);
        return d == null ? null : d.texture();
    }

    /**
     * This is the same path as the code-style default in HairStyleDef.parse and the geo default in
     * HairPacks.
     */
    public static final ResourceLocation FLAT_WHITE = ResourceLocation.fromNamespaceAndPath(
            "zenkai", "textures/customization/hair/flat_white.png");
}
