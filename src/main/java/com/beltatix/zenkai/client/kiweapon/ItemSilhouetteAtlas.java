package com.beltatix.zenkai.client.kiweapon;

import com.beltatix.zenkai.Zenkai;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;

import org.lwjgl.opengl.GL11;

/**
 * Atlas de SILUETAS derivado del atlas de bloques real ({@link InventoryMenu#BLOCK_ATLAS}).
 *
 * <p>Las siluetas se construyen leyendo el MIP NIVEL 0 del atlas desde la GPU: cada pixel queda
 * blanco conservando solo su alfa.
 *
 * <p>Se reconstruye la próxima vez que se pide tras recoserse el atlas de bloques.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ItemSilhouetteAtlas {
    private ItemSilhouetteAtlas() {}

    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("zenkai", "dynamic/item_silhouette_atlas");

    /** La imagen dinámica se registra UNA vez y se actualiza en su sitio: el id es estable. */
    private static DynamicTexture texture;
    private static boolean dirty = true;

    @SubscribeEvent
    public static void onStitched(TextureAtlasStitchedEvent event) {
        // Atlas de bloques recosido: reconstruir las siluetas en el próximo get().
        if (event.getAtlas().location().equals(InventoryMenu.BLOCK_ATLAS)) dirty = true;
    }

    /** Devuelve la imagen lista para {@code RenderSystem.setShaderTexture(0, ...)}, o NULL. */
    public static ResourceLocation get() {
        // Rebuilds only after an atlas restitch, or while no texture exists yet.
        if (!dirty && texture != null) return ID;
        try {
            Minecraft mc = Minecraft.getInstance();
            AbstractTexture atlas = mc.getTextureManager().getTexture(InventoryMenu.BLOCK_ATLAS);
            // Returns null without clearing dirty, so the next call tries again.
            if (!(atlas instanceof TextureAtlas)) return null;
            // The level-parameter queries read the bound texture, so the atlas must be bound
            // first.
            RenderSystem.bindTexture(atlas.getId());
            int w = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
            int h = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
            if (w <= 0 || h <= 0) return null;

            NativeImage img = new NativeImage(w, h, false);
            // Reads mip level 0 into the image, sized to the queried width and height.
            img.downloadTexture(0, false);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = img.getPixelRGBA(x, y) >>> 24 & 0xFF; // ABGR: el canal alfa está arriba
                    // RGB is forced to white and alpha is kept, so only the shape survives.
                    img.setPixelRGBA(x, y, a << 24 | 0xFFFFFF);
                }
            }
            // Updates the already registered texture in place, so ID stays valid for callers.
            if (texture != null) {
                texture.setPixels(img);
                texture.upload();
            } else {
                texture = new DynamicTexture(img);
                mc.getTextureManager().register(ID, texture);
            }
            dirty = false;
            return ID;
        } catch (Throwable t) {
            Zenkai.LOGGER.warn("[Zenkai] No se pudo construir el atlas de siluetas del halo de Ki Infuse", t);
            // After a failure dirty is cleared, so any earlier silhouettes keep being returned
            // until the next stitch. With no texture yet, every call retries.
            dirty = false;
            return null;
        }
    }
}
