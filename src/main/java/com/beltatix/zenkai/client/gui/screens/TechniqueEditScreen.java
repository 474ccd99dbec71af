/*
 * Edits the ki technique in one slot. The first init reads the player's techniques and lists the
 * families that are both enabled and unlocked. It loads the slot's technique if its family is in
 * that list; otherwise it starts from the first family and its default colour. Later inits keep
 * those fields and the typed name. Each of four row buttons steps one field and then refreshes
 * every row label, because changing family can also reset colour and effect. Cost and charge time
 * are recomputed every frame, and confirm sends the whole technique with the stripped name.
 */
package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.KiTechnique;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.PlayerTechniques;
import com.beltatix.zenkai.feature.technique.TechniqueEffect;
import com.beltatix.zenkai.feature.technique.TechniqueSavePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Editor de la técnica de ki de una ranura: nombre, familia (de las desbloqueadas), tamaño, efecto
 * y color, con el coste que tendrá. Guardar la manda al servidor y vuelve a la lista.
 */
public class TechniqueEditScreen extends ZenkaiPanelScreen {

    /**
     * nextColor cycles through this palette. A colour not in the palette jumps to the second
     * entry.
     */
    private static final int[] COLORS = {0x6FC8FF, 0x9AE8FF, 0xFFD84A, 0xFFA040, 0xFF5050, 0x8CFF6A, 0xC080FF, 0xFFFFFF};

    private final int slot;
    private final List<KiTechniqueType> types = new ArrayList<>();
    private KiTechniqueType type;
    /**
     * rgb starts at 0 and is set on the first init from the slot or the family default. rgb2 and
     * visual are only copied from an existing technique and are sent back unchanged.
     */
    private int size = KiTechnique.MIN_SIZE, rgb, rgb2 = 0xFFFFFF, visual;
    private TechniqueEffect effect = TechniqueEffect.NONE;
    private EditBox name;
    /** Reescribe la etiqueta de cada fila: la familia puede cambiar el color y el efecto. */
    private final List<Runnable> labels = new ArrayList<>();

    public TechniqueEditScreen(int slot) {
        super(Component.translatable("screen.zenkai.technique_edit"), new TechniquesScreen());
        this.slot = slot;
    }

    @Override
    protected void initContent() {
        int left = panelLeft + PAD, top = panelTop;
        PlayerTechniques techs = PlayerStatsAttachment.get(minecraft.player).techniques();
        // type also marks the first init: once it is set, a re-init keeps the edited fields. With
        // no unlocked family it stays null, so each init rebuilds the list.
        if (type == null) {
            types.clear();
            for (KiTechniqueType t : KiTechniqueType.values()) if (t.enabled() && techs.isUnlocked(t)) types.add(t);
            KiTechnique cur = techs.slot(slot);
            // A stored technique whose family is not in the list is ignored, so a locked family is
            // never loaded.
            if (cur != null && types.contains(cur.type())) {
                type = cur.type(); size = cur.size(); effect = cur.effect(); rgb = cur.rgb(); rgb2 = cur.rgb2(); visual = cur.visual();
            } else if (!types.isEmpty()) {
                type = types.get(0); rgb = type.defaultRgb();
            }
        }
        // The name comes from the previous box if there is one, else from the stored technique,
        // else from the family id, else it is empty.
        String oldName = name != null ? name.getValue() : (techs.slot(slot) != null ? techs.slot(slot).name() : type != null ? type.id() : "");
        name = new EditBox(font, left + 64, top + 16, BG_W - 2 * PAD - 64, 18, Component.translatable("screen.zenkai.technique.name"));
        name.setMaxLength(TechniqueSavePacket.MAX_NAME);
        name.setValue(oldName);
        addRenderableWidget(name);
        setFocused(name);
        int y = top + 44;
        labels.clear();
        addRenderableWidget(row(y, "family", () -> type == null ? "-" : type.id(), this::nextType));
        // size % MAX_SIZE + 1 moves up by one and turns the top value, MAX_SIZE, back into 1.
        addRenderableWidget(row(y + 24, "size", () -> Integer.toString(size), () -> size = size % KiTechnique.MAX_SIZE + 1));
        addRenderableWidget(row(y + 48, "effect", () -> effect.name().toLowerCase(Locale.ROOT),
                this::nextEffect));
        addRenderableWidget(row(y + 72, "color", () -> String.format("#%06X", rgb), this::nextColor));
    }

