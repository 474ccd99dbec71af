/*
 * Menu tab that builds one button per listed client config entry. Boolean entries flip on each
 * press and enum entries step to the next constant; every change is saved at once and the button
 * relabels itself. Buttons fill a two-column grid in list order, toggles first and then choices,
 * and two fixed buttons along the bottom open HUD placement and the credits.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.ScreenTitle;
import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.config.ClientConfig;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Pestaña de opciones del cliente: un interruptor por opción de sí/no y un selector por opción de
 * lista de {@link ClientConfig}, en dos columnas; abajo, la escala del HUD y los créditos.
 */
public class ClientConfigScreen extends ZenkaiMenuScreen {

    /**
     * A 16-pixel row pitch with 14-pixel buttons leaves a 2-pixel gap between rows.
     */
    private static final int ROW_H = 16, BTN_H = 14, GAP = 4;

    /**
     * List order is grid order: index 0 is top-left and index 1 top-right.
     */
    private static final List<ModConfigSpec.BooleanValue> TOGGLES = List.of(
            ClientConfig.AURA_BLOOM, ClientConfig.HUD_FRAME_FOLLOWS_FORM, ClientConfig.PARTY_HUD,
            ClientConfig.BOSS_ICON, ClientConfig.SENSE_DAMAGE_NUMBERS, ClientConfig.FLIGHT_FX_DUST,
            ClientConfig.FLIGHT_FX_LANDING, ClientConfig.FLIGHT_FX_SONIC_BOOM, ClientConfig.FLIGHT_FX_SPEED_LINES,
            ClientConfig.KI_FIST_AURA, ClientConfig.KI_INFUSE_GLOW, ClientConfig.SWORD_TECHNIQUE_FX,
            ClientConfig.SKILL_TREE_REDUCED_FX);
    private static final List<ModConfigSpec.EnumValue<?>> CHOICES = List.of(
            ClientConfig.AURA_ENGINE, ClientConfig.LONG_TRANSFORM_MODE, ClientConfig.PARRY_TRIGGER);

    public ClientConfigScreen() {
        super(Component.translatable(ZenkaiTab.CONFIG.titleKey()));
    }

    @Override protected ZenkaiTab currentTab() { return ZenkaiTab.CONFIG; }

    @Override
    protected void initContent() {
        // Two columns share the panel width after a 16-pixel margin on each side and GAP between
        // them.
        int colW = (BG_W - 2 * 16 - GAP) / 2;
        int i = 0;
        for (ModConfigSpec.BooleanValue v : TOGGLES) {
            // The one-element array lets the lambda reach the button that the same cell call
            // creates and returns.
            PanelButton[] b = new PanelButton[1];
            b[0] = cell(i++, colW, toggleLabel(v), () -> {
                v.set(!v.get());
                // save() writes the value at once; the screen has no separate apply step.
                v.save();
                b[0].setMessage(toggleLabel(v));
            });
        }
        // The grid index carries on from the toggles, so the choices continue in the same grid.
        for (ModConfigSpec.EnumValue<?> v : CHOICES) {
            PanelButton[] b = new PanelButton[1];
            b[0] = cell(i++, colW, choiceLabel(v), () -> {
                cycle(v);
                b[0].setMessage(choiceLabel(v));
            });
        }
        // The bottom pair sits 16 pixels above the panel's lower edge, whatever the number of grid
        // rows.
        int y = panelTop + BG_H - 16 - BTN_H;
        addRenderableWidget(new PanelButton(panelLeft + 16, y, colW, BTN_H,
                Component.translatable("screen.zenkai.config.hud_placement"), PanelButton.Kind.CONFIRM,
                () -> mc.setScreen(new HudPlacementScreen(this))));
        addRenderableWidget(new PanelButton(panelLeft + 16 + colW + GAP, y, colW, BTN_H,
                Component.translatable("screen.zenkai.credits"), PanelButton.Kind.CONFIRM,
                () -> mc.setScreen(new CreditsScreen())));
    }

    private PanelButton cell(int i, int colW, Component label, Runnable action) {
        // Even indexes go in the left column and odd ones in the right; i = 5 lands on the right,
        // in the third row, 32 pixels below the first.
        int x = panelLeft + 16 + (i % 2) * (colW + GAP);
        int y = panelTop + 16 + (i / 2) * ROW_H;
        return addRenderableWidget(new PanelButton(x, y, colW, BTN_H, label, PanelButton.Kind.CONFIRM, action));
    }

    private static Component name(ModConfigSpec.ConfigValue<?> v) {
        // The translation key joins the config path with dots, so a path of two parts a and b
        // gives "config.zenkai.a.b".
        return Component.translatable("config.zenkai." + String.join(".", v.getPath()));
    }

    private static Component toggleLabel(ModConfigSpec.BooleanValue v) {
        return name(v).copy().append(": ").append(Component.translatable(v.get() ? "options.on" : "options.off"));
    }

    private static Component choiceLabel(ModConfigSpec.EnumValue<?> v) {
        // Shows the raw constant name, untranslated.
        return name(v).copy().append(": " + v.get().name());
    }

    /** Pasa a la siguiente constante del enum, volviendo a la primera tras la última. */
    private static <E extends Enum<E>> void cycle(ModConfigSpec.EnumValue<E> v) {
        // getDeclaringClass also works for constants that have their own bodies. With three
        // constants, the last (ordinal 2) wraps to (2 + 1) % 3 = 0.
        E[] all = v.get().getDeclaringClass().getEnumConstants();
        v.set(all[(v.get().ordinal() + 1) % all.length]);
        v.save();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so the title is on top, centred on the panel above its top
        // edge.
        ScreenTitle.drawAbovePanel(g, font, title, panelLeft + BG_W / 2, panelTop);
    }
}
