package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.player.VisualCosmeticPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Apariencia: género y las dos subpantallas (cabeza: pelo y cara; cuerpo: colores), todas sobre un
 * mismo borrador. Confirmar manda el borrador al servidor ({@link VisualCosmeticPacket}). Tras la
 * elección de raza (padre {@link RaceSelectionScreen}) es la creación del personaje: "siguiente" pasa
 * por la cabeza y los colores hasta el estilo, que manda el borrador.
 */
public class AppearanceScreen extends ZenkaiPanelScreen {

    private static final int BTN_W = 140, BTN_H = 16, TEXT = 0xFF3A2A1A;

    @Nullable final Race race;
    final PlayerVisualAttachment draft;

    public AppearanceScreen(@Nullable Screen parent, @Nullable Race race, @Nullable PlayerVisualAttachment draft) {
        super(Component.translatable("screen.zenkai.appearance"), parent);
        this.race = race != null ? race : playerRace();
        this.draft = draft != null ? draft : playerDraft();
    }

    /** Creación del personaje: se llega desde la elección de raza. */
    boolean setup() { return parent instanceof RaceSelectionScreen; }

    /** {@code parent} es la apariencia de la creación del personaje. */
    static boolean inSetup(@Nullable Screen parent) { return parent instanceof AppearanceScreen a && a.setup(); }

    static Component next() { return Component.translatable("screen.zenkai.next"); }

    @Nullable
    static Race playerRace() {
        var player = Minecraft.getInstance().player;
        return player == null ? null : PlayerStatsAttachment.get(player).getRace();
    }

    /** Copia editable de la apariencia del jugador local (vacía sin jugador). */
    static PlayerVisualAttachment playerDraft() {
        PlayerVisualAttachment copy = new PlayerVisualAttachment();
        var player = Minecraft.getInstance().player;
        if (player != null) copy.load(PlayerVisualAttachment.get(player).save());
        return copy;
    }

    static void send(PlayerVisualAttachment draft) {
        PacketDistributor.sendToServer(new VisualCosmeticPacket(draft.save()));
    }

    @Override
    protected void initContent() {
        int x = centerX() - BTN_W / 2, y = panelTop + PAD + 24;
        PanelButton[] gender = new PanelButton[1];
        gender[0] = addRenderableWidget(new PanelButton(x, y, BTN_W, BTN_H, genderLabel(), PanelButton.Kind.CONFIRM, () -> {
            draft.setGender(draft.getGender() == PlayerVisualAttachment.Gender.MALE
                    ? PlayerVisualAttachment.Gender.FEMALE : PlayerVisualAttachment.Gender.MALE);
            gender[0].setMessage(genderLabel());
        }));
        addRenderableWidget(new PanelButton(x, y + 24, BTN_W, BTN_H, Component.translatable("screen.zenkai.appearance.head"),
                PanelButton.Kind.CONFIRM, () -> minecraft.setScreen(new HeadAppearanceScreen(this, race, draft, false))));
        addRenderableWidget(new PanelButton(x, y + 48, BTN_W, BTN_H, Component.translatable("screen.zenkai.appearance.body_colors"),
                PanelButton.Kind.CONFIRM, () -> minecraft.setScreen(new BodyColorsScreen(this, race, draft))));
    }

    private Component genderLabel() {
        return Component.translatable("screen.zenkai.appearance.gender." + draft.getGender().name().toLowerCase(Locale.ROOT));
    }

    @Override
    protected Component confirmLabel() { return setup() ? next() : super.confirmLabel(); }

    @Override
    protected void onConfirm() {
        if (setup()) {
            minecraft.setScreen(new HeadAppearanceScreen(this, race, draft, false));
            return;
        }
        send(draft);
        onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawCentered(g, race == null ? Component.translatable("screen.zenkai.stats.no_race")
                : Component.translatable("race.zenkai." + race.name().toLowerCase(Locale.ROOT)), panelTop + PAD, TEXT);
        drawCentered(g, Component.translatable("screen.zenkai.appearance.hair", draft.getHairStyleId()), panelTop + PAD + 100, TEXT);
    }
}
