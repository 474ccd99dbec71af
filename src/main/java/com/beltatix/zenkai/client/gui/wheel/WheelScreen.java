package com.beltatix.zenkai.client.gui.wheel;

import com.beltatix.zenkai.feature.forms.FormDef;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Muestra la {@link WheelMenu}: cada forma en su sector alrededor del centro, la que lleva resaltada. */
public class WheelScreen extends Screen {

    private static final int RADIUS = 80;

    private final WheelMenu menu;

    public WheelScreen(WheelMenu menu) {
        super(Component.translatable("screen.zenkai.wheel"));
        this.menu = menu;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int cx = width / 2, cy = height / 2, n = menu.forms().size();
        g.drawCenteredString(font, title, cx, cy - font.lineHeight / 2, 0xFFFFFF);
        for (int i = 0; i < n; i++) {
            ResourceLocation form = menu.forms().get(i);
            // El primero arriba y el resto en sentido horario.
            double a = -Math.PI / 2 + 2 * Math.PI * i / n;
            int x = cx + (int) Math.round(Math.cos(a) * RADIUS), y = cy + (int) Math.round(Math.sin(a) * RADIUS);
            g.drawCenteredString(font, Component.translatable(FormDef.nameKey(form)), x, y - font.lineHeight / 2,
                    form.equals(menu.current()) ? 0xFFD54A : 0xFFFFFF);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
