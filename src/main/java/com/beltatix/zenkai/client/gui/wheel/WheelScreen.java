package com.beltatix.zenkai.client.gui.wheel;

import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.TransformPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Muestra la {@link WheelMenu}: cada forma en su sector alrededor del centro, la que lleva resaltada
 * (y sin poder elegirse). Elegir otra pide al servidor transformarse en ella y cierra la rueda.
 */
public class WheelScreen extends Screen {

    private static final int RADIUS = 80, W = 90, H = 20;

    private final WheelMenu menu;

    public WheelScreen(WheelMenu menu) {
        super(Component.translatable("screen.zenkai.wheel"));
        this.menu = menu;
    }

    @Override
    protected void init() {
        int cx = width / 2, cy = height / 2, n = menu.forms().size();
        for (int i = 0; i < n; i++) {
            ResourceLocation form = menu.forms().get(i);
            // El primero arriba y el resto en sentido horario.
            double a = -Math.PI / 2 + 2 * Math.PI * i / n;
            int x = cx + (int) Math.round(Math.cos(a) * RADIUS), y = cy + (int) Math.round(Math.sin(a) * RADIUS);
            Button b = addRenderableWidget(Button.builder(Component.translatable(FormDef.nameKey(form)), btn -> {
                PacketDistributor.sendToServer(new TransformPacket.Pick(form));
                onClose();
            }).bounds(x - W / 2, y - H / 2, W, H).build());
            b.active = !form.equals(menu.current());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, height / 2 - font.lineHeight / 2, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
