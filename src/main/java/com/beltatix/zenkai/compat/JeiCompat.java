/*
 * A JEI plugin that makes JEI list Janemba bubble items as separate entries when their stored
 * block states differ. It registers a subtype interpreter on the bubble item. The interpreter
 * hands JEI the stack's block-state component as subtype data.
 */
package com.beltatix.zenkai.compat;

import com.beltatix.zenkai.registry.ModBlocks;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Integración con JEI: las burbujas del Janemba se distinguen por el estado de bloque guardado en su ItemStack. */
@JeiPlugin
public class JeiCompat implements IModPlugin {

    /**
     * This is the unique id JEI uses to identify this plugin.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("zenkai", "jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        registration.registerSubtypeInterpreter(ModBlocks.HFIL_JANEMBA_BUBBLE.get().asItem(), new ISubtypeInterpreter<ItemStack>() {
            @Override
            @Nullable
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                var props = stack.get(DataComponents.BLOCK_STATE);
                // A missing or empty block-state component yields null, meaning no subtype data,
                // so all such stacks merge into one entry.
                return props == null || props.isEmpty() ? null : props;
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                // Every stack gets the same empty legacy string, so only getSubtypeData tells
                // variants apart.
                return "";
            }
        });
    }
}
