package com.beltatix.zenkai.client.gui.screens.skilltree;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class FormIcons {
    private FormIcons() {}

    public static void clearCache() {
        SkillTreeArt.clearCustomIcons();
    }

    /** Blits the best icon for {@code form} into the box at {@code (x,y)} sized {@code size}. */
    public static void draw(GuiGraphics g, @Nullable ResourceLocation form, int x, int y, int size, int fallbackTint) {
        SkillTreeArt.FormIcon icon = SkillTreeArt.formIcon(form);
        if (icon.texture() != null) {
            // Take a square from the top-left of the texture (its smaller side) and scale it into the box.
            RenderSystem.enableBlend();
            // Uses the texture's smaller side so a non-square texture is cropped rather than
            // stretched.
            int side = Math.min(icon.texW(), icon.texH());
            g.blit(icon.texture(), x, y, size, size, 0, 0, side, side, icon.texW(), icon.texH());
            return;
        }
        int index = icon.cell();
        boolean generic = icon.generic();
        // The atlas is a 256x256 sheet of 32px cells, 8 per row; cell 10 maps to u=64, v=32.
        int u = (index % 8) * SkillTreeArt.ICON_TEX;
        int v = (index / 8) * SkillTreeArt.ICON_TEX;
        RenderSystem.enableBlend();
        // Only generic icons are tinted, and a negative fallbackTint turns tinting off.
        if (generic && fallbackTint >= 0) g.setColor(((fallbackTint >> 16) & 0xFF) / 255f, ((fallbackTint >> 8) & 0xFF) / 255f, (fallbackTint & 0xFF) / 255f, 1f);
        g.blit(SkillTreeArt.ICONS, x, y, size, size, u, v, SkillTreeArt.ICON_TEX, SkillTreeArt.ICON_TEX, SkillTreeArt.ICONS_SIZE, SkillTreeArt.ICONS_SIZE);
        // Reset the colour so later draws in the same frame are not tinted.
        g.setColor(1f, 1f, 1f, 1f);
    }
}
