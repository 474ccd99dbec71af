package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.buttons.ArrowIconButton;
import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.face.FaceCatalog;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.face.FacePartDef;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibrary;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibraryPacket;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Cabeza: peinado del catálogo de la raza y, salvo {@code hairOnly}, un rasgo por categoría de cara,
 * cada fila con sus flechas. Dentro de {@link AppearanceScreen} edita su borrador; suelta, confirmar
 * lo manda al servidor. Cancelar deshace lo cambiado aquí. Las flechas del pelo recorren también
 * los pelos importados; debajo se pega un código para importarlo y se quita de la biblioteca el
 * pelo propio elegido ({@link CustomHairLibraryPacket}).
 */
public class HeadAppearanceScreen extends ZenkaiPanelScreen {

    private static final int ROW_H = 20, TEXT = 0xFF3A2A1A;

    @Nullable private final Race race;
    private final PlayerVisualAttachment draft;
    private final boolean hairOnly;
    private final CompoundTag before;
    private EditBox code;
    private PanelButton remove;

    public HeadAppearanceScreen(@Nullable Screen parent, @Nullable Race race, @Nullable PlayerVisualAttachment draft,
                                boolean hairOnly) {
        super(Component.translatable("screen.zenkai.appearance.head"), parent);
        this.race = race != null ? race : AppearanceScreen.playerRace();
        this.draft = draft != null ? draft : AppearanceScreen.playerDraft();
        this.hairOnly = hairOnly;
        this.before = this.draft.save();
    }

    private int rowY(int i) { return panelTop + PAD + 8 + i * ROW_H; }

    @Override
    protected void initContent() {
        if (race == null) return;
        row(0, "hair", this::stepHair);
        int lib = 1;
        if (!hairOnly) {
            for (FaceCategory c : FaceCategory.values()) {
                row(1 + c.ordinal(), c.key(), dir -> draft.setFacePart(c, step(c, draft.getFacePart(c), dir)));
            }
            lib += FaceCategory.values().length;
        }
        code = new EditBox(font, panelLeft + PAD, rowY(lib), BG_W - 2 * PAD - 84, 18,
                Component.translatable("screen.zenkai.appearance.hair_code"));
        code.setMaxLength(CustomHairLibrary.MAX_CODE_LENGTH);
        addRenderableWidget(code);
        addRenderableWidget(Button.builder(Component.translatable("screen.zenkai.appearance.hair_import"),
                        b -> { PacketDistributor.sendToServer(CustomHairLibraryPacket.add("", code.getValue())); code.setValue(""); })
                .bounds(panelLeft + BG_W - PAD - 78, rowY(lib) - 1, 78, 20).build());
        remove = addRenderableWidget(new PanelButton(centerX() - 50, rowY(lib + 1) + 4, 100, 16,
                Component.translatable("screen.zenkai.appearance.hair_remove"), PanelButton.Kind.CANCEL, this::removeWorn));
        remove.active = worn() != null;
    }

    /** La biblioteca de pelos propios del jugador, tal como la manda el servidor. */
    private List<CustomHairLibrary.Entry> library() {
        return minecraft.player == null ? draft.getCustomHairs() : PlayerVisualAttachment.get(minecraft.player).getCustomHairs();
    }

    /** El pelo importado que el borrador lleva, o null. */
    @Nullable
    private CustomHairLibrary.Entry worn() {
        String id = CustomHairLibrary.idFromStyle(draft.getHairStyleId());
        for (CustomHairLibrary.Entry e : library()) if (e.id().equals(id)) return e;
        return null;
    }

    /** Peinados de la raza y después los importados, dando la vuelta. */
    private void stepHair(int dir) {
        List<ResourceLocation> catalog = HairCatalog.choices(race);
        List<CustomHairLibrary.Entry> lib = library();
        CustomHairLibrary.Entry w = worn();
        int n = catalog.size() + lib.size();
        int idx = w != null ? catalog.size() + lib.indexOf(w) : catalog.indexOf(draft.getHairStyle());
        int next = idx < 0 ? (dir > 0 ? 0 : n - 1) : Math.floorMod(idx + dir, n);
        if (next < catalog.size()) draft.setHairStyle(catalog.get(next));
        else draft.setHairStyleId(lib.get(next - catalog.size()).styleId());
        remove.active = worn() != null;
    }

    /** Quita de la biblioteca el pelo propio elegido; el borrador vuelve al peinado por defecto, como en el servidor. */
    private void removeWorn() {
        CustomHairLibrary.Entry w = worn();
        if (w == null) return;
        draft.setCustomHairs(library());
        CustomHairLibraryPacket.remove(draft, race, w.id());
        PacketDistributor.sendToServer(CustomHairLibraryPacket.remove(w.id()));
        remove.active = false;
    }

    private void row(int i, String name, IntConsumer step) {
        ArrowIconButton l = new ArrowIconButton(panelLeft + PAD, rowY(i), false, () -> step.accept(-1));
        ArrowIconButton r = new ArrowIconButton(panelLeft + BG_W - PAD - 12, rowY(i), true, () -> step.accept(1));
        l.setMessage(Component.literal(name + " <"));
        r.setMessage(Component.literal(name + " >"));
        addRenderableWidget(l);
        addRenderableWidget(r);
    }

    /** Siguiente rasgo de la categoría para la raza, dando la vuelta; "ninguno" cuenta si la categoría lo admite. */
    @Nullable
    private ResourceLocation step(FaceCategory c, @Nullable ResourceLocation current, int dir) {
        List<ResourceLocation> choices = new ArrayList<>();
        if (c.allowsNone()) choices.add(null);
        for (FacePartDef d : FaceCatalog.options(c, race)) choices.add(d.id());
        if (choices.isEmpty()) return current;
        int idx = choices.indexOf(current);
        // Un rasgo que no está en la lista pasa al primero (o al último hacia atrás).
        if (idx < 0) return choices.get(dir > 0 ? 0 : choices.size() - 1);
        return choices.get(Math.floorMod(idx + dir, choices.size()));
    }

    @Override
    protected void onConfirm() {
        if (!(parent instanceof AppearanceScreen)) AppearanceScreen.send(draft);
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        draft.load(before);
        super.onClose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (race == null) {
            drawCentered(g, Component.translatable("screen.zenkai.stats.no_race"), rowY(0), TEXT);
            return;
        }
        CustomHairLibrary.Entry w = worn();
        drawCentered(g, Component.literal(w != null ? w.name() : draft.getHairStyleId()), rowY(0) + 2, TEXT);
        if (hairOnly) return;
        for (FaceCategory c : FaceCategory.values()) {
            ResourceLocation id = draft.getFacePart(c);
            drawCentered(g, Component.literal(c.key() + ": " + (id == null ? "-" : id.toString())), rowY(1 + c.ordinal()) + 2, TEXT);
        }
    }
}