    /** Sin familias desbloqueadas no hay nada que guardar. */
    @Override
    protected boolean hasConfirm() { return type != null; }

    /** Un botón que muestra el valor y pasa al siguiente al pulsarlo. */
    private Button row(int y, String key, java.util.function.Supplier<String> value, Runnable next) {
        // The step runs before the refresh, so every label, not only this row's, shows the new
        // state.
        Button row = Button.builder(label(key, value.get()), b -> { next.run(); labels.forEach(Runnable::run); })
                .bounds(panelLeft + PAD, y, BG_W - 2 * PAD, 20).build();
        // The lambda holds the row and the value supplier, so each refresh re-reads the live
        // field.
        labels.add(() -> row.setMessage(label(key, value.get())));
        return row;
    }

    private static Component label(String key, String value) {
        return Component.translatable("screen.zenkai.technique." + key).append(": " + value);
    }

    private void nextType() {
        if (types.isEmpty()) return;
        // The colour follows the family only while it still equals the old family's default; a
        // custom colour is kept.
        boolean defaultColor = rgb == type.defaultRgb();
        type = types.get((types.indexOf(type) + 1) % types.size());
        if (defaultColor) rgb = type.defaultRgb();
        // A family that does not travel cannot keep PIERCE, so the effect falls back to NONE.
        if (effect == TechniqueEffect.PIERCE && !type.travels()) effect = TechniqueEffect.NONE;
    }

    /** El efecto perforante atraviesa en vuelo: solo lo tienen las familias que viajan. */
    private void nextEffect() {
        // PIERCE is skipped for a family that does not travel, and with no family every effect is
        // allowed. The loop ends because PIERCE is the only value it skips.
        do effect = TechniqueEffect.values()[(effect.ordinal() + 1) % TechniqueEffect.values().length];
        while (effect == TechniqueEffect.PIERCE && type != null && !type.travels());
    }

    private void nextColor() {
        int i = 0;
        while (i < COLORS.length && COLORS[i] != rgb) i++;
        rgb = COLORS[(i + 1) % COLORS.length];
    }

    @Override
    protected void onConfirm() {
        PacketDistributor.sendToServer(new TechniqueSavePacket(slot,
                new KiTechnique(name.getValue().strip(), type, size, effect, rgb, rgb2, visual)));
        onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, Component.translatable("screen.zenkai.technique.name"), panelLeft + PAD, panelTop + 21, 0xFF4A3726, false);
        if (type == null) {
            drawCentered(g, Component.translatable("screen.zenkai.technique.none_unlocked"), panelTop + 150, 0xFF8F2E26);
        } else {
            // The cost is rounded up to a whole number for display.
            int cost = (int) Math.ceil(KiCombatServer.computeCost(PlayerStatsAttachment.get(minecraft.player), type, size, effect));
            Component info = Component.translatable("screen.zenkai.technique.cost").append(": " + cost + "  ")
                    .append(Component.translatable("screen.zenkai.technique.charge"))
                    .append(": " + KiCombatServer.chargeTicksFor(type, size) / 20.0 + "s");
            drawCentered(g, info, panelTop + 150, 0xFF4A3726);
            // rgb holds only the colour channels, so OR-ing in 0xFF000000 makes the swatch fully
            // opaque.
            g.fill(centerX() - 20, panelTop + 164, centerX() + 20, panelTop + 176, 0xFF000000 | rgb);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
