package com.beltatix.zenkai.client.gui.screens.skilltree;

import com.beltatix.zenkai.client.gui.PanelText;
import com.beltatix.zenkai.client.gui.ScreenTitle;
import com.beltatix.zenkai.client.gui.buttons.AtlasIconButton;
import com.beltatix.zenkai.client.gui.buttons.BackIconButton;
import com.beltatix.zenkai.client.gui.buttons.HelpIconButton;
import com.beltatix.zenkai.client.gui.screens.ZenkaiTab;
import com.beltatix.zenkai.client.gui.widgets.TutorialOverlay;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.event.tick.ArcosianPowerSystem;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.forms.PotentialUnlock;
import com.beltatix.zenkai.feature.player.MindBudget;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.race.RacePassives;
import com.beltatix.zenkai.feature.rage.RageChronicleClientState;
import com.beltatix.zenkai.feature.rage.RageChronicleRequestPacket;
import com.beltatix.zenkai.feature.skills.SkillDef;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.feature.skilltree.SkillTreeBuyPacket;
import com.beltatix.zenkai.feature.skilltree.SkillTreeData;
import com.beltatix.zenkai.feature.skilltree.SkillTreeMigration;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes.Eval;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes.Kind;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes.Node;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes.State;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.beltatix.zenkai.util.ZenkaiNumbers;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The Transformation &amp; Skill Tree: a pannable, zoomable canvas. The tree is
 * laid out deterministically (depth -> x, subtree-centred leaf rows -> y) over
 * a parallax starfield whose theme follows the selected or hovered node.
 * Left-drag pans, the mouse wheel zooms, right-click opts a form out of the
 * form wheel. Buying uses a two-click confirm: the first click arms a node,
 * clicking the same node again sends {@code SkillTreeBuyPacket}, and a second
 * click inside {@link #CONFIRM_MIN_MS} is ignored.
 */
public class SkillTreeScreen extends TreeCanvasScreen {

    // --- geometry (single source of truth for view + hit-testing) ----------
    private static final int PLATE_H = 14;
    private static final int NODE = 24;            // node tile px (world units)
    private static final int ICON = 16;            // icon centred on the tile
    private static final int COL = 46;             // world units between depths
    private static final int ROW = 40;             // world units between leaf rows
    private static final long DOUBLE_CLICK_MS = 300L;
    /** A click landing on the armed node this soon after it armed is ignored. */
    private static final long CONFIRM_MIN_MS = 250L;
    private static final long HOVER_THEME_MS = 100L;
    private static final long FADE_MS = 3200L;
    private static final int MAX_LAYERS = 6;
    private static final float MID_ALPHA = 0.7f;
    private static final int CHAIN_HALF = 6;
    private static final int CHAIN_STOP = 40;
    private static final int ZOOM_U = 0, ZOOM_V = 100;
    private static final int CENTER_U = 40, CENTER_V = 80;
    private static final int EDGE_OFF = 0xC04A4462;
    private static final int ULTRA_EGO_EDGE = 0xFF9A3CFF;
    private static final int AVAILABLE_RING = 0xFF7CFC7C;
    private static final int SELECT_RING = 0xFFFFFFFF;
    private static final int CONFIRM_RING = 0xFFFFC94A;
    private static final int LABEL_BG = 0xD0100C1C;
    private static final int VEIL = 0xA8080410;

    /** Index into the canvas's zoom stops; 1 is the default stop. */
    @Override protected int zoomIndex() { return zoomIdx; }

    @Override protected float panX() { return panX; }
    @Override protected float panY() { return panY; }
    @Override protected void setPan(float x, float y) { panX = x; panY = y; }
    @Override
    protected void onCanvasClick(double mx, double my) {
        onNodeClicked(nodeAt(mx, my));
    }
    // --- cross-fading background state --------------------------------------
    /**
     * Themed background layers stack with the oldest at the bottom; each new
     * theme fades in over the top. At most {@link #MAX_LAYERS} layers are kept,
     * and once a layer is fully opaque everything beneath it is dropped.
     */
    private static final List<SkillTreeArt.Theme> layerTheme =
            new ArrayList<>(List.of(SkillTreeArt.Theme.COSMOS));
    /**
     * Static, so the background layers carry over between screen instances.
     */
    private static final List<Float> layerAlpha =
            new ArrayList<>(List.of(1f));
    private static long layerClock;
    private SkillTreeArt.Theme hoverTheme;
    private long hoverSince;

    /** Start time of the first-reveal animation of newly shown secret nodes. */
    private static final Map<ResourceLocation, Long> REVEALS = new HashMap<>();
    private static final long REVEAL_MS = 1600L;

    // --- data / state ------------------------------------------------------
    private final List<Node> nodes = new ArrayList<>();
    private final Map<ResourceLocation, Node> byId = new HashMap<>();
    /**
     * Insertion order is the placement order from place(), and hit testing relies on it.
     */
    private final Map<ResourceLocation, float[]> pos = new LinkedHashMap<>();   // world x,y
    private final List<ResourceLocation> raceTree = new ArrayList<>();          // themed by race
    private final Map<ResourceLocation, ResourceLocation> doctrineOf = new HashMap<>(); // node -> doctrine root
    private final Set<ResourceLocation> divine = new HashSet<>(); // below the God Ki node

    private static int zoomIdx = DEFAULT_ZOOM;

    private static float panX, panY;          // world point at viewport centre
    private static @Nullable Race viewRace;   // race the saved view belongs to
    private static @Nullable ResourceLocation selected;
    /** The node armed by a first click, awaiting the confirming second click. */
    private @Nullable ResourceLocation confirming;
    private long armedAt;

    private boolean sealed;           // God Ki not yet owned: the seal is drawn
    private boolean chainEnabled;     // the player has the God Ki audience
    private long lastCenterClick;

    // Rage Chronicle: a panel shown over the canvas.
    private static final int HELP_BTN = 20;
    /** HUD atlas coords for the chronicle button icon. */
    private static final int CHRONICLE_U = 0, CHRONICLE_V = 200;
    private final RageChroniclePanel chronicle = new RageChroniclePanel();
    private boolean chronicleOpen;
    private @Nullable AtlasIconButton chronicleBtn;
    private @Nullable BackIconButton chronicleBack;

    /**
     * A 20 px button, 4 px above the viewport bottom.
     */
    private int chronicleBtnY() { return vpBottom() - 4 - 20; }
    private @Nullable AtlasIconButton zoomBtn;
    private @Nullable AtlasIconButton centerBtn;
    private @Nullable HelpIconButton helpBtn;
    public static int @Nullable [] devMouse;

    private void openChronicle() {
        chronicleOpen = true;
        chronicle.resetScroll();
        RageChronicleClientState.reset();
        PacketDistributor.sendToServer(new RageChronicleRequestPacket());
        applyChronicleState();
    }

    private void closeChronicle() {
        chronicleOpen = false;
        applyChronicleState();
    }

    /** While the Chronicle is open the canvas controls are disabled and the
     * chronicle button is swapped for the back button. */
    private void applyChronicleState() {
        if (chronicleBtn != null) chronicleBtn.visible = !chronicleOpen;
        if (chronicleBack != null) chronicleBack.visible = chronicleOpen;
        if (zoomBtn != null) zoomBtn.active = !chronicleOpen;
        if (centerBtn != null) centerBtn.active = !chronicleOpen;
        if (helpBtn != null) helpBtn.active = !chronicleOpen;
    }

    public SkillTreeScreen() {
        super(Component.translatable(ZenkaiTab.TRANSFORMATIONS.titleKey()));
    }

    @Override
    protected ZenkaiTab currentTab() {
        return ZenkaiTab.TRANSFORMATIONS;
    }

    @Override
    protected void initContent() {
        nodes.clear(); byId.clear(); pos.clear(); raceTree.clear();
        doctrineOf.clear(); divine.clear();
        // Without a chosen race the lists stay empty, no buttons are added and drawCanvas draws
        // nothing.
        if (att == null || !att.isRaceChosen() || mc.player == null) return;
        Race race = att.getRace();
        List<Node> pending = new ArrayList<>();
        for (Node n : SkillTreeNodes.build(race)) {
            if (SkillTreeNodes.revealed(mc.player, n)) pending.add(n);
        }

        // Place parents before children; nodes whose parent is never shown
        // are dropped.
        boolean added = true;
        // Repeats passes until one adds nothing. A node is taken only once its parent is in byId,
        // so nodes end up in parent-before-child order whatever order build() returned them in. A
        // node whose parent was filtered out by revealed() never qualifies and stays in pending,
        // which drops its whole subtree. The loop always ends because every pass that continues
        // has removed at least one node.
        while (added) {
            added = false;
            Iterator<Node> it = pending.iterator();
            while (it.hasNext()) {
                Node n = it.next();
                if (n.parent() != null && !byId.containsKey(n.parent())) continue;
                nodes.add(n);
                byId.put(n.id(), n);
                it.remove();
                added = true;
            }
        }

        layout();
        sealed = computeSealed();
        startReveals();

        // The view persists across reopens while the race is unchanged;
        // otherwise re-centre on the best owned node.
        if (viewRace != race || selected == null || !byId.containsKey(selected)) {
            viewRace = race;
            zoomIdx = DEFAULT_ZOOM;
            ResourceLocation target = centerTarget();
            selected = target;
            centerOn(target);
            Node t = byId.get(target);
            // resetThemes sets the theme without a fade, so reopening does not cross-fade from the
            // previous theme.
            if (t != null) resetThemes(themeOf(t)); // start in its theme
        }

        AtlasIconButton zoomReset =
                new AtlasIconButton(zoomBtnX(), btnY(),
                        ZOOM_U, ZOOM_V,
                        () -> setZoom(DEFAULT_ZOOM));
        zoomReset.setTooltip(Tooltip.create(Component.translatable("screen.zenkai.skill_tree.reset_zoom")));
        addRenderableWidget(zoomReset);
        zoomBtn = zoomReset;
        AtlasIconButton center = new AtlasIconButton(centerBtnX(), btnY(),
                CENTER_U, CENTER_V, this::onCenterPressed);
        center.setTooltip(Tooltip.create(Component.translatable("screen.zenkai.skill_tree.center")));
        addRenderableWidget(center);
        centerBtn = center;
        // Tutorial replay.
        HelpIconButton help = new HelpIconButton(helpX(), helpY(), HELP_BTN,
                () -> { if (tutorial != null) tutorial.start(); });
        help.setTooltip(Tooltip.create(Component.translatable("screen.zenkai.tutorial.replay")));
        addRenderableWidget(help);
        helpBtn = help;
        // The Rage Chronicle entry and its back button share one slot.
        chronicleBtn = new AtlasIconButton(zoomBtnX(), chronicleBtnY(),
                CHRONICLE_U, CHRONICLE_V, this::openChronicle);
        chronicleBtn.setTooltip(Tooltip.create(Component.translatable("screen.zenkai.rage.open")));
        addRenderableWidget(chronicleBtn);
        chronicleBack = new BackIconButton(zoomBtnX(), chronicleBtnY(), this::closeChronicle);
        chronicleBack.setTooltip(Tooltip.create(Component.translatable("screen.zenkai.rage.back")));
        addRenderableWidget(chronicleBack);
        applyChronicleState();

        tutorial = new TutorialOverlay("skill_tree", tutorialSteps());
        tutorial.startIfFirstTime();
    }

    /** Help button x, left of the center button. */
    private int helpX() {
        // A 6 px gap left of the center button.
        return centerBtnX() - HELP_BTN - 6;
    }

    private int helpY() {
        return btnY();
    }

    private List<TutorialOverlay.Step> tutorialSteps() {
        List<TutorialOverlay.Step> out = new ArrayList<>();
        out.add(step(1, () -> new int[]{vpLeft(), vpTop(), vpRight() - vpLeft(), vpBottom() - vpTop()}));

        // Focus the root node.
        out.add(step(2, () -> nodeRect(SkillTreeNodes.ROOT), () -> focusTutorialNode(SkillTreeNodes.ROOT)));

        // The TP and Mind plates.
        out.add(step(3, () -> new int[]{vpLeft() + 2, vpTop() + 3,
                plateWidth(tpText()) + 6 + plateWidth(mindText()), 18}));

        out.add(step(4, () -> new int[]{vpLeft(), vpTop(), vpRight() - vpLeft(), vpBottom() - vpTop()}));

        out.add(step(5, () -> new int[]{vpLeft(), vpTop(), vpRight() - vpLeft(), vpBottom() - vpTop()}));

        // The center and zoom-reset buttons.
        out.add(step(6, () -> new int[]{centerBtnX() - 3, btnY() - 3,
                zoomBtnX() + 20 + 3 - (centerBtnX() - 3), 26}));

        // The God Ki seal, only when that node is on the tree.
        if (byId.containsKey(SkillTreeMigration.NODE_GOD_KI)) {
            // The supplier reads sealed when the step is shown, so the rect follows whether the
            // seal is still there.
            out.add(step(7, () -> sealed
                            ? new int[]{chainX() - 8, vpTop(), 16, vpBottom() - vpTop()}
                            : nodeRect(SkillTreeMigration.NODE_GOD_KI),
                    this::focusTutorialGodKi));
        }

        out.add(step(8, () -> new int[]{helpX() - 2, helpY() - 2, HELP_BTN + 4, HELP_BTN + 4}));
        return out;
    }

    private static TutorialOverlay.Step step(int n, Supplier<int[]> rect) {
        return step(n, rect, null);
    }

    private static TutorialOverlay.Step step(int n, Supplier<int[]> rect, @Nullable Runnable onEnter) {
        // Each step uses the key base plus ".title" for its heading, and the bare key for its
        // body.
        String k = "screen.zenkai.tutorial.skill_tree." + n;
        return new TutorialOverlay.Step(Component.translatable(k + ".title"),
                Component.translatable(k), rect, onEnter);
    }

    /** Ease the camera to one node at the default zoom. */
    private void focusTutorialNode(ResourceLocation id) {
        float[] p = pos.get(id);
        if (p == null) return;
        zoomIdx = DEFAULT_ZOOM;
        camGoal = new float[]{p[0], p[1]};
    }

    /** Ease the camera to the seal (or to the God Ki node when unsealed). */
    private void focusTutorialGodKi() {
        float[] p = pos.get(SkillTreeMigration.NODE_GOD_KI);
        if (p == null) return;
        zoomIdx = DEFAULT_ZOOM;
        // CHAIN_STOP / zoom matches the limit in clampPan, so the eased goal stops where panning is
        // allowed to stop.
        camGoal = new float[]{sealed ? chainWorldX() - CHAIN_STOP / zoom() : p[0], p[1]};
    }

    /** On-screen rect of one node, slightly larger than the tile; null if the
     * node is not placed. */
    private int @Nullable [] nodeRect(ResourceLocation id) {
        float[] p = pos.get(id);
        if (p == null) return null;
        // The tile at the current zoom plus 4 px. For example, zoom 1.5 gives 36 + 4 = 40.
        int s = Math.round(NODE * zoom()) + 4;
        return new int[]{Math.round(toScreenX(p[0])) - s / 2,
                Math.round(toScreenY(p[1])) - s / 2, s, s};
    }

    // --- layout: x = depth, y = subtree-centred leaf row --------------------
    private void layout() {
        // Build children map preserving node order.
        Map<ResourceLocation, List<Node>> kids = new HashMap<>();
        List<Node> roots = new ArrayList<>();
        for (Node n : nodes) {
            if (n.parent() != null && byId.containsKey(n.parent()))
                kids.computeIfAbsent(n.parent(), k -> new ArrayList<>()).add(n);
            else roots.add(n);
        }
        // A one-element array, so every recursive call advances the same leaf counter. Each leaf
        // takes the next whole row.
        float[] cursor = new float[]{0f};          // advancing leaf counter
        for (Node r : roots) {
            place(r, null, 0, cursor, kids, false);
            // Adds half a row between separate top-level trees. A second tree starting after 4
            // leaves begins on row 4.5.
            cursor[0] += 0.5f;                     // gap between top-level trees
        }
        pushDivinePastMortals();
    }

    /** Shifts the God Ki node and everything under it one column to the right
     * of the right-most other node, so the seal sits after the whole mortal
     * tree. */
    private void pushDivinePastMortals() {
        float[] g = pos.get(SkillTreeMigration.NODE_GOD_KI);
        if (g == null) return;
        float maxMortal = Float.NEGATIVE_INFINITY;
        for (Map.Entry<ResourceLocation, float[]> e : pos.entrySet()) {
            if (!SkillTreeMigration.NODE_GOD_KI.equals(e.getKey())
                    && !divine.contains(e.getKey())) {
                maxMortal = Math.max(maxMortal, e.getValue()[0]);
            }
        }
        // Puts God Ki exactly one column past the right-most mortal node. For example, a mortal at
        // depth 5 gives x 230; God Ki at depth 3 (x 138) gets a shift of 230 + 46 - 138 = 138,
        // which lands it at 276. When it is already further right, nothing moves.
        float shift = (maxMortal + COL) - g[0];
        if (shift <= 0) return;
        g[0] += shift;
        // Every id in divine was placed by place(), so its pos entry exists.
        for (ResourceLocation id : divine) pos.get(id)[0] += shift;
    }

    /** @return the leaf-row coordinate assigned to this subtree's centre. */
    private float place(Node n, @Nullable ResourceLocation doctrine, int depth, float[] cursor,
                        Map<ResourceLocation, List<Node>> kids, boolean underGodKi) {
        // A doctrine node owns its whole subtree.
        if (isDoctrine(n.id())) doctrine = n.id();
        // A doctrine node maps to itself in doctrineOf. Nodes outside any doctrine form the race
        // tree, which drives frameOf.
        if (doctrine == null) raceTree.add(n.id()); else doctrineOf.put(n.id(), doctrine);
        if (underGodKi) divine.add(n.id());
        // God Ki itself is not put in divine; only the nodes under it are. pushDivinePastMortals
        // and behindChain rely on that split.
        boolean childDivine = underGodKi || SkillTreeMigration.NODE_GOD_KI.equals(n.id());

        List<Node> children = kids.getOrDefault(n.id(), List.of());
        float row;
        if (children.isEmpty()) {
            row = cursor[0];
            cursor[0] += 1f;
        } else {
            // NaN marks that no child has been placed yet. A parent sits midway between its first
            // and last child's rows: children on rows 2, 3 and 4 give 3, and rows 2 and 5 give
            // 3.5.
            float first = Float.NaN, last = 0f;
            for (Node c : children) {
                float r = place(c, doctrine, depth + 1, cursor, kids, childDivine);
                if (Float.isNaN(first)) first = r;
                last = r;
            }
            row = (first + last) / 2f;
        }
        // World position, for example depth 3 at row 2.5 gives (138, 100). pos is filled in
        // post-order, children before their parent, and nodeAt walks it in that order.
        pos.put(n.id(), new float[]{depth * COL, row * ROW});
        return row;
    }

    // --- themes / frames ----------------------------------------------------
    private static boolean isDoctrine(ResourceLocation id) {
        return SkillTreeMigration.NODE_POTENTIAL_UNLOCK.equals(id)
                || SkillTreeMigration.NODE_ULTRA_INSTINCT.equals(id)
                || SkillTreeMigration.NODE_ULTRA_EGO.equals(id);
    }

    private SkillTreeArt.Theme themeOf(Node n) {
        ResourceLocation root = doctrineOf.get(n.id());
        if (SkillTreeMigration.NODE_POTENTIAL_UNLOCK.equals(root)) return SkillTreeArt.Theme.MYSTIC;
        if (SkillTreeMigration.NODE_ULTRA_INSTINCT.equals(root)) return SkillTreeArt.Theme.ULTRA_INSTINCT;
        if (SkillTreeMigration.NODE_ULTRA_EGO.equals(root)) return SkillTreeArt.Theme.ULTRA_EGO;
        if (n.kind() == Kind.ROOT || SkillTreeMigration.NODE_ARCOSIAN_POWER.equals(n.id())
                || FormIds.OOZARU.equals(n.form()) || FormIds.SUPER_OOZARU.equals(n.form()))
            return SkillTreeArt.Theme.COSMOS;  // no energy aura
        if (n.form() != null && n.form().getPath().startsWith("ssj_green"))
            return SkillTreeArt.Theme.LEGENDARY;
        // God Ki and everything under it use the divine theme.
        if (SkillTreeMigration.NODE_GOD_KI.equals(n.id()) || divine.contains(n.id()))
            return SkillTreeArt.Theme.DIVINE;
        // The form's own tier wins over the racial default.
        FormDef d = n.form() == null ? null : FormDef.get(n.form());
        if (d != null && d.divineTier()) return SkillTreeArt.Theme.DIVINE;
        if (d != null && d.tier() != FormDef.Tier.NONE) return SkillTreeArt.Theme.ASCENDED;
        return SkillTreeArt.Theme.energy(att.getRace());
    }

    private SkillTreeArt.Frame frameOf(Node n) {
        if (SkillTreeNodes.secret(n)) return SkillTreeArt.Frame.SECRET;
        if (SkillTreeMigration.NODE_ULTRA_EGO.equals(doctrineOf.get(n.id())))
            return SkillTreeArt.Frame.ULTRA_EGO;
        // Race-tree nodes wear the race frame; doctrine nodes a neutral one.
        return raceTree.contains(n.id()) ? SkillTreeArt.frameOf(att.getRace()) : SkillTreeArt.Frame.UNIVERSAL;
    }

    private int edgeColor(Node n) {
        // The Ultra Ego line has its own edge color.
        if (SkillTreeMigration.NODE_ULTRA_EGO.equals(doctrineOf.get(n.id()))) return ULTRA_EGO_EDGE;
        return SkillTreeArt.accent(frameOf(n));
    }

    /** Leveled/passive nodes and tiered forms use the ornate frame row. */
    private static boolean ornate(Node n) {
        if (n.kind() == Kind.LEVELED || n.kind() == Kind.PASSIVE)
            return true;
        FormDef d = n.form() == null ? null : FormDef.get(n.form());
        return d != null && (d.divineTier() || d.tier() != FormDef.Tier.NONE);
    }

    /**
     * The center button is 24 px wide, with a 2 px gap left of the zoom button.
     */
    private int centerBtnX() { return zoomBtnX() - 24 - 2; }

    /** True over HUD elements inside the viewport (header plates, top-right
     * buttons, the always-long plate), so clicks there don't reach the canvas. */
    private boolean overHud(double x, double y) {
        // Header band from vpTop + 2 to vpTop + 30. Anything at or right of the help button counts
        // as HUD, as do the plates on the left.
        if (y >= vpTop() + 2 && y < vpTop() + 6 + NODE) {
            if (x >= helpX() - 3) return true; // help and top-right buttons
            if (x < vpLeft() + 6 + plateWidth(tpText()) + 4 + plateWidth(mindText()))
                return true; // TP + Mind plates
        }
        if (!chronicleOpen) {
            // The long plate's hit area is padded by 2 px, so clicks near its edge don't reach the
            // canvas.
            int[] r = longPlateRect();
            if (x >= r[0] - 2 && x < r[0] + r[2] + 2
                    && y >= r[1] - 2 && y < r[1] + r[3] + 2) return true;
        }
        return false;
    }

    /** The current form if it is on the tree, else the right-most owned node
     * of the race tree (the root when none). */
    private ResourceLocation centerTarget() {
        PlayerFormAttachment form = mc.player == null ? null
                : mc.player.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        ResourceLocation cur = form == null ? null : form.getFormId();
        // The current form wins unless it is the base form. The Potential Unlock form is checked
        // separately below because its form id is not its node id.
        if (cur != null && !FormIds.BASE.equals(cur) && byId.containsKey(cur)) return cur;
        if (FormIds.POTENTIAL_UNLOCK.equals(cur) && byId.containsKey(SkillTreeMigration.NODE_POTENTIAL_UNLOCK))
            return SkillTreeMigration.NODE_POTENTIAL_UNLOCK;
        ResourceLocation best = SkillTreeNodes.ROOT;
        // Strict > keeps the first race-tree node when x values tie. The root is excluded by kind,
        // so with nothing owned the default root stands.
        float bestX = -1f;
        for (ResourceLocation id : raceTree) {
            Node n = byId.get(id);
            float[] p = pos.get(id);
            if (n != null && p != null && n.kind() != Kind.ROOT
                    && SkillTreeNodes.owned(mc.player, n) && p[0] > bestX) {
                bestX = p[0];
                best = id;
            }
        }
        return best;
    }

    private void centerOn(ResourceLocation id) {
        float[] p = pos.get(id);
        if (p == null) return;
        panX = p[0];
        panY = p[1];
        clampPan();
    }

    /** Starts the reveal animation for secret nodes not seen before, and
     * selects and centres on them. */
    private void startReveals() {
        long now = Util.getMillis();
        for (Node n : nodes) {
            if (!SkillTreeNodes.secret(n)) continue;
            String key = n.id().toString();
            if (ClientConfig.treeRevealSeen(key)) continue;
            // The node is marked seen as soon as the reveal starts, so it plays only once even if
            // the screen closes mid-animation.
            ClientConfig.markTreeRevealSeen(key);
            REVEALS.put(n.id(), now);
            // When several secret nodes are new at once, the last one in node order ends up
            // selected and centred.
            selected = n.id();
            centerOn(n.id());
        }
    }

    private static float revealProgress(ResourceLocation id) {
        Long t = REVEALS.get(id);
        if (t == null) return 1f;
        // For example, 800 ms after the reveal starts the progress is 0.5. Finished entries are
        // removed, so REVEALS holds only running reveals.
        float p = (Util.getMillis() - t) / (float) REVEAL_MS;
        if (p >= 1f) {
            REVEALS.remove(id);
            return 1f;
        }
        return p;
    }

    private boolean toggleWheelHidden(@Nullable ResourceLocation id) {
        Node n = id == null ? null : byId.get(id);
        if (n == null || n.form() == null || mc.player == null || !SuperForms.usable(mc.player, n.form()))
            return false;
        boolean hidden = ClientConfig.toggleWheelFormHidden(n.form().toString());
        mc.player.displayClientMessage(Component.translatable(hidden
                ? "screen.zenkai.skill_tree.wheel_hidden" : "screen.zenkai.skill_tree.wheel_shown", nameOf(n)), true);
        return true;
    }

    private boolean wheelHidden(Node n) {
        return n.form() != null && ClientConfig.wheelFormHidden(n.form().toString());
    }

    /** Centres on the best node; a double click also resets the zoom. */
    private void onCenterPressed() {
        long now = Util.getMillis();
        // A second press within 300 ms also goes back to the default zoom.
        if (now - lastCenterClick < DOUBLE_CLICK_MS) zoomIdx = DEFAULT_ZOOM;
        lastCenterClick = now;
        ResourceLocation t = centerTarget();
        centerOn(t);
        select(t);
    }

    private void setZoom(int idx) {
        zoomIdx = Math.max(0, Math.min(ZOOMS.length - 1, idx));
    }

    private void select(@Nullable ResourceLocation id) {
        selected = id;
        Node n = id == null ? null : byId.get(id);
        if (n != null) setTheme(themeOf(n));
    }

    private static void resetThemes(SkillTreeArt.Theme t) {
        layerTheme.clear();
        layerAlpha.clear();
        layerTheme.add(t);
        layerAlpha.add(1f);
        layerClock = Util.getMillis();
    }

    /** Pushes a new theme layer to fade in, evicting the bottom one when full. */
    private static void setTheme(SkillTreeArt.Theme t) {
        // A theme already on top is not pushed again. Without this check, hovering one node would
        // stack the same layer every frame.
        if (layerTheme.get(layerTheme.size() - 1) == t) return;
        if (layerTheme.size() >= MAX_LAYERS) {
            layerTheme.remove(0);
            layerAlpha.remove(0);
            // After the eviction the new bottom layer is forced to 1, to match how drawBackground
            // paints index 0 whatever its stored fade.
            layerAlpha.set(0, 1f);
        }
        layerTheme.add(t);
        layerAlpha.add(0f);
    }

    /** Advances the fade of every layer and drops the layers hidden under the
     * top-most fully opaque one. */
    private static void advanceThemes() {
        long now = Util.getMillis();
        // The step is capped at 100 ms per frame and floored at 0. layerClock is static and keeps
        // its value while the screen is closed, so without the cap the first frame after reopening
        // would finish every fade at once. At the cap one frame advances a layer by 100/3200 =
        // 0.03125. At a steady 16 ms per frame a fade takes the full 3.2 s.
        float dt = Math.min(100L, Math.max(0L, now - layerClock)) / (float) FADE_MS;
        layerClock = now;
        for (int i = 1; i < layerAlpha.size(); i++) {
            layerAlpha.set(i, Math.min(1f, layerAlpha.get(i) + dt));
        }
        // Scans from the top down for the highest fully opaque layer above the bottom. Everything
        // under it is hidden, so those i layers are removed and it becomes index 0. The bottom
        // layer is never advanced, because drawBackground always paints it opaque.
        int i = layerAlpha.size() - 1;
        while (i > 0) {
            if (layerAlpha.get(i) >= 1f) {
                for (int k = 0; k < i; k++) {
                    layerTheme.remove(0);
                    layerAlpha.remove(0);
                }
                break;
            }
            i--;
        }
    }

    /** The always-long-transform toggle plate, bottom-left of the viewport. */
    private Component longPlateText() {
        return Component.translatable(ClientConfig.alwaysLongTransform()
                ? "screen.zenkai.skill_tree.always_long_on"
                : "screen.zenkai.skill_tree.always_long_off");
    }

    private int[] longPlateRect() {
        return new int[]{vpLeft() + 4, vpBottom() - 4 - PLATE_H, plateWidth(longPlateText()), PLATE_H};
    }

    private boolean overLongPlate(double mx, double my) {
        int[] r = longPlateRect();
        return !chronicleOpen && mx >= r[0] && mx < r[0] + r[2]
                && my >= r[1] && my < r[1] + r[3];
    }

    /** Free and total Mind. */
    private Component mindText() {
        return att == null ? Component.empty()
                : Component.translatable("screen.zenkai.physical.mnd_free",
                        MindBudget.free(att),
                        MindBudget.total(att));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The tutorial consumes clicks while it is up.
        if (tutorial != null && tutorial.mouseClicked()) return true;
        // Widgets take the click first, so buttons over the viewport win over canvas handling.
        if (super.mouseClicked(mx, my, button)) return true;
        // The Chronicle is modal over the canvas.
        if (chronicleOpen) return inViewport(mx, my);
        if (button == 0 && overLongPlate(mx, my)) {
            ClientConfig.setAlwaysLongTransform(!ClientConfig.alwaysLongTransform());
            return true;
        }
        // Right-click a usable form node to hide it from the form wheel.
        if (button == 1 && inViewport(mx, my) && !overHud(mx, my)) {
            toggleWheelHidden(nodeAt(mx, my));
            return true;
        }
        // Arm a possible drag; node clicks are resolved on release.
        if (button == 0 && inViewport(mx, my) && !overHud(mx, my)) {
            // Only the press is recorded here. The base canvas turns a release without a drag into
            // onCanvasClick.
            pressedInViewport = true;
            dragging = false;
            pressX = mx; pressY = my;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The Chronicle scrolls its list and swallows the wheel.
        if (chronicleOpen) {
            if (sy != 0 && chronicle.inList(mx, my)) chronicle.scrollBy(sy);
            return inViewport(mx, my);
        }
        // Zoom anchored on the cursor.
        if (sy != 0 && inViewport(mx, my)) {
            // Clearing camGoal stops any eased camera move, such as a tutorial focus, from pulling
            // the view back after the user scrolls.
            camGoal = null; // scroll owns the view now
            float wx = toWorldX(mx), wy = toWorldY(my);
            int before = zoomIdx;
            setZoom(zoomIdx + (sy > 0 ? 1 : -1));
            // setZoom clamps to the zoom stops. At either end the index does not change and the
            // pan is left alone.
            if (zoomIdx != before) {
                // Keeps the world point under the cursor fixed across the zoom change. For
                // example, with the cursor 50 px right of centre and a new zoom of 2, panX becomes
                // wx - 25.
                panX = wx - (float)((mx - vpCx()) / zoom());
                panY = wy - (float)((my - vpCy()) / zoom());
                clampPan();
            }
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    /** @return the node id under screen point, or null. */
    private @Nullable ResourceLocation nodeAt(double mx, double my) {
        if (chronicleOpen || !inViewport(mx, my) || overHud(mx, my)) return null;
        if (pastChain(mx)) return null; // nothing beyond the seal is clickable
        float wx = toWorldX(mx), wy = toWorldY(my);
        float half = NODE / 2f;
        // Iterates in pos order. Hits are a square of ±12 world units around each tile centre.
        for (Map.Entry<ResourceLocation, float[]> e : pos.entrySet()) {
            if (behindChain(e.getKey())) continue;
            float[] p = e.getValue();
            if (Math.abs(wx - p[0]) <= half && Math.abs(wy - p[1]) <= half) return e.getKey();
        }
        return null;
    }

    /** Two-click confirm: a second click on the same purchasable node buys it,
     * unless it lands within {@link #CONFIRM_MIN_MS} of arming, in which case
     * it is ignored. Any other click selects and (re)arms. */
    private void onNodeClicked(@Nullable ResourceLocation id) {
        Node n = id == null ? null : byId.get(id);
        // A click on empty canvas only disarms. The selection and the background theme stay as
        // they were.
        if (n == null || mc.player == null) {
            confirming = null;
            return;
        }
        boolean purchasable = SkillTreeNodes.evaluate(mc.player, n).purchasable();
        long now = Util.getMillis();
        // Purchasability is evaluated again at click time. A node that became unaffordable after
        // arming goes through select-and-disarm instead of sending a buy.
        if (purchasable && id.equals(confirming)) {
            // Returns without touching armedAt, so the node stays armed. A later click after the
            // 250 ms window still buys it.
            if (now - armedAt < CONFIRM_MIN_MS) return; // too fast to count as the second click
            confirming = null;
            PacketDistributor.sendToServer(new SkillTreeBuyPacket(id));
        } else {
            select(id);
            // A click on a node that cannot be bought selects it but leaves nothing armed.
            confirming = purchasable ? id : null;
            armedAt = now;
        }
    }

    // --- render --------------------------------------------------------------
    @Override
    public void renderBackground(@NotNull GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        drawCanvas(g, mx, my);
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mx, int my, float pt) {
        // Development hook: override the mouse position.
        if (devMouse != null) { mx = devMouse[0]; my = devMouse[1]; }
        // Recomputed every frame so a purchase confirmed by the server unseals the view without
        // reopening.
        sealed = computeSealed();
        stepCamera();
        clampPan();
        // No hover while dragging.
        ResourceLocation hover = dragging ? null : nodeAt(mx, my);
        // Hovering a node long enough switches the background to its theme.
        if (hover != null && byId.containsKey(hover)) {
            SkillTreeArt.Theme ht = themeOf(byId.get(hover));
            long now = Util.getMillis();
            // The timer restarts only when the hovered theme changes. Moving between nodes with
            // the same theme keeps counting toward the 100 ms.
            if (ht != hoverTheme) { hoverTheme = ht; hoverSince = now; }
            else if (now - hoverSince >= HOVER_THEME_MS) setTheme(ht);
        } else {
            hoverTheme = null;
        }
        // Drop the armed node once it is no longer purchasable.
        if (confirming != null && (mc.player == null
                || byId.get(confirming) == null
                || !SkillTreeNodes.evaluate(mc.player, byId.get(confirming)).purchasable())) {
            confirming = null;
        }
        super.render(g, mx, my, pt);
        ScreenTitle.drawAbovePanel(g, font, title, panelLeft + BG_W / 2, panelTop);

        if (att == null || !att.isRaceChosen()) {
            PanelText.centeredOnPanel(g, font,
                    Component.translatable("screen.zenkai.skill_tree.empty"),
                    panelLeft + BG_W / 2, panelTop + BG_H / 2 - 4, 0xFF8A755E);
            return;
        }
        if (tutorial != null && tutorial.active()) {
            tutorial.render(g, font, width, height);
            return;
        }
        if (chronicleOpen) {
            chronicle.layout(vpLeft(), vpTop(), vpRight(), vpBottom());
            chronicle.render(g, font, mx, my, width, height,
                    Math.round(vpCx()), vpTop());
            return;
        }
        // Tooltip for the hovered node, the seal, or the always-long plate.
        if (hover != null && !isOverWidget(mx, my)) {
            Node hn = byId.get(hover);
            if (hn != null) drawTooltip(g, hn, mx, my);
        } else if (overSeal(mx, my)) {
            drawSealTooltip(g, mx, my);
        } else if (overLongPlate(mx, my)) {
            drawTipBox(g, List.of(
                    new TipLine(Component.translatable("screen.zenkai.skill_tree.always_long"),
                            TIP_NAME),
                    new TipLine(Component.translatable("screen.zenkai.skill_tree.always_long_tip"),
                            TIP_HINT)), -1f, -1, mx, my);
        }
    }

    public void devOpenChronicle() {
        openChronicle();
    }

    public int[] devChronicleRow(int i) {
        return chronicle.devRowCenter(i);
    }

    public int @Nullable [] devFocus(ResourceLocation id) {
        centerOn(id);
        float[] p = pos.get(id);
        return p == null ? null : new int[]{Math.round(toScreenX(p[0])), Math.round(toScreenY(p[1]))};
    }

    private void drawCanvas(GuiGraphics g, int mx, int my) {
        if (nodes.isEmpty()) return;
        int x1 = vpLeft(), y1 = vpTop(), x2 = vpRight(), y2 = vpBottom();
        g.enableScissor(x1, y1, x2, y2);
        drawBackground(g, x1, y1, x2, y2);

        if (chronicleOpen) {
            // No tree under the Chronicle; only the header plates.
            drawHeader(g);
            g.disableScissor();
            return;
        }

        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(originX(), originY(), 0);
        pose.scale(zoom(), zoom(), 1);

        // Edges first so nodes paint over them.
        for (Node n : nodes) {
            if (n.parent() == null) continue;
            if (behindChain(n.id())) continue;
            float[] a = pos.get(n.parent()), b = pos.get(n.id());
            if (a == null || b == null) continue;
            boolean lit = SkillTreeNodes.owned(mc.player, n);
            drawEdge(g, a, b, lit ? edgeColor(n) : EDGE_OFF, lit);
        }

        ResourceLocation hover = dragging ? null : nodeAt(mx, my);
        labels.clear();
        for (Node n : nodes) {
            if (behindChain(n.id())) continue;
            drawNode(g, n, n.id().equals(hover));
        }

        pose.popPose();
        // Labels go after every node so no tile covers a label. The seal follows so its veil
        // covers both.
        drawLabels(g);
        drawGodKiSeal(g, x1, y1, x2, y2);

        drawHeader(g);
        g.disableScissor();
    }

    /** Draws the stacked theme layers; the bottom one fully opaque, the rest
     * at their smoothstep-eased fade. */
    private void drawBackground(GuiGraphics g, int x1, int y1, int x2, int y2) {
        advanceThemes();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        for (int i = 0; i < layerTheme.size(); i++) {
            float a = layerAlpha.get(i);
            // The bottom layer is always opaque. The others ease with smoothstep: a fade of 0.25
            // draws at 0.15625, and 0.5 at 0.5.
            float eased = i == 0 ? 1f : a * a * (3f - 2f * a); // smoothstep
            drawTheme(g, layerTheme.get(i), eased, x1, y1, x2, y2);
        }
    }

    /** One theme layer: far and near tiles at their parallax, plus the stars
     * unless reduced effects are on. */
    private void drawTheme(GuiGraphics g, SkillTreeArt.Theme t, float alpha, int x1, int y1, int x2, int y2) {
        drawLayer(g, t.back, 0.25f, alpha, x1, y1, x2, y2);
        drawLayer(g, t.mid, 0.5f, alpha * MID_ALPHA, x1, y1, x2, y2);
        if (!ClientConfig.skillTreeReducedFx()) {
            twinkle(g, t, alpha, x1, y1, x2, y2);
            spinStars(g, t, alpha, x1, y1, x2, y2);
        }
    }

    /** Deterministic twinkling stars: each star is a function of the theme
     * seed and the clock, and rides the pan at a slow parallax. */
    private void twinkle(GuiGraphics g, SkillTreeArt.Theme t, float alpha, int x1, int y1, int x2, int y2) {
        long now = Util.getMillis();
        int sx = Math.round(panX * zoom() * 0.35f), sy = Math.round(panY * zoom() * 0.35f);
        int w = x2 - x1, h = y2 - y1;
        Random rnd = new Random(t.ordinal() * 7919L);
        for (int i = 0; i < 90; i++) {
            // Each star makes the same seven Random calls in the same order, and the skip for dim
            // stars comes only after all of them. So a given star keeps its place from frame to
            // frame. Adding, removing or reordering a call, or skipping before the last call,
            // would reshuffle every later star. Math.max(1, w) keeps floorMod off a zero divisor
            // when the viewport has no width.
            int px = x1 + Math.floorMod(rnd.nextInt(4096) - sx, Math.max(1, w));
            int py = y1 + Math.floorMod(rnd.nextInt(4096) - sy, Math.max(1, h));
            double phase = rnd.nextDouble() * Math.PI * 2;
            double speed = 400 + rnd.nextInt(550);   // ms per twinkle cycle
            boolean big = rnd.nextInt(6) == 0;        // a few get a cross
            double b = 0.5 + 0.5 * Math.sin(now / speed + phase);
            // Squaring the brightness keeps stars dim most of the cycle. At alpha 1 and b = 0.5
            // the star draws at 50; anything under 16 is skipped.
            int a = (int)(alpha * 200 * b * b);       // square = mostly dark, brief peaks
            if (a < 16) continue;
            // a is at most 200, so the shift fills only the top byte.
            int col = (a << 24) | t.star;
            g.fill(px, py, px + 1, py + 1, col);
            if (big && a > 90) {
                // Division binds tighter than the shift, so this is a third of a, not a shifted
                // value divided.
                int h2 = (a / 3 << 24) | t.star;
                g.fill(px - 1, py, px, py + 1, h2);
                g.fill(px + 1, py, px + 2, py + 1, h2);
                g.fill(px, py - 1, px + 1, py, h2);
                g.fill(px, py + 1, px + 1, py + 2, h2);
            }
        }
    }

    /** A few slowly turning four-pointed stars, deterministic like
     * {@code twinkle}. */
    private void spinStars(GuiGraphics g, SkillTreeArt.Theme t, float alpha, int x1, int y1, int x2, int y2) {
        long now = Util.getMillis();
        int sx = Math.round(panX * zoom() * 0.4f), sy = Math.round(panY * zoom() * 0.4f);
        int w = Math.max(1, x2 - x1), h = Math.max(1, y2 - y1);
        Random rnd = new Random(t.ordinal() * 104729L + 17L);
        for (int i = 0; i < 14; i++) {
            // As in twinkle, every star draws all of its random values before the brightness skip
            // below, so the seeded sequence and the star positions stay the same each frame.
            int px = x1 + Math.floorMod(rnd.nextInt(4096) - sx, w);
            int py = y1 + Math.floorMod(rnd.nextInt(4096) - sy, h);
            double phase = rnd.nextDouble() * Math.PI * 2;
            double pulse = 1800 + rnd.nextInt(2600);      // ms per brightness cycle
            // Signed milliseconds per full turn, 9000 to 17999. A negative value turns the star
            // the other way.
            double turn = (rnd.nextBoolean() ? 1 : -1) * (9000 + rnd.nextInt(9000));
            int reach = 3 + rnd.nextInt(4);               // ray length (px)
            double b = 0.5 + 0.5 * Math.sin(now / pulse + phase);
            // Brightness ranges from 60 to 230 scaled by the layer alpha. Below 20 the star is
            // skipped.
            int a = (int)(alpha * (60 + 170 * b * b));
            if (a < 20) continue;
            // At least 2 px, so a ray never shrinks to the centre pixel.
            int len = Math.max(2, (int) Math.round(reach * (0.55 + 0.45 * b)));
            double ang = now / turn * Math.PI * 2 + phase;
            int arm = (a << 24) | t.star;
            for (int k = 0; k < 4; k++) {
                double aa = ang + k * Math.PI / 2;
                for (int d = 1; d <= len; d++) {
                    int fade = (int)(a * (1.0 - 0.6 * d / (len + 1)));
                    g.fill(px + (int) Math.round(Math.cos(aa) * d), py + (int) Math.round(Math.sin(aa) * d),
                            px + (int) Math.round(Math.cos(aa) * d) + 1, py + (int) Math.round(Math.sin(aa) * d) + 1,
                            (fade << 24) | t.star);
                }
                double ad = aa + Math.PI / 4;
                int dx = (int) Math.round(Math.cos(ad) * 1.5), dy = (int) Math.round(Math.sin(ad) * 1.5);
                g.fill(px + dx, py + dy, px + dx + 1, py + dy + 1, (a / 3 << 24) | t.star);
            }
            g.fill(px, py, px + 1, py + 1, (Math.min(255, a + 40) << 24) | 0xFFFFFF);
        }
    }

    /** Tiles one texture over the viewport at the given parallax and alpha,
     * in a single buffered draw. */
    private void drawLayer(GuiGraphics g, ResourceLocation tex, float parallax, float alpha,
            int x1, int y1, int x2, int y2) {
        final int tile = SkillTreeArt.BG_TILE;
        int sx = Math.round(panX * zoom() * parallax), sy = Math.round(panY * zoom() * parallax);
        // Starts one tile before the viewport edge so partly visible tiles cover it. floorMod
        // keeps the offset in 0..127. For example, sx 300 gives floorMod(-300, 128) = 84, so the
        // first tile starts at x1 - 44.
        int startX = x1 + Math.floorMod(-sx, tile) - tile;
        int startY = y1 + Math.floorMod(-sy, tile) - tile;
        // Layers with almost no alpha skip the draw. The shader and texture setup below is never
        // reached for them.
        if (alpha <= 0.003f) return;
        // Flushes the GuiGraphics batch first so fills queued before this layer are drawn beneath
        // the raw Tesselator quads, not after them.
        g.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // drawBackground runs before drawCanvas pushes the pan and zoom transform, so this matrix
        // is screen space.
        var m = g.pose().last().pose();
        var bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);
        for (int x = startX; x < x2; x += tile) {
            for (int y = startY; y < y2; y += tile) {
                bb.addVertex(m, x, y + tile, 0).setUv(0, 1).setColor(1f, 1f, 1f, alpha);
                bb.addVertex(m, x + tile, y + tile, 0).setUv(1, 1).setColor(1f, 1f, 1f, alpha);
                bb.addVertex(m, x + tile, y, 0).setUv(1, 0).setColor(1f, 1f, 1f, alpha);
                bb.addVertex(m, x, y, 0).setUv(0, 0).setColor(1f, 1f, 1f, alpha);
            }
        }
        BufferUploader.drawWithShader(bb.buildOrThrow());
    }

    /** Orthogonal edge from parent to child in world units; lit edges get a
     * translucent halo. */
    private void drawEdge(GuiGraphics g, float[] a, float[] b, int color, boolean lit) {
        // The edge runs from the parent tile's right side to the child tile's left side, with the
        // bend at the midpoint. The -1 centres the 2 px stroke on the row.
        int ax = Math.round(a[0] + NODE / 2f), ay = Math.round(a[1]) - 1;
        int bx = Math.round(b[0] - NODE / 2f), by = Math.round(b[1]) - 1;
        int mid = (ax + bx) / 2;
        if (lit) {
            // The halo is drawn first, one pixel wider on each side, at alpha 0x50 in the edge's
            // color.
            int fill = 0x50000000 | (color & 0xFFFFFF);
            g.fill(ax, ay - 1, mid + 3, ay + 3, fill);
            g.fill(mid - 1, Math.min(ay, by) - 1, mid + 3, Math.max(ay, by) + 3, fill);
            g.fill(mid - 1, by - 1, bx, by + 3, fill);
        }
        g.fill(ax, ay, mid + 2, ay + 2, color);
        g.fill(mid, Math.min(ay, by), mid + 2, Math.max(ay, by) + 2, color);
        g.fill(mid, by, bx, by + 2, color);
    }

    private void drawNode(GuiGraphics g, Node n, boolean hovered) {
        float[] p = pos.get(n.id());
        if (p == null) return;
        Eval e = SkillTreeNodes.evaluate(mc.player, n);
        // A leveled node with any level bought counts as owned for drawing, even before its state
        // is OWNED.
        boolean owned = e.state() == State.OWNED || e.level() > 0;
        SkillTreeArt.Frame frame = frameOf(n);
        int accent = SkillTreeArt.accent(frame);
        int x = Math.round(p[0] - NODE / 2f), y = Math.round(p[1] - NODE / 2f);
        boolean fx = !ClientConfig.skillTreeReducedFx();
        float reveal = revealProgress(n.id());

        // Owned nodes glow in their frame's accent; tiered forms pulse.
        if (owned) softGlow(g, x, y, accent, 80);
        int tier = tierLevel(n);
        if (tier > 0 && (owned || e.state() == State.AVAILABLE)) {
            // Pulses between 40 and 40 + 20 × tier: tier 1 gives 40–60, tier 3 gives 40–100. The
            // sine divisor is 900 - 180 × tier, so higher tiers pulse faster. With reduced effects
            // the value is a steady 48 + 12 × tier.
            int a = fx ? (int)(40 + tier * 20 * (0.5 + 0.5 * Math.sin(Util.getMillis() / (900.0 - tier * 180.0))))
                    : 48 + tier * 12;
            softGlow(g, x - 1, y - 1, accent, a);
        }

        // Status ring: confirm beats select beats available.
        if (n.id().equals(confirming)) ring(g, x - 2, y - 2, NODE + 4,
                pulse(CONFIRM_RING, 500));
        else if (n.id().equals(selected)) ring(g, x - 2, y - 2, NODE + 4, SELECT_RING);
        else if (e.state() == State.AVAILABLE) ring(g, x - 2, y - 2, NODE + 4,
                pulse(AVAILABLE_RING, 1200));

        // Unowned frames draw at 55 %. The blue channel gets 5 % more.
        float fb = owned ? 1f : 0.55f;  // unowned frames are dimmed

        // Frame atlas: one 48px column per frame, plain row 0, ornate row 1.
        SkillTreeArt.blitTinted(g, SkillTreeArt.FRAMES, x, y,
                frame.ordinal() * SkillTreeArt.FRAME_TEX, ornate(n) ? SkillTreeArt.FRAME_TEX : 0,
                SkillTreeArt.FRAME_TEX, SkillTreeArt.FRAME_TEX, SkillTreeArt.FRAMES_W, SkillTreeArt.FRAMES_H,
                fb, fb, fb * 1.05f, reveal);

        // Icon brightness by state.
        float f;
        switch (e.state()) {
            case AVAILABLE, NEED_TP, NEED_MIND -> f = 0.8f;
            case CONDITION, NEED_REQS -> f = 0.55f;
            case LOCKED, NEED_MASTER -> f = 0.35f;
            default -> f = 1f; // Owned
        }
        float ib = owned ? 1f : f;

        SkillTreeArt.FormIcon formIcon = (n.form() != null && n.kind() != Kind.ROOT)
                ? SkillTreeArt.formIcon(n.form()) : null;
        int icon = formIcon != null ? formIcon.cell() : SkillTreeArt.iconIndex(n, att.getRace());
        int passiveIcon = n.kind() == Kind.PASSIVE ? SkillTreeArt.passiveIconIndex(att.getRace()) : -1;
        float ir = ib, ig = ib, ibl = ib;
        // The unknown placeholder icon is tinted: passives by the frame
        // accent, others by their own tint.
        if (passiveIcon < 0 && icon == SkillTreeArt.UNKNOWN_ICON
                && (formIcon == null || formIcon.texture() == null)) {
            int tint = n.kind() == Kind.PASSIVE ? accent : SkillTreeArt.unknownTint(n);
            // Multiplies each channel of the icon's brightness by the tint's matching channel.
            ir *= ((tint >> 16) & 0xFF) / 255f; ig *= ((tint >> 8) & 0xFF) / 255f; ibl *= (tint & 0xFF) / 255f;
        }
        int inset = 4;
        if (n.kind() == Kind.ROOT && mc.player != null) {
            // The root shows the player's face.
            PlayerFaceRenderer.draw(g, mc.player.getSkin(), x + inset, y + inset, ICON);
        } else if (passiveIcon >= 0) {
            SkillTreeArt.skillIcon(g, passiveIcon, x + inset, y + inset, ib);
        } else if (formIcon != null && formIcon.texture() != null) {
            SkillTreeArt.customIcon(g, formIcon, x + inset, y + inset, ir, ig, ibl);
        } else {
            SkillTreeArt.icon(g, icon, x + inset, y + inset, ir, ig, ibl);
        }
        if (hovered) g.fill(x + inset, y + inset, x + inset + ICON, y + inset + ICON, 0x30FFFFFF);

        // Sparkles on owned higher-tier forms.
        if (fx && tier >= 2 && owned) sparkles(g, x, y, tier, accent, n.id().hashCode());

        // First reveal: a white ring expanding outward and a fading glow.
        if (reveal < 1f) {
            // Over the 1600 ms reveal the ring grows up to 14 px per side while its alpha fades
            // from 0xC0 to 0.
            int grow = Math.round(reveal * 14f);
            int a = (int)(0xC0 * (1f - reveal));
            ring(g, x - 2 - grow, y - 2 - grow, NODE + 4 + grow * 2, (a << 24) | 0xFFFFFF);
            softGlow(g, x, y, 0xFFFFFF, (int)(0x90 * (1f - reveal)));
        }

        // Corner badge: locked, or an unmet condition.
        if (e.state() == State.LOCKED || e.state() == State.NEED_MASTER
                || e.state() == State.NEED_REQS) {
            SkillTreeArt.blit(g, SkillTreeArt.HUD, x + NODE - 8, y + NODE - 9,
                    SkillTreeArt.LOCK_U, SkillTreeArt.LOCK_V, SkillTreeArt.LOCK_W, SkillTreeArt.LOCK_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        } else if (e.state() == State.CONDITION && !owned) {
            SkillTreeArt.blit(g, SkillTreeArt.HUD, x + NODE - 8, y + NODE - 9,
                    SkillTreeArt.QUESTION_U, SkillTreeArt.QUESTION_V, SkillTreeArt.QUESTION_W, SkillTreeArt.QUESTION_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        }

        if (wheelHidden(n)) { // diagonal slash in the top-right corner
            // The dark halo squares go down in a separate first pass so they never cover the red
            // slash pixels.
            for (int i = 0; i < 9; i++) {
                int px = x + NODE - 11 + i, py = y + 2 + i;
                g.fill(px - 1, py - 1, px + 2, py + 2, 0xCC000000);                  // halo
            }
            for (int i = 0; i < 9; i++) {
                g.fill(x + NODE - 11 + i, y + 2 + i, x + NODE - 10 + i, y + 3 + i, 0xFFE05050);
            }
        }

        int labelY = y + NODE + 2;
        if ((n.kind() == Kind.LEVELED || n.kind() == Kind.PASSIVE) && e.maxLevel() > 1) {
            // Level progress: a thin bar under the node.
            int w = 20;
            g.fill(x + 2, labelY, x + 2 + w, labelY + 2, 0xFF000000);
            // For example, level 2 of 5 fills round(20 × 0.4) = 8 px.
            int filled = Math.round(w * Math.min(1f, (float) e.level() / e.maxLevel()));
            if (filled > 0) g.fill(x + 2, labelY, x + 2 + filled, labelY + 2, accent);
            labelY += 3;
        }
        // Labels are kept in world coordinates and drawn after the pose is popped, so the text is
        // not scaled with the zoom. Below zoom 1 no labels are drawn.
        if (zoom() >= 1f) labels.add(new Label(p[0], labelY, shortName(n), accent, owned));
    }

    /** Soft multi-layer glow behind a tile, fading outward. */
    private static void softGlow(GuiGraphics g, int x, int y, int rgb, int alpha) {
        if (alpha <= 0) return;
        for (int i = 3; i >= 1; i--) {
            int a = Math.max(0, Math.min(255, alpha * (4 - i) / 4));
            int c = (a << 24) | (rgb & 0xFFFFFF);
            // Ring i is one pixel wide and sits i px outside the tile, with alpha × (4 - i) / 4.
            // For example, alpha 80 gives rings of 20, 40 and 60 from outside in, then the tile
            // fill at 40.
            g.fill(x - i + i + 1, y - i, x + NODE + i - i - 1, y - i + 1, c);
            g.fill(x - i + i + 1, y + NODE + i - 1, x + NODE + i - i - 1, y + NODE + i, c);
            g.fill(x - i, y - i + i + 1, x - i + 1, y + NODE + i - i - 1, c);
            g.fill(x + NODE + i - 1, y - i + i + 1, x + NODE + i, y + NODE + i - i - 1, c);
        }
        // Division binds tighter than the shift, so the tile fill uses half the clamped alpha.
        g.fill(x, y, x + NODE, y + NODE, (Math.min(255, alpha) / 2 << 24) | (rgb & 0xFFFFFF));
    }

    /** Sparkles orbiting the tile perimeter; count and speed grow with
     * {@code tier}. Deterministic per node. */
    private static void sparkles(GuiGraphics g, int x, int y, int tier, int rgb, int seed) {
        int count = tier * 2;
        // Laps per millisecond: tier 2 takes 1600 ms per lap and tier 3 takes 1100 ms.
        double t = Util.getMillis() / (2600.0 - tier * 500.0);
        // The perimeter has (24 + 2) × 4 = 104 positions. Sparkles are spaced evenly around it and
        // offset by the node's hash.
        int per = (NODE + 2) * 4;
        for (int i = 0; i < count; i++) {
            // floorMod keeps a negative hash seed inside 0..103.
            int d = Math.floorMod((int)((t + (double) i / count) * per) + seed, per);
            int sx, sy;
            if (d < NODE + 2) { sx = x - 1 + d; sy = y - 1; }                              // top
            else if (d < (NODE + 2) * 2) { sx = x + NODE; sy = y - 1 + d - (NODE + 2); }  // right
            else if (d < (NODE + 2) * 3) { sx = x + NODE - (d - (NODE + 2) * 2); sy = y + NODE; } // bottom
            else { sx = x - 1; sy = y + NODE - (d - (NODE + 2) * 3); }                     // left
            g.fill(sx, sy, sx + 1, sy + 1, 0xFFFFFFFF);
            g.fill(sx - 1, sy, sx, sy + 1, 0x90000000 | (rgb & 0xFFFFFF));
        }
    }

    private static int tierLevel(Node n) {
        FormDef d = n.form() == null ? null : FormDef.get(n.form());
        if (d == null) return 0;
        // Maps form tiers to glow strength. Other tiers give 0, which means no tier glow and no
        // sparkles.
        return switch (d.tier()) {
            case GOD -> 1;
            case EVOLUTION -> 2;
            case ULTRA -> 3;
            default -> 0;
        };
    }

    /** A node name to draw under its tile, colored by its frame. */
    private record Label(float wx, float wy, Component name, int accent, boolean owned) {}
    private final List<Label> labels = new ArrayList<>();

    private void drawLabels(GuiGraphics g) {
        for (Label l : labels) {
            // One-line label fitted to the column width at the current zoom.
            Component name = PanelText.fit(font, l.name(), Math.round(COL * zoom()) - 6);
            int w = font.width(name) + 4;
            int lx = Math.round(toScreenX(l.wx()) - w / 2f);
            int ly = Math.round(toScreenY(l.wy()));
            g.fill(lx - 1, ly - 1, lx + w + 1, ly + 10, 0xFF000000 | darken(l.accent(), l.owned() ? 0.6f : 0.3f));
            g.fill(lx, ly, lx + w, ly + 9, LABEL_BG);
            g.drawString(font, name, lx + 2, ly + 1, l.owned() ? 0xFFFFFFFF : TIP_MUTED, false);
        }
        labels.clear();
    }

    // --- God Ki seal -----------------------------------------------------------

    /** Sealed while the God Ki node is placed but not owned; the chain is
     * enabled once the player has the God Ki audience. */
    private boolean computeSealed() {
        Node gk = byId.get(SkillTreeMigration.NODE_GOD_KI);
        // Sealed while God Ki is placed and has no level yet. chainEnabled is set here as a side
        // effect and can only be true while sealed.
        boolean chained = gk != null && mc.player != null && pos.containsKey(gk.id())
                && SkillTreeNodes.evaluate(mc.player, gk).level() <= 0;
        chainEnabled = chained && att != null && att.hasGodKiAudience();
        return chained;
    }

    /** The seal's world x: the God Ki column, or half a column past it when
     * the chain is enabled. */
    private float chainWorldX() {
        // Only valid while sealed. A sealed state implies the God Ki node is in pos, and every
        // caller checks sealed first.
        float gx = pos.get(SkillTreeMigration.NODE_GOD_KI)[0];
        // COL / 2f is half a column, so the enabled seal sits midway between God Ki and the next column,
        // with the God Ki tile left of it.
        return chainEnabled ? gx + COL / 2f : gx;
    }

    /** Behind the seal: the God Ki node itself unless the chain is enabled,
     * everything under it, and anything at or past the seal's x. */
    private boolean behindChain(ResourceLocation id) {
        if (!sealed) return false;
        boolean godKi = SkillTreeMigration.NODE_GOD_KI.equals(id);
        // Once the chain is enabled the seal moves half a column right, so the God Ki node becomes
        // visible and clickable. The nodes under it stay hidden.
        if (godKi) return !chainEnabled;
        if (divine.contains(id)) return true;
        float[] p = pos.get(id);
        return p != null && p[0] >= chainWorldX();
    }

    private int chainX() {
        return Math.round(toScreenX(chainWorldX()));
    }

    /**
     * The click cutoff lies CHAIN_HALF px left of the chain's centre, so the chain graphic itself
     * takes no node clicks.
     */
    private boolean pastChain(double mx) { return sealed && mx >= chainX() - CHAIN_HALF; }

    /** While sealed, panning stops short of the seal. */
    @Override
    protected void clampPan() {
        if (!sealed) return;
        // Stops the viewport centre at least 40 screen px left of the seal. At zoom 2 that is 20
        // world units. focusTutorialGodKi aims at the same point, so its goal is never clamped
        // back.
        float max = chainWorldX() - CHAIN_STOP / zoom();
        if (panX > max) panX = max;
    }

    private boolean overSeal(double mx, double my) {
        if (!sealed || !inViewport(mx, my) || overHud(mx, my)) return false;
        int cy = Math.round(toScreenY(pos.get(SkillTreeMigration.NODE_GOD_KI)[1]))
                + (chainEnabled ? 18 : 0); // the stamp moves down when enabled
        return Math.abs(mx - chainX()) <= 11 && Math.abs(my - cy) <= 12;
    }

    private void drawSealTooltip(GuiGraphics g, int mx, int my) {
        Node gk = byId.get(SkillTreeMigration.NODE_GOD_KI);
        List<TipLine> lines = List.of(
                new TipLine(nameOf(gk), TIP_NAME),
                new TipLine(Component.translatable(chainEnabled
                        ? "screen.zenkai.skill_tree.chain_enabled"
                        : "screen.zenkai.skill_tree.sealed"), TIP_SPECIAL));
        drawTipBox(g, lines, -1f, -1, mx, my);
    }

    /** The seal: a veil over everything past it, a vertical chain tiled in
     * world-anchored phase, and a stamp at the God Ki node's height. When the
     * chain is enabled it is drawn translucent and jitters slightly. */
    private void drawGodKiSeal(GuiGraphics g, int x1, int y1, int x2, int y2) {
        if (!sealed) return;
        float[] gp = pos.get(SkillTreeMigration.NODE_GOD_KI);
        int cx = chainX();
        // The veil runs from the chain to the viewport's right edge, clamped to its left edge. It
        // is drawn after the nodes and labels so it covers them.
        if (cx < x2) g.fill(Math.max(x1, cx), y1, x2, y2, VEIL);
        if (chainEnabled) {
            if (!ClientConfig.skillTreeReducedFx())
                cx += (int) Math.round(Math.sin(Util.getMillis() / 70.0) * 0.8);
            // This tint applies to every following blit until the reset at the end of the method.
            // Skipping that reset would leave later draws at 75 % alpha.
            g.setColor(1f, 1f, 1f, 0.75f);
        }
        int linkW = 12, step = 12;
        // Phase from world space so the chain moves with the canvas.
        int phase = Math.floorMod(Math.round(toScreenY(0)), step * 2);
        for (int pass = 0; pass < 2; pass++) {
            // Two interleaved passes, each with a 24 px stride: pass 0 draws the narrow link
            // offset by 12 px, and pass 1 the wide link. So narrow and wide links alternate every
            // 12 px.
            for (int y = y1 - step * 2 + phase + (pass == 0 ? step : 0); y < y2; y += step * 2) {
                if (pass == 0) SkillTreeArt.blit(g, SkillTreeArt.HUD, cx - 2f, y,
                        SkillTreeArt.LINK_SIDE_U, SkillTreeArt.LINK_V, SkillTreeArt.LINK_SIDE_W, SkillTreeArt.LINK_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
                else SkillTreeArt.blit(g, SkillTreeArt.HUD, cx - linkW / 2f, y,
                        SkillTreeArt.LINK_U, SkillTreeArt.LINK_V, SkillTreeArt.LINK_W, SkillTreeArt.LINK_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
            }
        }
        // The stamp at the God Ki node's height.
        int sy = Math.round(toScreenY(gp[1]));
        if (chainEnabled) sy += 18;
        SkillTreeArt.blit(g, SkillTreeArt.HUD, cx - 10f, sy - 11f,
                SkillTreeArt.SEAL_U, SkillTreeArt.SEAL_V, SkillTreeArt.SEAL_W, SkillTreeArt.SEAL_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        g.setColor(1f, 1f, 1f, 1f);
    }

    private void drawHeader(GuiGraphics g) {
        int x = vpLeft() + 4, y = vpTop() + 5;
        x += drawPlate(g, x, y, tpText(), 0xFFFFD966) + 4;
        // Mind turns red when overspent.
        int free = MindBudget.free(att);
        drawPlate(g, x, y, mindText(), free < 0 ? 0xFFCC6666 : 0xFF7FD4FF);
        if (!chronicleOpen) {
            int[] r = longPlateRect();
            drawPlate(g, r[0], r[1], longPlateText(),
                    ClientConfig.alwaysLongTransform() ? AVAILABLE_RING : TIP_MUTED);
        }
        // Button frames behind the zoom, center and chronicle buttons.
        for (int b : new int[]{zoomBtnX(), centerBtnX()})
            SkillTreeArt.blit(g, SkillTreeArt.HUD, b - 2f, btnY() - 2f, SkillTreeArt.BUTTON_U, SkillTreeArt.BUTTON_V, SkillTreeArt.BUTTON_TEX, SkillTreeArt.BUTTON_TEX, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        SkillTreeArt.blit(g, SkillTreeArt.HUD, zoomBtnX() - 2f, chronicleBtnY() - 2f,
                SkillTreeArt.BUTTON_U, SkillTreeArt.BUTTON_V, SkillTreeArt.BUTTON_TEX, SkillTreeArt.BUTTON_TEX, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape closes the Chronicle instead of the screen.
        if (key == GLFW.GLFW_KEY_ESCAPE
                && chronicleOpen && !(tutorial != null && tutorial.active())) {
            closeChronicle();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    /** A plate from the HUD atlas: left cap, tiled middle, right cap, then the
     * text. @return the plate width. */
    private int drawPlate(GuiGraphics g, int x, int y, Component text, int color) {
        int w = plateWidth(text), piece = 4;
        SkillTreeArt.blit(g, SkillTreeArt.HUD, x, y, SkillTreeArt.PLATE_U, SkillTreeArt.PLATE_V, SkillTreeArt.PLATE_PIECE, SkillTreeArt.PLATE_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        // Middle pieces are laid 4 px apart between the caps, and the last one is cut short. For
        // example, width 30 puts pieces at x+4 to x+24, and the one at x+24 gets cut = 2.
        for (int mx = x + piece; mx < x + w - piece; mx += piece) {
            int cut = Math.min(piece, x + w - piece - mx);
            SkillTreeArt.blit(g, SkillTreeArt.HUD, mx, y, SkillTreeArt.PLATE_U + SkillTreeArt.PLATE_PIECE, SkillTreeArt.PLATE_V, cut * 2, SkillTreeArt.PLATE_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        }
        SkillTreeArt.blit(g, SkillTreeArt.HUD, x + w - piece, y, SkillTreeArt.PLATE_U + 2 * SkillTreeArt.PLATE_PIECE, SkillTreeArt.PLATE_V, SkillTreeArt.PLATE_PIECE, SkillTreeArt.PLATE_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        g.drawString(font, text, x + 5, y + 3, color, true);
        return w;
    }

    // --- tooltip -------------------------------------------------------------

    /** Node tooltip: name (+level), state, source mod, passive/power lines,
     * requirements with check marks, God Ki lines, mastery, hint, the buy or
     * confirm prompt and the wheel hint. */
    private void drawTooltip(GuiGraphics g, Node n, int mx, int my) {
        Eval e = SkillTreeNodes.evaluate(mc.player, n);
        List<TipLine> lines = new ArrayList<>();
        Component level = (n.kind() == Kind.LEVELED || n.kind() == Kind.PASSIVE)
                && e.maxLevel() > 1
                ? Component.translatable("screen.zenkai.skill_tree.level", e.level(), e.maxLevel()) : null;
        lines.add(new TipLine(level == null ? nameOf(n) : nameOf(n).copy().append("  ").append(level), TIP_NAME));
        lines.add(new TipLine(stateLine(n, e), stateColor(e.state())));
        // Forms from other namespaces show their source.
        if (n.form() != null && !"zenkai".equals(n.form().getNamespace()))
            lines.add(new TipLine(Component.translatable(
                    "screen.zenkai.skill_tree.source", n.form().getNamespace()), TIP_HINT));
        if (n.kind() == Kind.PASSIVE) addPassiveLines(lines, e);
        if (SkillTreeMigration.NODE_ARCOSIAN_POWER.equals(n.id()) && e.level() > 0)
            addPowerPointLines(lines);

        for (SkillTreeNodes.ReqLine r : SkillTreeNodes.requirementLines(mc.player, n))
            lines.add(new TipLine(Component.literal(r.met() ? "✔ " : "✘ ").append(r.text()),
                    r.met() ? AVAILABLE_RING : 0xFFFF5555));
        if (SkillTreeMigration.NODE_GOD_KI.equals(n.id())
                && e.state() != State.OWNED) addGodKiLines(lines);

        float mastery = -1f;
        ResourceLocation form = masteryForm(n);
        if (form != null) mastery = addMasteryLines(lines, n, form);

        int barAfter = lines.size(); // the mastery bar (if any) goes before this line
        String hint = hintKey(n);
        if (hint != null) for (FormattedCharSequence seq
                : font.split(Component.translatable(hint).withStyle(ChatFormatting.ITALIC), TIP_WRAP))
            lines.add(new TipLine(seqToComponent(seq), TIP_HINT));

        if (n.id().equals(confirming))
            lines.add(new TipLine(Component.translatable("screen.zenkai.skill_tree.confirm"), CONFIRM_RING));
        else if (e.purchasable())
            lines.add(new TipLine(Component.translatable("screen.zenkai.skill_tree.buy"), AVAILABLE_RING));
        if (n.form() != null && mc.player != null
                && SuperForms.usable(mc.player, n.form()))
            lines.add(new TipLine(Component.translatable(wheelHidden(n)
                    ? "screen.zenkai.skill_tree.wheel_hint_hidden" : "screen.zenkai.skill_tree.wheel_hint"), TIP_MUTED));
        drawTipBox(g, lines, mastery, barAfter, mx, my);
    }

    // --- tooltip line builders ----------------------------------------------

    private static final int TIP_BG = 0xF0100C1C, TIP_BORDER = 0xFFE8901C,
            TIP_NAME = 0xFFFFE070, TIP_BODY = 0xFFE0DCEC,
            TIP_MUTED = 0xFFA8A4B8, TIP_SPECIAL = 0xFFC8A0FF, TIP_HINT = 0xFFB8C8E0,
            /** Wrap width for multi-line tooltip text. */
            TIP_WRAP = 190;

    /** The node's hint key, with an "_enabled" variant for God Ki when the
     * chain is enabled; null when the key has no translation. */
    @Nullable
    private String hintKey(Node n) {
        String key = SkillTreeData.hintKey(n.id());
        if (SkillTreeMigration.NODE_GOD_KI.equals(n.id()) && chainEnabled)
            key += "_enabled";
        // Keys without a translation give no hint line at all, not a raw key.
        return Language.getInstance().has(key) ? key : null;
    }

    /** Turns a wrapped line back into a plain italic component (styles are
     * dropped). */
    private static Component seqToComponent(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        // Keeps only the code points. Styles from the wrapped text are lost, and italic is added
        // back.
        seq.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return Component.literal(sb.toString()).withStyle(ChatFormatting.ITALIC);
    }

    /** Arcosian power points: current / max and percent, plus how to gain them. */
    private void addPowerPointLines(List<TipLine> lines) {
        double max = ArcosianPowerSystem.ppMax(mc.player);
        // With no tank there are no lines, which also keeps the percent below from dividing by
        // zero.
        if (max <= 0) return;
        // A missing attachment reads as 0, and pp is capped at max. For example, 45 of 60 shows 75
        // %.
        double pp = att == null ? 0 : Math.min(max, att.getArcosianPp());
        lines.add(new TipLine(Component.translatable("skill_tree.zenkai.pp.tank",
                Math.round(pp), Math.round(max), Math.round(pp / max * 100)), AVAILABLE_RING));
        for (FormattedCharSequence seq : font.split(
                Component.translatable("skill_tree.zenkai.pp.how"), TIP_WRAP))
            lines.add(new TipLine(seqToComponent(seq), TIP_MUTED));
    }

    /** Race passive: description, current values and next level's values. */
    private void addPassiveLines(List<TipLine> lines, Eval e) {
        Race race = att.getRace();
        for (FormattedCharSequence seq : font.split(Component.translatable(RacePassives.descKey(race)), TIP_WRAP))
            lines.add(new TipLine(seqToComponent(seq).copy()
                    .withStyle(s -> s.withItalic(false)), TIP_BODY));
        lines.add(new TipLine(Component.translatable("screen.zenkai.skill_tree.passive.now",
                passiveValues(race, e.level())), TIP_BODY));
        if (e.level() < e.maxLevel())
            lines.add(new TipLine(Component.translatable("screen.zenkai.skill_tree.passive.next",
                    passiveValues(race, e.level() + 1)), 0xFFFFD966));
    }

    /** The race passive's values at the given level, formatted into the
     * race's translation. */
    public static Component passiveValues(Race race, int level) {
        String key = "screen.zenkai.skill_tree.passive." + race.name().toLowerCase(Locale.ROOT);
        return switch (race) {
            case HUMAN -> Component.translatable(key,
                    pct(RacePassives.valueAt(race, "tp_gain", level, 0.1499999999999999)),
                    num(RacePassives.valueAt(race, "stamina_regen", level, 1.5)));
            case SAIYAN -> Component.translatable(key,
                    pct(RacePassives.valueAt(race, "zenkai_bonus", level, 0.12)),
                    num(RacePassives.valueAt(race, "zenkai_duration_s", level, 60)),
                    num(RacePassives.valueAt(race, "zenkai_cooldown_s", level, 600) / 60));
            case ARCOSIAN -> Component.translatable(key,
                    pct(RacePassives.valueAt(race, "ki_discount", level, 0.09999999999999998)));
            case NAMEKIAN -> Component.translatable(key,
                    num(RacePassives.valueAt(race, "regen_mult", level, 3)),
                    num(RacePassives.valueAt(race, "regen_ki_per_point", level, 1.5)));
            case MAJIN -> Component.translatable(key,
                    pct(RacePassives.valueAt(race, "phys_reduction", level, 0.12)),
                    num(RacePassives.valueAt(race, "regen_per_second", level, 0.004) * 100));
        };
    }

    /**
     * Rounds to one decimal of a percent: 0.1234 gives 123 / 10.0, shown as "12.3%".
     */
    private static String pct(double frac) { return (Math.round(frac * 1000) / 10.0) + "%"; }
    /** Whole numbers print bare; fractions up to two digits without trailing zeros. */
    private static String num(double v) {
        // 3.0 prints "3" and 2.50 prints "2.5".
        return v == Math.floor(v) ? String.valueOf((long) v)
                : String.format(Locale.ROOT, "%.2f", v).replaceAll("0+$", "");
    }

    /** God Ki: the audience requirement and the two ways to obtain it. */
    private void addGodKiLines(List<TipLine> lines) {
        boolean audience = att.hasGodKiAudience();
        lines.add(new TipLine(Component.literal(audience ? "✔ " : "✘ ")
                .append(Component.translatable("skill_tree.zenkai.req.flag.god_ki_audience")),
                audience ? AVAILABLE_RING : 0xFFFF5555));
        lines.add(new TipLine(Component.translatable("screen.zenkai.skill_tree.god_ki.via_trial"), TIP_SPECIAL));
        lines.add(new TipLine(Component.translatable("screen.zenkai.skill_tree.god_ki.via_ritual",
                ServerConfig.godKiRitualParticipants()), TIP_SPECIAL));
    }

    /** The tooltip box: bordered dark box drawn above everything, a rule under
     * the title, and, when {@code mastery >= 0}, a mastery bar before line
     * {@code barAfter}. */
    private void drawTipBox(GuiGraphics g, List<TipLine> lines, float mastery, int barAfter, int mx, int my) {
        int w = 0;
        for (TipLine l : lines) w = Math.max(w, font.width(l.text()));
        w = Math.max(w, 90) + 8;
        // 10 px per line, 6 px of padding, and 6 more when a mastery bar is drawn.
        int h = lines.size() * 10 + 6 + (mastery >= 0 ? 6 : 0);
        int x = mx + 12, y = my - 4;
        // The box flips to the left of the cursor when it would pass the right edge. It is then
        // kept at least 2 px inside the bottom and top.
        if (x + w > width - 2) x = mx - 12 - w;
        if (y + h > height - 2) y = height - 2 - h;
        y = Math.max(2, y);
        var pose = g.pose();
        pose.pushPose();
        // Moves the box forward in depth so it draws over the canvas and widgets.
        pose.translate(0, 0, 400); // above the canvas
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF1A0C04);
        g.fill(x, y, x + w, y + h, TIP_BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, TIP_BG);      // inset panel
        g.fill(x + 3, y + 12, x + w - 3, y + 13, 0x60E8901C); // rule under title
        int ly = y + 3;
        for (int i = 0; i < lines.size(); i++) {
            if (i == barAfter && mastery >= 0) {
                int bw = w - 8;
                boolean maxed = mastery >= 100f;
                g.fill(x + 4, ly, x + 4 + bw, ly + 4, 0xFF000000); // dark track
                g.fill(x + 5, ly + 1, x + 4 + bw - 1, ly + 3, 0xFF2A2438);
                // For example, a box width of 98 gives bw 90, and 50 % mastery fills round(88 ×
                // 0.5) = 44 px.
                int filled = Math.round((bw - 2) * Math.min(1f, mastery / 100f));
                if (filled > 0) g.fill(x + 5, ly + 1, x + 5 + filled,
                        ly + 3, maxed ? 0xFF7FD4FF : 0xFFF0A020);
                ly += 6;
            }
            TipLine l = lines.get(i);
            // The title draws 1 px higher than the other lines, keeping it above the rule at y +
            // 12.
            g.drawString(font, l.text(), x + 4, ly + (i == 0 ? 0 : 1), l.color(), true);
            ly += 10;
        }
        pose.popPose();
    }

    /** The form whose mastery the tooltip shows: form nodes, and Potential
     * Unlock for its doctrine node. */
    private static @Nullable ResourceLocation masteryForm(Node n) {
        if (n.kind() == Kind.FORM) return n.form();
        if (SkillTreeMigration.NODE_POTENTIAL_UNLOCK.equals(n.id()))
            return FormIds.POTENTIAL_UNLOCK;
        return null;
    }

    /** Mastery lines: stat multiplier now -> mastered, and for regular forms
     * the ki drain range and hold time. Returns the mastery percent, or -1 when
     * no bar should be drawn. */
    private float addMasteryLines(List<TipLine> lines, Node n,
                                  ResourceLocation formId) {
        PlayerFormAttachment form =
                mc.player.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        float m = form.getFormMastery(formId);
        boolean owned = SkillTreeNodes.owned(mc.player, n) || SkillTreeNodes.evaluate(mc.player, n).level() > 0;
        if (FormIds.POTENTIAL_UNLOCK.equals(formId)) {
            double ceiling = form.getPuCeiling();
            lines.add(new TipLine(Component.literal(
                    statsRange(PotentialUnlock.statPercent(ceiling, m),
                            ceiling * 0.85) + "  0 ki/s"), TIP_BODY));
        } else {
            FormDef d = FormDef.get(formId);
            if (d == null) return -1f;
            lines.add(new TipLine(Component.literal(statsRange(d.statPercent(att.getRace(), m), d.statPercentMastered(att.getRace()))), TIP_BODY));
            lines.add(new TipLine(Component.literal(
                    ZenkaiNumbers.format(d.kiDrainPerSecond(m, att)) + " → "
                            + ZenkaiNumbers.format(d.kiDrainPerSecond(100, att)) + " ki/s"), TIP_MUTED));
            // Hold time: current against fully mastered (half the base ticks).
            if (owned && d.holdTicks() > 0) {
                // Mastered hold is half the base ticks, at least 1, and divided by 20 to get
                // seconds. For example, 60 ticks shows 1.5 s.
                double mastered = Math.max(1L, Math.round(d.holdTicks() * 0.5));
                lines.add(new TipLine(Component.translatable("screen.zenkai.mastery.hold",
                        f1(form.holdTicksFor(d) / 20.0), f1(mastered / 20.0)), TIP_MUTED));
            }
        }
        // Unowned nodes get no mastery line and no bar.
        if (!owned) return -1f;
        lines.add(new TipLine(Component.translatable("screen.zenkai.skill_tree.mastery", f1(m) + "%"),
                m >= 100f ? 0xFF7FD4FF : TIP_BODY));
        return m;
    }

    private Component nameOf(Node n) {
        if (n.kind() == Kind.ROOT) {
            Race r = att.getRace();
            return Component.translatable("screen.zenkai.skill_tree.root",
                    Component.translatable("screen.zenkai.race." + r.name().toLowerCase(Locale.ROOT)));
        }
        if (n.kind() == Kind.PASSIVE) return Component.translatable(RacePassives.nameKey(att.getRace()));
        if (n.form() != null) return Component.translatable(FormDef.nameKey(n.form()));
        SkillDef def = n.skill() == null ? null : SkillDef.get(n.skill());
        return def == null ? Component.literal(n.id().toString())
                : Component.translatable(def.nameKey());
    }

    /** Label under the tile: "base" for the root, otherwise the full name. */
    private Component shortName(Node n) {
        if (n.kind() == Kind.ROOT) return Component.translatable("form.zenkai.base");
        return nameOf(n);
    }

    private Component stateLine(Node n, Eval e) {
        return switch (e.state()) {
            case AVAILABLE -> Component.translatable("screen.zenkai.skill_tree.state.available",
                    ZenkaiNumbers.format(e.cost()), e.mindDelta());
            case NEED_TP -> Component.translatable("screen.zenkai.skill_tree.state.need_tp", ZenkaiNumbers.format(e.cost()));
            case NEED_MIND -> Component.translatable("screen.zenkai.skill_tree.state.need_mind",
                    e.mindDelta());
            case NEED_MASTER -> Component.translatable("screen.zenkai.skill_tree.state.need_master", mastersOf(e));
            case NEED_REQS -> Component.translatable("screen.zenkai.skill_tree.state.need_reqs");
            case CONDITION -> conditionLine(n);
            case LOCKED -> Component.translatable("screen.zenkai.skill_tree.state.locked");
            case OWNED -> Component.translatable(n.kind() == Kind.LEVELED || n.kind() == Kind.PASSIVE
                    ? "screen.zenkai.skill_tree.state.maxed" : "screen.zenkai.skill_tree.state.owned");
        };
    }

    /** The CONDITION line, specific where the reason is known: God Ki, a
     * special acquisition, Oozaru, or the doctrine level a form needs. */
    private Component conditionLine(Node n) {
        if (SkillTreeMigration.NODE_GOD_KI.equals(n.id()))
            return Component.translatable(chainEnabled
                    ? "screen.zenkai.skill_tree.state.condition_god_ki_enabled"
                    : "screen.zenkai.skill_tree.state.condition_god_ki");
        SkillTreeData data = SkillTreeData.get(n.id());
        if (data != null && data.hasSpecialVia() && !data.purchasableWithTp()) {
            // Uses the first trigger in the acquisition set's iteration order.
            String trigger = data.acquisition().iterator().next();
            return Component.translatable(
                    "screen.zenkai.skill_tree.state.condition_via." + trigger);
        }
        if (FormIds.OOZARU.equals(n.form()))
            return Component.translatable("screen.zenkai.skill_tree.state.condition_oozaru");
        if (n.form() != null) { // name the nearest leveled ancestor and the level needed
            int lvl = SkillTreeNodes.doctrineLevelFor(n.form());
            Node parent = n.parent() == null ? null : byId.get(n.parent());
            if (lvl > 0) {
                Node doctrine = parent;
                // Walks up to the nearest leveled ancestor. If none is placed, the generic
                // condition text is used.
                while (doctrine != null && doctrine.kind() != Kind.LEVELED)
                    doctrine = doctrine.parent() == null ? null : byId.get(doctrine.parent());
                if (doctrine != null) return Component.translatable(
                        "screen.zenkai.skill_tree.state.condition_doctrine", nameOf(doctrine), lvl);
            }
        }
        return Component.translatable("screen.zenkai.skill_tree.state.condition");
    }

    /** The skill's masters as a comma-separated list, or "?". */
    private static Component mastersOf(Eval e) {
        SkillDef def = e.skill() == null ? null : SkillDef.get(e.skill());
        if (def == null || def.masters() == null || def.masters().isEmpty())
            return Component.literal("?");
        MutableComponent out = Component.empty();
        for (int i = 0; i < def.masters().size(); i++) {
            if (i > 0) out.append(", ");
            out.append(Component.translatable("master.zenkai." + def.masters().get(i)));
        }
        return out;
    }

    private static int stateColor(State s) {
        return switch (s) {
            case AVAILABLE -> 0xFFFFD966;
            case NEED_TP, NEED_MIND, NEED_REQS -> 0xFFFF5555;
            case NEED_MASTER, CONDITION -> TIP_SPECIAL;
            case OWNED -> AVAILABLE_RING;
            case LOCKED -> TIP_MUTED;
        };
    }

    /** Stat multiplier now and when mastered: {@code x1.23 → x1.45}. */
    private static String statsRange(double now, double mastered) {
        return "x" + String.format(Locale.ROOT, "%.2f", 1.0 + now) + " → x"
                + String.format(Locale.ROOT, "%.2f", 1.0 + mastered);
    }

    private static String f1(double d) {
        return String.format(Locale.ROOT, "%.1f", d);
    }
}
