package com.beltatix.zenkai.client.gui.screens;

import com.beltatix.zenkai.client.gui.Favorites;
import com.beltatix.zenkai.client.gui.buttons.ArrowIconButton;
import com.beltatix.zenkai.client.gui.buttons.PanelButton;
import com.beltatix.zenkai.client.gui.widgets.FacePartTile;
import com.beltatix.zenkai.client.gui.widgets.HairTile;
import com.beltatix.zenkai.client.gui.widgets.MarkingTile;
import com.beltatix.zenkai.client.hair.CustomHairModels;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.FaceBans;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibrary;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibraryPacket;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;
import com.beltatix.zenkai.feature.race.hair.HairFolderDef;
import com.beltatix.zenkai.feature.race.hair.HairStyleDef;
import com.beltatix.zenkai.feature.race.hair.strand.CustomHairCodes;
import com.beltatix.zenkai.registry.commands.FaceCommands;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Cabeza: peinado del catálogo de la raza y, salvo {@code hairOnly}, un rasgo por categoría de cara y
 * las marcas. Cada fila enseña sus opciones como losetas ({@link HairTile}, {@link FacePartTile},
 * {@link MarkingTile}) de {@link #PER_ROW} en {@link #PER_ROW}; una loseta elige, las flechas pasan a
 * la opción de al lado. Dentro de {@link AppearanceScreen} edita su borrador; suelta, confirmar lo
 * manda al servidor; en la creación del personaje, confirmar pasa a los colores. Cancelar deshace lo
 * cambiado aquí. El pelo recorre también los pelos importados; debajo se pega un código para
 * importarlo y se quita de la biblioteca el pelo propio elegido ({@link CustomHairLibraryPacket}).
 * Los peinados van en sus carpetas ({@link HairFolderDef}); clic derecho en una loseta de pelo o de cara
 * la marca favorita ({@link Favorites}), y las filas se ordenan con los favoritos delante.
 */
public class HeadAppearanceScreen extends ZenkaiPanelScreen {

    /** Losetas visibles por fila; dos filas por línea del panel. */
    private static final int PER_ROW = 2, CELL_W = 112, ROW_H = FacePartTile.SIZE + 2, TEXT = 0xFF3A2A1A;
    /** Categoría de los peinados en {@link Favorites}; las de la cara usan la clave de su categoría. */
    private static final String HAIR = "hair";

    @Nullable private final Race race;
    private final PlayerVisualAttachment draft;
    private final boolean hairOnly;
    private final CompoundTag before;
    private EditBox code;
    private PanelButton remove;
    /** Tamaño de la biblioteca cuando se hicieron las losetas: un pelo importado o quitado las rehace. */
    private int builtLibrary;
    /** La carpeta de peinados abierta en la fila del pelo; {@code null}, la de arriba. */
    @Nullable private ResourceLocation openFolder;
    /** Los peinados en el orden de las losetas cuando se hicieron, que las flechas recorren. */
    private List<String> hairOrder;

    public HeadAppearanceScreen(@Nullable Screen parent, @Nullable Race race, @Nullable PlayerVisualAttachment draft,
                                boolean hairOnly) {
        super(Component.translatable("screen.zenkai.appearance.head"), parent);
        this.race = race != null ? race : AppearanceScreen.playerRace();
        this.draft = draft != null ? draft : AppearanceScreen.playerDraft();
        this.hairOnly = hairOnly;
        this.before = this.draft.save();
    }

    private int cellX(int cell) { return panelLeft + PAD + (cell % 2) * CELL_W; }

    private int rowY(int line) { return panelTop + PAD + line * ROW_H; }

    @Override
    protected void initContent() {
        if (race == null) return;
        hairRow();
        int cells = 1;
        if (!hairOnly) {
            for (FaceCategory c : FaceCategory.values()) faceRow(cells++, c);
            marksRow(cells++);
        }
        int lib = rowY((cells + 1) / 2) + 14;
        code = new EditBox(font, panelLeft + PAD, lib, BG_W - 2 * PAD - 84, 18,
                Component.translatable("screen.zenkai.appearance.hair_code"));
        code.setMaxLength(CustomHairLibrary.MAX_CODE_LENGTH);
        addRenderableWidget(code);
        addRenderableWidget(Button.builder(Component.translatable("screen.zenkai.appearance.hair_import"),
                        b -> { PacketDistributor.sendToServer(CustomHairLibraryPacket.add("", code.getValue())); code.setValue(""); })
                .bounds(panelLeft + BG_W - PAD - 78, lib - 1, 78, 20).build());
        remove = addRenderableWidget(new PanelButton(centerX() - 50, lib + 24, 100, 16,
                Component.translatable("screen.zenkai.appearance.hair_remove"), PanelButton.Kind.CANCEL, this::removeWorn));
        remove.active = worn() != null;
    }

    /**
     * Peinados de la raza por carpetas: arriba los sueltos, una loseta por carpeta y los importados; una
     * carpeta abierta enseña la vuelta y sus peinados. Clic derecho marca un favorito.
     */
    private void hairRow() {
        builtLibrary = library().size();
        hairOrder = hairStyles(null);
        for (ResourceLocation f : hairFolders()) hairOrder.addAll(hairStyles(f));
        for (CustomHairLibrary.Entry e : sortedLibrary()) hairOrder.add(e.styleId());
        List<AbstractWidget> tiles = new ArrayList<>();
        /* Lo que cada loseta representa: el id del peinado o, la de una carpeta, el de la carpeta. */
        List<String> keys = new ArrayList<>();
        if (openFolder != null) {
            tiles.add(HairTile.special(0, 0, HairTile.Kind.BACK, Component.literal(".."), () -> openFolder(null)));
            keys.add("");
        }
        for (String styleId : hairStyles(openFolder)) {
            tiles.add(hairTile(styleId, Component.literal(styleId)));
            keys.add(styleId);
        }
        if (openFolder == null) {
            for (ResourceLocation f : hairFolders()) {
                tiles.add(HairTile.folder(0, 0, HairStyleDef.folderIcon(f), HairStyleDef.folderName(f), () -> openFolder(f)));
                keys.add(f.toString());
            }
            for (CustomHairLibrary.Entry e : sortedLibrary()) {
                ResourceLocation model = CustomHairCodes.model(e.code(), null);
                if (model != null) CustomHairModels.ensure(model);
                tiles.add(hairTile(e.styleId(), Component.literal(e.name())));
                keys.add(e.styleId());
            }
        }
        // Arriba, un peinado de una carpeta se ve en la página de su carpeta.
        row(0, "hair", tiles, () -> {
            ResourceLocation f = folderOf(draft.getHairStyleId());
            return keys.indexOf(openFolder == null && f != null ? f.toString() : draft.getHairStyleId());
        }, this::stepHair);
    }

    private HairTile hairTile(String styleId, Component name) {
        return HairTile.style(0, 0, styleId, name, () -> styleId.equals(draft.getHairStyleId()), () -> pickHair(styleId))
                .favorite(() -> Favorites.is(HAIR, styleId), () -> Favorites.toggle(HAIR, styleId));
    }

    /** Los peinados de la raza sueltos (el de por defecto primero) o los de una carpeta, favoritos delante. */
    private List<String> hairStyles(@Nullable ResourceLocation folder) {
        List<HairStyleDef> in = new ArrayList<>();
        for (HairStyleDef d : HairCatalog.options(race)) if (Objects.equals(d.folder(), folder)) in.add(d);
        Favorites.sort(in, HAIR, d -> d.id().toString(), d -> d.id().toString());
        List<String> out = new ArrayList<>();
        if (folder == null) out.add("none");
        for (HairStyleDef d : in) out.add(d.id().toString());
        return out;
    }

    /** Las carpetas de los peinados de la raza, por su {@code sort} (sin definición, el 1000 de los packs) y nombre. */
    private List<ResourceLocation> hairFolders() {
        List<ResourceLocation> out = new ArrayList<>();
        for (HairStyleDef d : HairCatalog.options(race)) if (d.folder() != null && !out.contains(d.folder())) out.add(d.folder());
        out.sort(Comparator.comparingInt((ResourceLocation f) -> {
            HairFolderDef def = HairCatalog.folder(f);
            return def == null ? 1000 : def.sort();
        }).thenComparing(f -> HairStyleDef.folderName(f).getString()));
        return out;
    }

    @Nullable
    private static ResourceLocation folderOf(String styleId) {
        HairStyleDef d = HairCatalog.get(ResourceLocation.tryParse(styleId));
        return d == null ? null : d.folder();
    }

    /** La biblioteca, favoritos delante. */
    private List<CustomHairLibrary.Entry> sortedLibrary() {
        List<CustomHairLibrary.Entry> lib = new ArrayList<>(library());
        Favorites.sort(lib, HAIR, CustomHairLibrary.Entry::styleId, CustomHairLibrary.Entry::name);
        return lib;
    }

    /** Abre una carpeta de la fila del pelo ({@code null}: vuelve arriba) y rehace las losetas. */
    private void openFolder(@Nullable ResourceLocation folder) {
        openFolder = folder;
        init(minecraft, width, height);
    }

    private void faceRow(int cell, FaceCategory c) {
        List<ResourceLocation> choices = new ArrayList<>(FaceBans.choices(race, c));
        // Ninguno (si lo hay) sigue delante; detrás, los favoritos primero.
        Favorites.sort(choices.subList(choices.indexOf(null) + 1, choices.size()), c.key(), ResourceLocation::toString,
                ResourceLocation::getPath);
        List<AbstractWidget> tiles = new ArrayList<>();
        for (ResourceLocation id : choices) {
            String key = id == null ? null : id.toString();
            tiles.add(new FacePartTile(0, 0, c, id, Component.literal(c.key() + ": " + (id == null ? "-" : id.getPath())),
                    () -> Objects.equals(draft.getFacePart(c), id), () -> draft.setFacePart(c, id))
                    .favorite(() -> Favorites.is(c.key(), key), () -> Favorites.toggle(c.key(), key)));
        }
        row(cell, c.key(), tiles, () -> choices.indexOf(draft.getFacePart(c)),
                dir -> draft.setFacePart(c, step(choices, draft.getFacePart(c), dir)));
    }

    /** Las marcas que trae el mod: cada loseta se pone o se quita (hasta el máximo del jugador). */
    private void marksRow(int cell) {
        List<AbstractWidget> tiles = new ArrayList<>();
        for (String name : FaceCommands.SHIPPED) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("zenkai", name);
            tiles.add(new MarkingTile(0, 0, id, Component.literal("mark: " + name), () -> draft.getMarkings().contains(id),
                    () -> { if (!draft.removeMarking(id)) draft.addMarking(id); }));
        }
        int[] page = {0};
        int pages = (tiles.size() + PER_ROW - 1) / PER_ROW;
        row(cell, "marks", tiles, () -> page[0] * PER_ROW, dir -> page[0] = Math.floorMod(page[0] + dir, pages));
    }

    /**
     * Una fila: flechas a los lados y las losetas entre ellas; se ven las de la página donde cae
     * {@code shown}.
     */
    private void row(int cell, String name, List<AbstractWidget> tiles, IntSupplier shown, IntConsumer step) {
        int x = cellX(cell), y = rowY(cell / 2);
        Runnable page = () -> {
            int p = Math.max(0, shown.getAsInt()) / PER_ROW;
            for (int i = 0; i < tiles.size(); i++) tiles.get(i).visible = i / PER_ROW == p;
        };
        ArrowIconButton l = new ArrowIconButton(x, y + (ROW_H - 12) / 2, false, () -> { step.accept(-1); page.run(); });
        ArrowIconButton r = new ArrowIconButton(x + 16 + PER_ROW * ROW_H, y + (ROW_H - 12) / 2, true,
                () -> { step.accept(1); page.run(); });
        l.setMessage(Component.literal(name + " <"));
        r.setMessage(Component.literal(name + " >"));
        addRenderableWidget(l);
        addRenderableWidget(r);
        for (int i = 0; i < tiles.size(); i++) {
            AbstractWidget t = tiles.get(i);
            t.setX(x + 14 + (i % PER_ROW) * ROW_H);
            t.setY(y);
            addRenderableWidget(t);
        }
        page.run();
    }

    @Override
    public void tick() {
        if (race != null && library().size() != builtLibrary) init(minecraft, width, height);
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

    /**
     * Peinados como se ven, cada carpeta abierta en su sitio, y después los importados, dando la vuelta;
     * la fila abre la carpeta del elegido.
     */
    private void stepHair(int dir) {
        List<String> order = hairOrder;
        int idx = order.indexOf(draft.getHairStyleId());
        int next = idx < 0 ? (dir > 0 ? 0 : order.size() - 1) : Math.floorMod(idx + dir, order.size());
        pickHair(order.get(next));
        ResourceLocation f = folderOf(order.get(next));
        if (!Objects.equals(f, openFolder)) openFolder(f);
    }

    private void pickHair(String styleId) {
        draft.setHairStyleId(styleId);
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

    /** La opción de al lado en {@code choices}, dando la vuelta; una que no está pasa a la primera (o a la última hacia atrás). */
    @Nullable
    private static ResourceLocation step(List<ResourceLocation> choices, @Nullable ResourceLocation current, int dir) {
        if (choices.isEmpty()) return current;
        int idx = choices.indexOf(current);
        if (idx < 0) return choices.get(dir > 0 ? 0 : choices.size() - 1);
        return choices.get(Math.floorMod(idx + dir, choices.size()));
    }

    @Override
    protected Component confirmLabel() { return AppearanceScreen.inSetup(parent) ? AppearanceScreen.next() : super.confirmLabel(); }

    @Override
    protected void onConfirm() {
        if (AppearanceScreen.inSetup(parent)) {
            minecraft.setScreen(new BodyColorsScreen(parent, race, draft));
            return;
        }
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
        drawCentered(g, Component.literal(w != null ? w.name() : draft.getHairStyleId()), code.getY() - 12, TEXT);
    }
}
