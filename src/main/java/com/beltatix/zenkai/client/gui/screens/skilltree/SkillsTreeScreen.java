/*
 * Shows the master-taught skills on a pannable, zoomable canvas, either as four fans (one per
 * master) or, in mine mode, as rings of owned skills around the player's head. build turns
 * SkillDef data and the player's stats into Node records, plus parent/child key pairs in mine
 * mode. Each frame, render rebuilds when signature() changes, moves the camera, tracks the hovered
 * node and any armed confirms. drawCanvas then paints a crossfading sky, a cached edge bitmap, the
 * nodes and screen-space labels. Clicks go through nodeAt and view, and buy, forget and toggle
 * requests go to the server as packets. Camera, zoom, mode and sky layers are static fields, so
 * they outlive one screen instance; nodes, confirms and the edge texture belong to each instance.
 */
package com.beltatix.zenkai.client.gui.screens.skilltree;

import com.beltatix.zenkai.client.gui.PanelText;
import com.beltatix.zenkai.client.gui.ScreenTitle;
import com.beltatix.zenkai.client.gui.buttons.AtlasIconButton;
import com.beltatix.zenkai.client.gui.buttons.HelpIconButton;
import com.beltatix.zenkai.client.gui.screens.ZenkaiMenuScreen;
import com.beltatix.zenkai.client.gui.screens.ZenkaiTab;
import com.beltatix.zenkai.client.gui.widgets.TutorialOverlay;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.forms.FormUpkeep;
import com.beltatix.zenkai.feature.player.MindBudget;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.ForgetSkillPacket;
import com.beltatix.zenkai.feature.skills.FormDrivenSkills;
import com.beltatix.zenkai.feature.skills.SkillBuyPacket;
import com.beltatix.zenkai.feature.skills.SkillDef;
import com.beltatix.zenkai.feature.skills.SkillTogglePacket;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.beltatix.zenkai.util.ZenkaiNumbers;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Feeds its canvas base class the pan and zoom through the overrides below. Inherited members such
 * as camGoal, ZOOMS, DEFAULT_ZOOM, dragging and the vp* viewport bounds are used here without
 * being declared.
 */
public class SkillsTreeScreen extends TreeCanvasScreen {

    // === Theme =====================================================================

    private static final int PLATE_H   = 14;
    /**
     * Side of the help button in pixels. It is used both to place the button and to hit-test the
     * header in overHud.
     */
    private static final int HELP_BTN  = 20;
    /**
     * Side of a node square in world pixels. nodeAt hit-tests a NODE by NODE box around each node
     * centre, so changing this changes clicking as well as drawing.
     */
    private static final int NODE = 24;
    /**
     * tintedIcon centres an ICON-sized placeholder inside a node, giving an inset of (24 - 16) / 2
     * = 4 px.
     */
    private static final int ICON = 16;

    /**
     * A confirming press that comes less than 250 ms after the arming press is ignored and the arm
     * is kept. This stops one double-registered click from buying or forgetting.
     */
    private static final long CONFIRM_MIN_MS = 250L;
    private static final long HOVER_THEME_MS = 100L;   // dwell before the sky follows the hovered branch
    /**
     * advanceSky caps each frame's step at 100 ms. One step therefore adds at most 100 / 3200 =
     * 0.03125 to a fading layer's alpha.
     */
    private static final long FADE_MS        = 3200L;  // duration of one sky crossfade
    /**
     * When a push would exceed this count, setSky first drops the bottom layer and makes the next
     * one opaque.
     */
    private static final int MAX_LAYERS = 6;

    // === Camera ====================================================================

    private static final int PAN_MARGIN = 40;            // how far the pan may go past the outermost node

    // === Hub-and-spoke layout (world pixels, origin = viewport centre) =============

    private static final float RING_R = 84f;
    private static final float CENTER_SHIFT = 38f;       // camera offset from a master toward its fan
    /**
     * With n nodes in a fan, neighbours sit RING_ARC / (n - 1) degrees apart; for example, 6 nodes
     * gives 40 degrees.
     */
    private static final float RING_ARC = 200f;          // total arc of each branch's fan, in degrees

    // Header control icons (atlas cells)
    private static final int ZOOM_U = 0,  ZOOM_V = 100;
    /**
     * Atlas cell of the mode-switch button icon, drawn the same in both modes.
     */
    private static final int MINE_U = 140, MINE_V = 80;

    // Canvas ink, ARGB.
    private static final int EDGE_OFF  = 0xc0283048;
    private static final int EDGE_HALO = 0x70000000;
    /**
     * Colour of the unfilled segments of levelRing.
     */
    private static final int RING_OFF  = 0xb0182030;
    private static final int LABEL_BG  = 0xd0100c1c;   // name-tag backing plate
    /**
     * Card fill, drawn one pixel inside the TIP_BORDER rectangle.
     */
    private static final int TIP_BG     = 0xf0100c1c;
    private static final int TIP_BORDER  = 0xffe8901c;
    private static final int TIP_NAME    = 0xffffe070; // card title
    private static final int TIP_BODY    = 0xffe0dcec;
    private static final int TIP_MUTED   = 0xffa8a4b8;
    private static final int TIP_SPECIAL = 0xffc8a0ff;
    private static final int TIP_HINT    = 0xffb8c8e0;
    /**
     * Pixel width at which wrap splits long tooltip text into separate lines.
     */
    private static final int TIP_WRAP = 190;

    /**
     * The position in this array is the branch index used by CENTERS, OUTWARD, PORTRAIT_BG,
     * PORTRAIT_RIM and Sky.ofBranch. Reordering one of them requires reordering all of them.
     */
    private static final String[] MASTERS = { "kami", "korin", "kaio", "toribot" };

    /**
     * PORTRAIT_BG fills the portrait square. PORTRAIT_RIM is drawn one pixel larger behind it and
     * shows as a border.
     */
    private static final int[] PORTRAIT_BG  = { 0xff4a74a8, 0xff2f7d66, 0xffb4642e, 0xff2f6cb4 };
    private static final int[] PORTRAIT_RIM = { 0xff2e4c78, 0xff1e5545, 0xff7a3e1c, 0xff1a3f70 };

    // Where each master's wing stands on the board.
    private static final float[][] CENTERS = { { 0, -170 }, { -190, 0 }, { 190, 0 }, { 0, 170 } };

    // Direction (degrees) in which each master's fan opens.
    private static final float[] OUTWARD = { -90f, 180f, 0f, 90f };

    // === Backgrounds ===============================================================

    private enum Sky {
        /**
         * Order matters: NEUTRAL must come first and the masters must follow in MASTERS order,
         * because ofBranch indexes values() by branch + 1.
         */
        NEUTRAL ("neutral",  0xffdce8ee),
        KAMI    ("kami",     0xffa8e0bc),
        KORIN   ("korin",    0xfff8c284),
        KAIO    ("kaio",     0xff98d2dc),
        TORIBOT ("toribot",  0xffa4e2ee);

        /**
         * Built by bg as sky_<name>.png in the backgrounds folder.
         */
        final ResourceLocation tex;
        /**
         * ARGB accent for this branch. Its nodes use it for edges, glows, rings and label rims.
         */
        final int accent;
        Sky(String name, int accent) {
            this.tex = bg("sky_" + name + ".png");
            this.accent = accent;
        }
        // Branch -1 (no master) maps to NEUTRAL.
        static Sky ofBranch(int b) { return values()[b + 1]; }
    }

    /**
     * Cloud layers are tiled with parallax over the sky in clouds(). The sea is a single strip
     * along the canvas bottom.
     */
    private static final ResourceLocation CLOUDS_FAR = bg("sky_clouds_far.png");
    private static final ResourceLocation CLOUDS_MID = bg("sky_clouds_mid.png");
    private static final ResourceLocation SEA        = bg("sky_sea.png");

    // Source texture sizes: the sea strip keeps its aspect at the canvas width; clouds tile.
    private static final int SKY_TEX_W = 464;
    /**
     * Together with SKY_TEX_W this fixes the sea's aspect ratio: a 464 px wide canvas gets an 80
     * px strip, and a 232 px canvas gets 40 px.
     */
    private static final int SEA_TEX_H = 80;
    /**
     * Cloud tiles are drawn at 256 by 256 screen pixels whatever the zoom; only their offset
     * follows the pan.
     */
    private static final int CLOUD_TILE = 256;

    // "Mine" mode: the player's head at the centre, owned skills in rings around it.
    private static boolean mineMode;

    /**
     * Radius of the first ring, and also of the ki_infuse and ki_fist pair.
     */
    private static final float MINE_R1      = 74f;
    /**
     * Ring k has radius MINE_R1 + k * MINE_RING_STEP: 74, 136, 198 and so on.
     */
    private static final float MINE_RING_STEP = 62f;
    /**
     * Arc length reserved per seat. A ring of radius r over span radians holds floor(span * r /
     * 44) skills.
     */
    private static final float MINE_NODE_SPACING = 44f;

    // Weapons hang below the head off a join between ki_infuse and ki_fist.
    private static final float MINE_WEAPON_R       = 178f;
    private static final float MINE_WEAPON_SPACING = 58f;
    private static final float MINE_WEAPON_STAGGER = 44f;    // every other weapon sits this much further out
    /**
     * Extra height of the join above the ki_infuse / ki_fist pair.
     */
    private static final float MINE_JOIN_LIFT      = 34f;

    private static final int MINE_FIRST_RING = 6;

    /**
     * All sky, cloud and sea textures resolve under the zenkai namespace in this one folder.
     */
    private static ResourceLocation bg(String file) {
        return ResourceLocation.fromNamespaceAndPath("zenkai",
                "textures/gui/skill_tree/backgrounds/" + file);
    }

    // === Nodes =====================================================================

    private enum Kind { MASTER, SKILL, GATE, HEAD, JOIN }

    /**
     * key is unique within nodes and is the handle used by byKey, edges, hoverKey and the confirm
     * fields. branch is -1 for the head and the join, skillId is null for non-skill nodes, and x/y
     * are world pixels.
     */
    private record Node(String key, Kind kind, int branch, @Nullable String skillId, float x, float y) {}

    // === State =====================================================================

    private static int zoomIdx = DEFAULT_ZOOM;     // default zoom step
    /**
     * panX/panY is the world point at the viewport centre; mouseScrolled and centerOnBranch both
     * treat it that way.
     */
    private static float panX;
    private static float panY;
    /**
     * Static, so the first-open centring and zoom reset happen once per class lifetime, not on
     * every opening.
     */
    private static boolean centeredOnce;

    /**
     * The base class reads and writes the static pan through these, so the pan survives the screen
     * being reopened.
     */
    @Override protected float panX() { return panX; }
    @Override protected float panY() { return panY; }

    @Override
    protected void setPan(float x, float y) {
        panX = x;
        panY = y;
    }

    @Override protected int zoomIndex() { return zoomIdx; }

    /**
     * nodeAt gives null for empty space, and onNodeClicked treats null as a click that disarms a
     * pending buy.
     */
    @Override
    protected void onCanvasClick(double mx, double my) {
        onNodeClicked(nodeAt(mx, my));
    }

    private static int centerCycle = -1;

    // === Sky crossfade stack =======================================================
    //
    // Index 0 is always drawn fully opaque; later layers fade in on top of it. Once a layer
    // is fully opaque, everything below it is dropped.
    private static final List<Sky> layerSky = new ArrayList<>(List.of(Sky.NEUTRAL));
    /**
     * Runs parallel to layerSky and always has the same length. Index 0 stays at 1.
     */
    private static final List<Float> layerAlpha = new ArrayList<>(List.of(1f));
    /**
     * Timestamp of the last advanceSky call, used to work out the frame's fade step.
     */
    private static long layerClock;

    // === Data ======================================================================

    private final List<Node> nodes = new ArrayList<>();
    private final List<String[]> edges = new ArrayList<>();   // node key pairs: parent, child (mine mode)

    /**
     * Kept so onModePressed can swap its tooltip text. It is null until initContent runs.
     */
    @Nullable private AtlasIconButton modeButton;
    /**
     * Signature captured by the last build. It starts at -1 so the first comparison in render
     * normally triggers a build.
     */
    private int defSignature = -1;

    /**
     * Key of the node under the cursor this frame. drawCanvas uses it to pass the hovered flag to
     * drawNode.
     */
    @Nullable private String hoverKey;
    /**
     * hoverSky and hoverSince time how long the cursor has rested on one branch before the sky
     * follows it.
     */
    @Nullable private Sky hoverSky;
    private long hoverSince;

    // Node keys armed for the two-press buy and forget confirms. The timestamp keeps the
    // arming press from also counting as the confirming one.
    @Nullable private String confirming;
    @Nullable private String forgetArmed;
    /**
     * Shared by both confirms. Only one can be armed at a time, because a left click clears
     * forgetArmed and a right click clears confirming.
     */
    private long armedAt;

    // === Debug switches ============================================================

    public static boolean devSkipEdges, devSkipBg;
    /** Freezes the mouse position for static rendering; null = live. */
    public static int @Nullable [] devMouse;

    // === Edge bitmap ===============================================================

    @Nullable private DynamicTexture edgeTex;
    /**
     * Id of the registered edge bitmap, made unique per screen instance in rebuildEdgeTexture.
     */
    @Nullable private ResourceLocation edgeId;
    /**
     * World-space top-left corner and pixel size of the edge bitmap, which is blitted inside the
     * zoomed pose.
     */
    private int edgeOx, edgeOy, edgeW, edgeH;

    /** Switches between masters and mine mode. */
    public void devSetMine(boolean mine) { if (mineMode != mine) onModePressed(); }

    // === Init ======================================================================

    public SkillsTreeScreen() {
        super(Component.translatable(ZenkaiTab.SKILLS.titleKey()));
    }

    @Override protected ZenkaiTab currentTab() { return ZenkaiTab.SKILLS; }

    /**
     * With no race chosen or no player, nodes is emptied, so drawCanvas draws nothing and only the
     * empty-state text appears.
     */
    @Override
    protected void initContent() {
        if (att == null || !att.isRaceChosen() || mc.player == null) {
            nodes.clear();
            return;
        }
        // Nodes must exist before the first-open centring, because centerOnBranch clamps the pan
        // against them.
        build();

        // First open: centre on the first master the player has met.
        if (!centeredOnce) {
            centeredOnce = true;
            zoomIdx = DEFAULT_ZOOM;
            // Falls back to the first branch when no master has been met yet.
            int first = 0;
            for (int i = 0; i < MASTERS.length; i++) {
                if (att.hasMetMaster(MASTERS[i])) {
                    first = i;
                    break;
                }
            }
            centerOnBranch(first);
            // The sky also starts neutral on first open, whatever was left in the static layers.
            resetSky(Sky.NEUTRAL);
        }

        // Resets only the zoom step. The pan stays where it is.
        AtlasIconButton zoomReset = new AtlasIconButton(zoomBtnX(), btnY(), ZOOM_U, ZOOM_V,
                () -> { zoomIdx = DEFAULT_ZOOM; });
        zoomReset.setTooltip(Tooltip.create(Component.translatable("screen.zenkai.skill_tree.reset_zoom")));
        addRenderableWidget(zoomReset);

        modeButton = new AtlasIconButton(modeBtnX(), btnY(), MINE_U, MINE_V, this::onModePressed);
        modeButton.setTooltip(modeTooltip());
        addRenderableWidget(modeButton);

        // The lambda checks tutorial at click time, because the overlay is assigned after the
        // buttons are created.
        HelpIconButton help = new HelpIconButton(helpX(), helpY(), HELP_BTN, () -> {
            if (tutorial != null) tutorial.start();
        });
        help.setTooltip(Tooltip.create(Component.translatable("screen.zenkai.tutorial.replay")));
        addRenderableWidget(help);

        // A new overlay is created on each init. startIfFirstTime decides whether it opens by
        // itself.
        tutorial = new TutorialOverlay("skills_tree", tutorialSteps());
        tutorial.startIfFirstTime();
    }

    /** Skills shown on this board: master-taught, not part of the tree grid, minus two exceptions. */
    private static boolean listed(SkillDef d) {
        // A skill is listed only if it has a master, is not part of the separate tree grid, and is
        // not one of the two ids excluded by name.
        String id = d.id();
        return d.hasMaster()
                && !SkillTreeNodes.isTreeSkill(id)
                && !"god_ki".equals(id)
                && !"namek_giant".equals(id);
    }

    /** Changes whenever the layout would: skill count, mode, and (in mine mode) which skills are owned. */
    private int signature() {
        // The low bit records the mode and the rest the skill count. For example, 40 skills gives
        // 80 in masters mode and 81 in mine mode before ownership is folded in.
        int sig = SkillDef.all().size() * 2 + (mineMode ? 1 : 0);
        PlayerStatsAttachment st = stats();
        // In mine mode the layout depends on which skills are owned, so learning one must rebuild.
        if (mineMode && st != null) {
            // Folds one owned/unowned bit per skill with a multiply by 31, so learning or
            // forgetting any skill changes the value, barring hash collisions.
            for (SkillDef d : SkillDef.all())
                sig = sig * 31 + (st.skills().level(d.id()) > 0 ? 1 : 0);
        }
        return sig;
    }

    /**
     * Both lists are cleared and the new signature recorded before building, so render does not
     * rebuild again on the next frame.
     */
    private void build() {
        nodes.clear();
        edges.clear();
        defSignature = signature();
        if (mineMode) buildMine();
        else buildMasters();
    }

    // === Mine mode: the player at the centre, owned skills radiating outward =======

    private static boolean isWeapon(@Nullable String id) {
        // True for the main ki weapons and the shield. These are placed, toggled and framed
        // differently from other skills.
        return id != null && (SkillToggles.KI_MAIN_WEAPONS.contains(id)
                || "ki_shield".equals(id));
    }

    /** Index of the first master (in board order) that teaches the skill, or -1. */
    private static int branchOf(SkillDef d) {
        // A skill taught by several masters takes the lowest index. In mine mode that decides its
        // accent colour and the master named in its tooltip.
        for (int b = 0; b < MASTERS.length; b++) {
            if (d.masters().contains(MASTERS[b])) return b;
        }
        return -1;
    }

    /**
     * The head is always added first at the origin, even without stats. Edges in mine mode refer
     * to it by the key "head".
     */
    private void buildMine() {
        PlayerStatsAttachment st = stats();
        nodes.add(new Node("head", Kind.HEAD, -1, null, 0, 0));
        // Without stats only the head is shown.
        if (st == null) return;

        // Owned listed skills, weapons excluded (they get their own placement).
        List<SkillDef> mine = new ArrayList<>();
        for (SkillDef d : SkillDef.all())
            if (listed(d) && !isWeapon(d.id()) && st.skills().level(d.id()) > 0) mine.add(d);

        SkillDef infuse = SkillDef.get("ki_infuse");
        SkillDef fist   = SkillDef.get("ki_fist");
        // The join layout is used only when both defs exist and both skills are owned.
        boolean recipe = infuse != null && fist != null && mine.contains(infuse) && mine.contains(fist);

        // With both ki_infuse and ki_fist owned, every weapon and the shield hang off their join.
        List<SkillDef> weapons = new ArrayList<>();
        // Weapons here come from the weapon list, not from ownership, so in this layout every
        // weapon and the shield appear whether owned or not.
        if (recipe) {
            for (String id : SkillToggles.KI_MAIN_WEAPONS) { SkillDef d = SkillDef.get(id); if (d != null) weapons.add(d); }
            SkillDef shield = SkillDef.get("ki_shield");
            if (shield != null) weapons.add(shield);
            // Removed so the pair is not seated a second time in the rings.
            mine.remove(infuse); mine.remove(fist);
        }

        // Leave a 52-degree gap on each side of straight up for the weapon group.
        double secHalf = recipe ? Math.toRadians(52) : 0;
        // Screen y grows downward, so -PI/2 points straight up. The rings start 52 degrees
        // clockwise of it and cover 256 degrees, leaving a 104-degree wedge above the head free.
        // Without the recipe they start straight up and cover the whole circle.
        double from = -Math.PI / 2 + secHalf;
        double span = 2 * Math.PI - 2 * secHalf;

        if (recipe) {
            // Angle (radians) either side of straight up for ki_infuse and ki_fist.
            double d = 0.2972972972972973;
            for (int k = 0; k < 2; k++) {
                SkillDef sd = k == 0 ? infuse : fist;
                // k = 0 puts ki_infuse left of straight up and k = 1 puts ki_fist to the right, at
                // radius MINE_R1.
                double ang = -Math.PI / 2 + (k == 0 ? -d : d);
                // The "@mine" suffix keeps keys distinct from masters-mode keys ("id@master"). The
                // join edges below spell these keys out literally.
                String key = sd.id() + "@mine";
                nodes.add(new Node(key, Kind.SKILL, branchOf(sd), sd.id(),
                        (float) (Math.cos(ang) * MINE_R1), (float) (Math.sin(ang) * MINE_R1)));
                edges.add(new String[] { "head", key });
            }
            // The join sits above the pair.
            float jy = -(float) (Math.cos(Math.asin(d)) * MINE_R1) - MINE_JOIN_LIFT;
            nodes.add(new Node("join", Kind.JOIN, -1, null, 0, jy));
            edges.add(new String[] { "ki_infuse@mine", "join" });
            edges.add(new String[] { "ki_fist@mine",   "join" });

            // Radians between weapons (weapon spacing over the first weapon radius).
            double step = 0.3258427083492279;
            for (int i = 0; i < weapons.size(); i++) {
                // The weapons are centred on straight up. With 5 weapons, i - 2 runs from -2 to 2,
                // so they spread two steps either side of vertical.
                double ang = -Math.PI / 2 + (i - (weapons.size() - 1) / 2.0) * step;
                // Odd indices sit at 178 + 44 = 222 instead of 178, so neighbours with close
                // angles do not overlap.
                float rw = MINE_WEAPON_R + (i % 2 == 1 ? MINE_WEAPON_STAGGER : 0);
                SkillDef wd = weapons.get(i);
                String key = wd.id() + "@mine";
                nodes.add(new Node(key, Kind.SKILL, branchOf(wd), wd.id(),
                        (float) (Math.cos(ang) * rw), (float) (Math.sin(ang) * rw)));
                edges.add(new String[] { "join", key });
            }
        }

        // Fill rings outward until every skill has a seat; odd rings are offset by half a slot.
        int placed = 0;
        // Each ring takes at least one skill because cap is at least 1, so the loop always ends.
        // With nothing to place, no ring is made.
        for (int ring = 0; placed < mine.size(); ring++) {
            float r = MINE_R1 + ring * MINE_RING_STEP;
            // For example, with no recipe, ring 0 holds floor(2 * PI * 74 / 44) = 10 and ring 1
            // holds floor(2 * PI * 136 / 44) = 19. With the recipe's 256-degree span, ring 0 holds
            // floor(4.468 * 74 / 44) = 7.
            int cap = Math.max(1, (int) Math.floor(span * r / MINE_NODE_SPACING));
            // The last ring takes only what is left, and those seats are spread over the whole
            // span.
            int take = Math.min(cap, mine.size() - placed);
            for (int i = 0; i < take; i++) {
                // On even rings, seat i is at (i + 0.5) / take of the span: with take 4 that is
                // 0.125, 0.375, 0.625 and 0.875. On odd rings the half-slot shift is divided by
                // take + 0.5, giving 0.222, 0.444, 0.667 and 0.889, so the last seat stays inside
                // the span.
                double ang = from + span * (i + 0.5 + (ring % 2 == 1 ? 0.5 : 0)) / (take + (ring % 2 == 1 ? 0.5 : 0));
                SkillDef d = mine.get(placed + i);
                String key = d.id() + "@mine";
                nodes.add(new Node(key, Kind.SKILL, branchOf(d), d.id(),
                        (float) (Math.cos(ang) * r), (float) (Math.sin(ang) * r)));
                edges.add(new String[] { "head", key });
            }
            placed += take;
        }
    }

    /** One master node per branch with its skills fanned around it. */
    private void buildMasters() {
        // Each master node is added directly before its own fan. collectEdges in masters mode
        // depends on that order to pair each node with its master.
        for (int b = 0; b < MASTERS.length; b++) {
            float cx = CENTERS[b][0], cy = CENTERS[b][1];
            nodes.add(new Node("m:" + MASTERS[b], Kind.MASTER, b, null, cx, cy));

            // A skill taught by several masters appears in each of their fans, and the "id@master"
            // key keeps each copy unique.
            List<SkillDef> mine = new ArrayList<>();
            for (SkillDef d : SkillDef.all())
                if (listed(d) && d.masters().contains(MASTERS[b])) mine.add(d);
            // Skills taught by fewer masters come first.
            mine.sort(Comparator.comparingInt(a -> a.masters().size()));

            // Toribot's fan also holds the gate to the transformations tab, in the middle.
            boolean hasGate = "toribot".equals(MASTERS[b]);
            int n = mine.size() + (hasGate ? 1 : 0);
            // The gate takes the middle slot: 5 skills give n = 6 with the gate at index 2. A fan
            // with no skills holds only the gate.
            int gateAt = hasGate ? mine.size() / 2 : -1;

            int k = 0;
            for (int i = 0; i < n; i++) {
                // The n == 1 case avoids dividing by zero and puts the single node straight along
                // OUTWARD. For branch 0 with n = 6 the angles run -190, -150, ... 10 degrees, 40
                // apart.
                float ang = n == 1 ? OUTWARD[b] : OUTWARD[b] - RING_ARC / 2 + RING_ARC * i / (n - 1);
                float x = cx + (float) Math.cos(Math.toRadians(ang)) * RING_R;
                float y = cy + (float) Math.sin(Math.toRadians(ang)) * RING_R;
                if (i == gateAt) {
                    nodes.add(new Node("gate", Kind.GATE, b, null, x, y));
                    continue;
                }
                // k moves only on skill slots, so the gate slot does not use up a skill.
                String id = mine.get(k++).id();
                nodes.add(new Node(id + "@" + MASTERS[b], Kind.SKILL, b, id, x, y));
            }
        }
    }

    // === Resolved view of one node against live player state =======================

    private record View(boolean silhouette, int level, int max, int cost, int mindDelta,
                        boolean canLevel, boolean needTp, boolean needMind, boolean canForget) {
        boolean owned() { return level > 0; }
        boolean maxed() { return max > 0 && level >= max; }
        /**
         * Affordable means a level can be bought now, with enough TP and enough free mind.
         */
        boolean affordable() { return canLevel && !needTp && !needMind; }
    }

    /**
     * Prefers the attachment on the live player and falls back to att when there is no player.
     */
    private PlayerStatsAttachment stats() {
        return mc.player == null ? att
                : mc.player.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
    }

    /**
     * A node without a skill def (master, gate, head, join) or missing stats gives an all-false
     * silhouette view.
     */
    private View view(Node n) {
        PlayerStatsAttachment st = stats();
        SkillDef def = n.skillId() == null ? null : SkillDef.get(n.skillId());
        if (st == null || def == null || mc.player == null)
            return new View(true, 0, 0, 0, 0, false, false, false, false);
        int level = st.skills().level(def.id());
        // Mine mode shows only owned skills, so nothing is hidden there.
        boolean silhouette = !mineMode && level <= 0 && !st.hasMetMaster(MASTERS[n.branch()]);
        int max = FormDrivenSkills.maxLevel(def, mc.player);
        // A skill with a master can be raised here only once it is at level 1 or above, so its
        // first level does not come from this screen.
        boolean canLevel = def.purchasable() && (level >= 1 || !def.hasMaster()) && level < max;
        int cost = canLevel ? FormDrivenSkills.tpCostForLevel(def, mc.player, level + 1) : 0;
        // Only the added mind requirement counts, not the total for the next level.
        int mindDelta = canLevel
                ? def.mindReqFor(level + 1) - def.mindReqFor(level) : 0;
        // needTp and needMind can be true only when canLevel is true, so a maxed skill never shows
        // as short of funds.
        return new View(silhouette, level, max, cost, mindDelta,
                canLevel, canLevel && st.getTP() < cost, canLevel && st.mindFree() < mindDelta,
                // A level can only be given back if some part of it was bought.
                def.purchasable() && level > 0
                        && st.skills().boughtLevels(def.id()) > 0);
    }

    /**
     * Linear scan. Returns null for a null key or when no node has that key.
     */
    private Node byKey(@Nullable String key) {
        if (key == null) return null;
        for (Node n : nodes) if (n.key().equals(key)) return n;
        return null;
    }

    // === Header ====================================================================

    private int modeBtnX() { return zoomBtnX() - 24 - 2; }
    private int helpX()    { return modeBtnX() - HELP_BTN - 6; }
    private int helpY()    { return btnY(); }

    /** The header buttons and the TP/mind plates own the input in their area. */
    private boolean overHud(double x, double y) {
        // The help button's band, with 2 px of slack vertically, captures everything from its left
        // edge rightward.
        if (y >= helpY() - 2 && y < helpY() + HELP_BTN + 2 && x >= helpX() - 3) return true;
        // Outside the header strip, rows vpTop + 2 up to vpTop + 30, nothing else is HUD.
        if (y < vpTop() + 2 || y >= vpTop() + 6 + 24) return false;
        if (x >= modeBtnX() - 3) return true;
        // Left side of the strip: the TP and mind plates with their gaps, matching the layout in
        // drawHeader.
        return x < vpLeft() + 6 + plateWidth(tpText()) + 4 + plateWidth(mindText());
    }

    // === Pan ========================================================================

    @Override
    protected void clampPan() {
        // With no nodes the bounds stay inverted (lo > hi) and the pan is left untouched.
        float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
        float top = Float.MAX_VALUE, bot = -Float.MAX_VALUE;
        for (Node n : nodes) {
            lo = Math.min(lo, n.x()); hi = Math.max(hi, n.x());
            top = Math.min(top, n.y()); bot = Math.max(bot, n.y());
        }
        if (lo > hi) return;
        // The viewport centre may move at most PAN_MARGIN world pixels beyond the outermost node
        // on each axis.
        panX = Math.max(lo - PAN_MARGIN, Math.min(hi + PAN_MARGIN, panX));
        panY = Math.max(top - PAN_MARGIN, Math.min(bot + PAN_MARGIN, panY));
    }

    /** Sets the camera goal; the camera moves toward it each frame. */
    private void focusCamera(float wx, float wy) {
        // Replaces any glide already in progress.
        camGoal = new float[] { wx, wy };
    }

    private void centerOnBranch(int b) {
        // Jumps at once instead of gliding. For branch 0, (0, -170) moved 38 px toward -90 degrees
        // gives a pan of (0, -208).
        panX = CENTERS[b][0] + (float) Math.cos(Math.toRadians(OUTWARD[b])) * CENTER_SHIFT;
        panY = CENTERS[b][1] + (float) Math.sin(Math.toRadians(OUTWARD[b])) * CENTER_SHIFT;
        clampPan();
    }

    private Tooltip modeTooltip() {
        return Tooltip.create(Component.translatable(mineMode
                ? "screen.zenkai.skills_tree.mode_masters" : "screen.zenkai.skills_tree.mode_mine"));
    }

    /**
     * The order matters: nodes are rebuilt before the pan is set and clamped, because clampPan
     * measures the new layout.
     */
    private void onModePressed() {
        mineMode = !mineMode;
        // Armed confirms and the glide refer to the old layout's keys and positions, so they are
        // dropped.
        confirming = null;
        forgetArmed = null;
        camGoal = null;
        centerCycle = -1;
        build();
        // Mine mode centres on the head, and masters mode on the first branch.
        if (mineMode) { panX = 0; panY = 0; }
        else centerOnBranch(0);
        resetSky(Sky.NEUTRAL);
        clampPan();
        if (modeButton != null) modeButton.setTooltip(modeTooltip());
    }

    // === Sky =======================================================================

    private static void resetSky(Sky s) {
        // Leaves a single opaque layer and restarts the fade clock, so the next frame's step is
        // near zero.
        layerSky.clear();
        layerAlpha.clear();
        layerSky.add(s);
        layerAlpha.add(1f);
        layerClock = Util.getMillis();
    }

    /** Pushes a new sky layer that fades in on top, unless it is already the top one. */
    private static void setSky(Sky s) {
        // A repeated request for the top sky does nothing. That lets render call this every frame
        // while the hover dwells.
        if (layerSky.get(layerSky.size() - 1) == s) return;
        if (layerSky.size() >= MAX_LAYERS) {
            layerSky.remove(0);
            layerAlpha.remove(0);
            // The layer that moves to index 0 may still be mid-fade, and index 0 is always drawn
            // fully opaque.
            layerAlpha.set(0, 1f);   // the new bottom layer must be opaque
        }
        layerSky.add(s);
        // A new layer starts transparent and fades in over FADE_MS.
        layerAlpha.add(0f);
    }

    private static void advanceSky() {
        long now = Util.getMillis();
        // Negative gaps count as 0 and long ones as 100 ms. A 16 ms frame adds 0.005, and a 2 s
        // stall adds only 0.03125.
        float dt = Math.min(100, Math.max(0, now - layerClock)) / (float) FADE_MS;   // cap long frames
        layerClock = now;
        // Index 0 is skipped because it is always opaque.
        for (int i = 1; i < layerAlpha.size(); i++)
            layerAlpha.set(i, Math.min(1f, layerAlpha.get(i) + dt));
        // Drop everything below the topmost fully opaque layer.
        for (int i = layerAlpha.size() - 1; i > 0; i--) {
            if (layerAlpha.get(i) >= 1f) {
                for (int k = 0; k < i; k++) {
                    layerSky.remove(0);
                    layerAlpha.remove(0);
                }
                break;
            }
        }
    }

    private void drawBackground(GuiGraphics g, int x1, int y1, int x2, int y2) {
        // The fade advances in the draw call, so it moves only while the canvas is drawn.
        advanceSky();
        // Smoothstep easing for the fading layers.
        for (int i = 0; i < layerSky.size(); i++) {
            float a = layerAlpha.get(i);
            // a = 0.5 stays 0.5 and a = 0.25 becomes 0.15625, so a layer's fade starts and ends
            // slowly.
            float eased = i == 0 ? 1f : a * a * (3f - 2f * a);
            quad(g, layerSky.get(i).tex, x1, y1, x2 - x1, y2 - y1, eased);
        }

        // The far clouds scroll at a quarter of the zoomed pan and the mid clouds at half, so they
        // seem to lie at different depths.
        clouds(g, CLOUDS_FAR, 0.25f, x1, y1, x2, y2);
        clouds(g, CLOUDS_MID, 0.5f, x1, y1, x2, y2);
        // The sea strip along the bottom edge, scaled to the canvas width.
        int seaH = Math.round((x2 - x1) * SEA_TEX_H / (float) SKY_TEX_W);
        quad(g, SEA, x1, y2 - seaH, x2 - x1, seaH, 1f);
    }

    /** Tiles a cloud layer over the canvas, scrolled by {@code parallax} of the zoomed pan. */
    private void clouds(GuiGraphics g, ResourceLocation tex, float parallax, int x1, int y1, int x2, int y2) {
        // Scroll offset in screen pixels. It grows with zoom because the pan is in world units.
        int sx = Math.round(panX * zoom() * parallax);
        int sy = Math.round(panY * zoom() * parallax);
        // floorMod keeps the offset in 0..255 even for a negative scroll, and starting one tile
        // early covers the left edge. With sx = 300, floorMod(-300, 256) = 212, so tiling starts
        // at x1 - 44.
        int startX = x1 + Math.floorMod(-sx, CLOUD_TILE) - CLOUD_TILE;
        int startY = y1 + Math.floorMod(-sy, CLOUD_TILE) - CLOUD_TILE;
        for (int x = startX; x < x2; x += CLOUD_TILE)
            for (int y = startY; y < y2; y += CLOUD_TILE)
                quad(g, tex, x, y, CLOUD_TILE, CLOUD_TILE, 1f);
    }

    /** A single textured quad with the whole texture stretched over it, at the given alpha. */
    private static void quad(GuiGraphics g, ResourceLocation tex, int x, int y, int w, int h, float alpha) {
        // Layers this faint are skipped, which saves a draw call per fully faded layer.
        if (alpha <= 0.003f) return;
        // Batched GuiGraphics drawing is flushed first, so whatever was queued lands beneath this
        // quad.
        g.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, tex);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Uses the current pose matrix, so the quad follows any translate or scale already
        // applied.
        Matrix4f m = g.pose().last().pose();
        BufferBuilder bb = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // Corners run bottom-left, bottom-right, top-right, top-left, with UVs from 0 to 1, so the
        // whole texture is stretched over the rectangle.
        bb.addVertex(m, x,     y + h, 0).setUv(0, 1).setColor(1f, 1f, 1f, alpha);
        bb.addVertex(m, x + w, y + h, 0).setUv(1, 1).setColor(1f, 1f, 1f, alpha);
        bb.addVertex(m, x + w, y,     0).setUv(1, 0).setColor(1f, 1f, 1f, alpha);
        bb.addVertex(m, x,     y,     0).setUv(0, 0).setColor(1f, 1f, 1f, alpha);
        BufferUploader.drawWithShader(bb.buildOrThrow());
    }

    // === Input =====================================================================

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // An active tutorial takes every click first, then the widgets get their turn through
        // super.
        if (tutorial != null && tutorial.mouseClicked()) return true;
        if (super.mouseClicked(mx, my, button)) return true;
        // Right-click arms / confirms forgetting a skill.
        if (button == 1 && inViewport(mx, my) && !overHud(mx, my)) {
            // The right click is consumed inside the viewport even over empty space; that disarms
            // a pending forget.
            onNodeRightClicked(nodeAt(mx, my));
            return true;
        }
        // Only a left press inside the viewport and away from the HUD starts a canvas press.
        if (button != 0 || !inViewport(mx, my) || overHud(mx, my)) return false;
        // Clears the drag state and remembers where the press began. These fields belong to the
        // base canvas.
        pressedInViewport = true;
        dragging = false;
        pressX = mx;
        pressY = my;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Horizontal-only scrolls and scrolls outside the viewport go to the default handling.
        if (sy == 0 || !inViewport(mx, my)) return super.mouseScrolled(mx, my, sx, sy);
        camGoal = null;   // manual zoom cancels any camera glide
        // The world point under the cursor is taken before the zoom changes, so it can be pinned
        // afterward.
        float wx = toWorldX(mx);
        float wy = toWorldY(my);
        int before = zoomIdx;
        // Each notch moves the index by one, clamped to the ends of ZOOMS.
        zoomIdx = Math.max(0, Math.min(ZOOMS.length - 1, zoomIdx + (sy > 0 ? 1 : -1)));
        if (zoomIdx != before) {
            // Keep the world point under the cursor fixed.
            panX = wx - (float) ((mx - vpCx()) / zoom());
            panY = wy - (float) ((my - vpCy()) / zoom());
            clampPan();
        }
        return true;
    }

    @Nullable
    private Node nodeAt(double mx, double my) {
        // Nothing is hit outside the viewport or under the header controls.
        if (!inViewport(mx, my) || overHud(mx, my)) return null;
        float wx = toWorldX(mx);
        float wy = toWorldY(my);
        // Each node answers within 12 world pixels of its centre on both axes. If boxes overlap,
        // the earlier node in the list wins.
        float half = NODE / 2f;
        for (Node n : nodes) {
            if (n.kind() == Kind.JOIN) continue;   // the join is never hovered or clicked
            if (Math.abs(wx - n.x()) <= half && Math.abs(wy - n.y()) <= half) return n;
        }
        return null;
    }

    /** LMB: open the gate, toggle an owned weapon in mine mode, or arm / confirm a buy. */
    private void onNodeClicked(@Nullable Node n) {
        // Any left click cancels a pending forget.
        forgetArmed = null;
        if (n == null) { confirming = null; return; }
        // The gate opens the transformations tab at once, with no confirm.
        if (n.kind() == Kind.GATE) {
            mc.setScreen(ZenkaiMenuScreen.createScreen(ZenkaiTab.TRANSFORMATIONS));
            return;
        }
        // Clicking a master, the head or the join only disarms a buy.
        if (n.kind() != Kind.SKILL) { confirming = null; return; }
        View v = view(n);
        // In mine mode an owned weapon (or Kaioken, or Quick Step, which a dash becomes while it is on) is a toggle.
        if (mineMode && (isWeapon(n.skillId()) || FormUpkeep.KAIOKEN.equals(n.skillId()) || "quick_step".equals(n.skillId())) && v.owned()) {
            confirming = null;
            // A toggle needs no confirm and sends only the skill id; the server flips its state.
            PacketDistributor.sendToServer(new SkillTogglePacket(n.skillId()));
            return;
        }
        long now = Util.getMillis();
        // A second press on the same armed, still affordable node sends the buy.
        if (v.affordable() && n.key().equals(confirming)) {
            // Returning here keeps the arm, so a later press can still confirm.
            if (now - armedAt < CONFIRM_MIN_MS) return;
            confirming = null;
            PacketDistributor.sendToServer(new SkillBuyPacket(n.skillId()));
        } else {
            // Otherwise this press arms the node if it is affordable, or clears the arm if it is
            // not.
            confirming = v.affordable() ? n.key() : null;
            armedAt = now;
        }
    }

    /** RMB: arm, then confirm, forgetting a skill. */
    private void onNodeRightClicked(@Nullable Node n) {
        // Any right click cancels a pending buy.
        confirming = null;
        // Nodes that cannot be forgotten, and empty space, clear the forget arm.
        if (n == null || n.kind() != Kind.SKILL || !view(n).canForget()) {
            forgetArmed = null;
            return;
        }
        long now = Util.getMillis();
        // Same two-press pattern as buying: a second press on the armed node after CONFIRM_MIN_MS
        // sends the forget request.
        if (n.key().equals(forgetArmed)) {
            if (now - armedAt < CONFIRM_MIN_MS) return;
            forgetArmed = null;
            PacketDistributor.sendToServer(new ForgetSkillPacket(n.skillId()));
        } else {
            forgetArmed = n.key();
            armedAt = now;
        }
    }

    // === Render ====================================================================

    @Override
    public void renderBackground(@NotNull GuiGraphics g, int mx, int my, float pt) {
        // The canvas is drawn as part of the background, so widgets drawn in render sit on top of
        // it.
        super.renderBackground(g, mx, my, pt);
        drawCanvas(g, devMouse != null ? devMouse[0] : mx, devMouse != null ? devMouse[1] : my);
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mx, int my, float pt) {
        // A fixed devMouse replaces the real cursor for hover and tooltips, matching
        // renderBackground.
        if (devMouse != null) { mx = devMouse[0]; my = devMouse[1]; }
        // Checked every frame, so owning a new skill in mine mode, or a change in the skill count,
        // rebuilds the layout without reopening the screen.
        if (att != null && att.isRaceChosen() && defSignature != signature()) build();

        // The glide steps before the clamp, so a glide target outside the bounds stops at the
        // edge.
        stepCamera();
        clampPan();

        // Hover is suppressed while dragging, so tooltips and sky changes do not flicker during a
        // pan.
        Node hover = dragging ? null : nodeAt(mx, my);
        hoverKey = hover == null ? null : hover.key();

        // In masters mode the sky follows the hovered branch after a short dwell.
        if (hover != null && !mineMode) {
            Sky hs = Sky.ofBranch(hover.branch());
            long now = Util.getMillis();
            // Moving onto another branch restarts the dwell timer. Once the dwell has passed,
            // setSky is called every frame but pushes only once.
            if (hs != hoverSky) {
                hoverSky = hs;
                hoverSince = now;
            } else if (now - hoverSince >= HOVER_THEME_MS) {
                setSky(hs);
            }
        } else {
            // Leaving all nodes resets the dwell, but the sky keeps whatever it last switched to.
            hoverSky = null;
        }

        // Disarm confirms whose node no longer qualifies.
        Node armed = byKey(confirming);
        // An armed buy is dropped once it stops being affordable, for example after a level was
        // bought or TP was spent elsewhere.
        if (armed != null && !view(armed).affordable()) confirming = null;
        Node forgetting = byKey(forgetArmed);
        if (forgetting != null && !view(forgetting).canForget()) forgetArmed = null;

        // super draws the background (and so the canvas) and the widgets before the title and
        // tooltip go on top.
        super.render(g, mx, my, pt);

        ScreenTitle.drawAbovePanel(g, font, title, panelLeft + BG_W / 2, panelTop);

        if (att == null || !att.isRaceChosen()) {
            PanelText.centeredOnPanel(g, font, Component.translatable("screen.zenkai.skill_tree.empty"),
                    panelLeft + BG_W / 2, panelTop + BG_H / 2 - 4, 0xff8a755e);
            return;
        }
        // While the tutorial is active it draws its own overlay, and no node tooltip is shown.
        if (tutorial != null && tutorial.active()) {
            tutorial.render(g, font, width, height);
            return;
        }
        if (hover != null && !isOverWidget(mx, my)) drawTooltip(g, hover, mx, my);
    }

    /** Starts the tutorial regardless of first-time gating. */
    public void devStartTutorial() { if (tutorial != null) tutorial.start(); }

    /**
     * Centres on a branch and returns the screen position of the given node (the first node
     * when {@code key} is null), or null if there is no such node.
     */
    public int @Nullable [] devFocus(int branch, @Nullable String key) {
        // Centres at once rather than gliding, so the returned coordinates already match the new
        // pan.
        centerOnBranch(branch);
        Node n = key == null ? nodes.get(0) : byKey(key);
        return n == null ? null : new int[] {Math.round(toScreenX(n.x())), Math.round(toScreenY(n.y()))};
    }

    /** Background, edges and nodes in world space, then labels and header on top. */
    private void drawCanvas(GuiGraphics g, int mx, int my) {
        // Nodes are empty when no race is chosen, and then even the sky is skipped.
        if (nodes.isEmpty()) return;

        int x1 = vpLeft(), y1 = vpTop(), x2 = vpRight(), y2 = vpBottom();
        // The scissor keeps the sky, edges and nodes inside the viewport. It is disabled only
        // after the labels and header, which are clipped too.
        g.enableScissor(x1, y1, x2, y2);
        if (!devSkipBg) drawBackground(g, x1, y1, x2, y2);

        PoseStack pose = g.pose();
        pose.pushPose();
        // After this translate and scale, world (0, 0) sits at originX/originY and one world pixel
        // spans zoom screen pixels.
        pose.translate(originX(), originY(), 0);
        pose.scale(zoom(), zoom(), 1f);

        if (!devSkipEdges) drawEdges(g);

        // drawNode queues each label here. They are drawn after popPose at screen positions, so
        // text keeps its own size instead of scaling with the world.
        labels.clear();
        for (Node n : nodes) drawNode(g, n, n.key().equals(hoverKey));

        // The pose is popped before labels and header so they are placed in plain screen
        // coordinates.
        pose.popPose();
        drawLabels(g);
        drawHeader(g);
        g.disableScissor();
    }

    /** Everything the edge layer depends on - change any of it and the bitmap is redrawn. */
    private record EdgeSpec(int ax, int ay, int bx, int by, boolean lit, int accent) {}

    /**
     * The list the current bitmap was drawn from. It starts empty, so the first non-empty list
     * triggers a rebuild.
     */
    private List<EdgeSpec> edgeCache = List.of();

    /** Mine mode: the stored edges. Masters mode: each master to every node of its fan. */
    private List<EdgeSpec> collectEdges() {
        List<EdgeSpec> out = new ArrayList<>();
        if (mineMode) {
            // Edges into the join are lit as soon as any weapon is owned.
            boolean anyWeapon = false;
            // A weapon counts only when it is a SKILL node whose view reports it owned.
            for (Node n : nodes)
                if (n.kind() == Kind.SKILL && isWeapon(n.skillId()) && view(n).owned()) { anyWeapon = true; break; }
            for (String[] e : edges) {
                Node a = byKey(e[0]), b = byKey(e[1]);
                // Edges whose key is missing from the current nodes are skipped.
                if (a == null || b == null) continue;
                // An edge into the join is lit by any owned weapon; every other edge by the
                // ownership of its child.
                boolean lit = b.kind() == Kind.JOIN ? anyWeapon
                        : b.kind() == Kind.SKILL && view(b).owned();
                // Endpoints are rounded to whole world pixels. That keeps equality stable and lets
                // Bresenham work in integers.
                out.add(new EdgeSpec(Math.round(a.x()), Math.round(a.y()),
                        Math.round(b.x()), Math.round(b.y()), lit, Sky.NEUTRAL.accent));
            }
        } else {
            Node master = null;
            for (Node n : nodes) {
                if (n.kind() == Kind.MASTER) { master = n; continue; }
                if (master == null) continue;
                boolean lit = n.kind() == Kind.SKILL && view(n).owned();
                out.add(new EdgeSpec(Math.round(master.x()), Math.round(master.y()),
                        Math.round(n.x()), Math.round(n.y()), lit, Sky.ofBranch(n.branch()).accent));
            }
        }
        return out;
    }

    /** All edges are rasterised into one bitmap, rebuilt only when the edge list changes, and drawn with one blit. */
    private void drawEdges(GuiGraphics g) {
        List<EdgeSpec> list = collectEdges();
        // Rebuilt when nothing is cached yet or when the specs differ, for example after an
        // ownership change or a mode switch.
        if ((edgeTex == null && !list.isEmpty()) || !list.equals(edgeCache)) rebuildEdgeTexture(list);
        // Blitted in world space inside the zoomed pose, so the bitmap scales with the canvas.
        if (edgeTex != null && edgeId != null)
            g.blit(edgeId, edgeOx, edgeOy, 0, 0, edgeW, edgeH, edgeW, edgeH);
    }

    private void rebuildEdgeTexture(List<EdgeSpec> list) {
        // The list is cached before the early return, so an empty list is remembered and does not
        // trigger a rebuild every frame.
        edgeCache = list;
        releaseEdgeTexture();
        if (list.isEmpty()) return;

        // The bitmap covers only the bounding box of all endpoints, not the whole world.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (EdgeSpec e : list) {
            minX = Math.min(minX, Math.min(e.ax(), e.bx()));
            maxX = Math.max(maxX, Math.max(e.ax(), e.bx()));
            minY = Math.min(minY, Math.min(e.ay(), e.by()));
            maxY = Math.max(maxY, Math.max(e.ay(), e.by()));
        }
        // A margin of 3 px so the thick strokes never clip.
        edgeOx = minX - 3;
        edgeOy = minY - 3;
        edgeW = maxX - minX + 6;
        edgeH = maxY - minY + 6;

        NativeImage img = new NativeImage(edgeW, edgeH, true);

        for (EdgeSpec e : list) rasterEdge(img, e);

        // identityHashCode gives each screen instance its own id, so two instances do not replace
        // each other's registered texture.
        edgeId = ResourceLocation.fromNamespaceAndPath("zenkai",
                "dynamic/skills_edges_" + System.identityHashCode(this));
        edgeTex = new DynamicTexture(img);
        // Blur is off, so the pixel strokes stay hard-edged when the zoom enlarges them.
        edgeTex.setFilter(false, false);
        mc.getTextureManager().register(edgeId, edgeTex);
    }

    /**
     * Releases the registered texture and clears the reference, so the next drawEdges with a
     * non-empty list registers a fresh one.
     */
    private void releaseEdgeTexture() {
        if (edgeTex != null && edgeId != null) mc.getTextureManager().release(edgeId);
        edgeTex = null;
    }

    @Override
    public void removed() {
        // The dynamic texture is released when the screen closes, so it does not stay registered
        // after the screen is gone.
        releaseEdgeTexture();
        super.removed();
    }

    /** Bresenham line, then drawn in layers of decreasing thickness. */
    private void rasterEdge(NativeImage img, EdgeSpec e) {
        // Endpoints are moved into bitmap coordinates by subtracting the bitmap's world origin.
        int x0 = e.ax() - edgeOx, y0 = e.ay() - edgeOy, x1 = e.bx() - edgeOx, y1 = e.by() - edgeOy;
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        // A Bresenham line visits exactly max(dx, dy) + 1 pixels, which sizes both arrays.
        int[] px = new int[Math.max(dx, dy) + 1], py = new int[px.length];
        int n = 0;
        int err = dx - dy;
        int x = x0, y = y0;
        // Steps until the end point is reached. err tracks how far the ideal line is from the
        // current pixel.
        for (;;) {
            px[n] = x; py[n] = y; n++;
            if (x == x1 && y == y1) break;
            // One or both axes advance per step, depending on the doubled error, so diagonal steps
            // are handled too.
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x += sx; }
            if (e2 < dx) { err += dx; y += sy; }
        }

        // Layers back to front: dark outline, stroke, and (lit edges only) an accent core.
        // Colours are ARGB; NativeImage wants ABGR.
        int[] cols = {
            e.lit() ? 0xff05080f : 0xff0a0e18,
            e.lit() ? 0xff000000 | darken(e.accent(), 0.62f) : 0xff283048,
            0xff000000 | e.accent(),
        };
        // Layer 0 stamps a 4x4 block (offsets -2..1), layer 1 a 2x2 block (-1..0), and layer 2 a
        // single pixel. Each layer overwrites the centre of the one before.
        int[] lo = { -2, -1, 0 }, hi = { 1, 0, 0 };
        // Unlit edges get only the outline and the stroke; the accent core is for lit edges.
        for (int layer = 0; layer < (e.lit() ? 3 : 2); layer++) {
            int c = cols[layer];
            // Swaps the red and blue bytes and keeps alpha and green: 0xff112233 becomes
            // 0xff332211.
            int abgr = (c & ~0x00ff00ff) | ((c >> 16) & 0xff) | ((c & 0xff) << 16);
            for (int i = 0; i < n; i++)
                for (int ox = lo[layer]; ox <= hi[layer]; ox++)
                    for (int oy = lo[layer]; oy <= hi[layer]; oy++) {
                        int tx = px[i] + ox, ty = py[i] + oy;
                        // Offsets near the bitmap edge are clipped. The 3 px margin normally keeps
                        // every stamp inside.
                        if (tx >= 0 && ty >= 0 && tx < edgeW && ty < edgeH) img.setPixelRGBA(tx, ty, abgr);
                    }
        }
    }

    private void drawNode(GuiGraphics g, Node n, boolean hovered) {
        int x = Math.round(n.x() - NODE / 2f);
        int y = Math.round(n.y() - NODE / 2f);
        Sky sky = Sky.ofBranch(n.branch());
        // With reduced effects set, rings keep their colour but do not pulse.
        boolean fx = !ClientConfig.skillTreeReducedFx();
        PlayerStatsAttachment st = stats();
        // Without stats no node is drawn at all.
        if (st == null) return;

        // JOIN: a small diamond, in the accent colour once any weapon is owned.
        if (n.kind() == Kind.JOIN) {
            // The join's branch is -1, so its colour is the neutral accent once any weapon is
            // owned.
            int cx = Math.round(n.x()), cy = Math.round(n.y());
            boolean on = false;
            for (Node o : nodes) if (o.kind() == Kind.SKILL && isWeapon(o.skillId())
                    && view(o).owned()) { on = true; break; }
            int c = on ? 0xff000000 | sky.accent : EDGE_OFF;
            for (int r = 0; r <= 5; r++) {
                // Each row r draws two spans, above and below the centre, of half-width 5 - r. Row
                // 5 is a single black tip pixel, row 4 a shadow, and rows 0..3 the fill.
                g.fill(cx - (5 - r), cy - r, cx + (5 - r) + 1, cy - r + 1, r == 5 ? 0xff000000 : r == 4 ? 0x70000000 : c);
                g.fill(cx - (5 - r), cy + r, cx + (5 - r) + 1, cy + r + 1, r == 5 ? 0xff000000 : r == 4 ? 0x70000000 : c);
            }
            return;
        }

        // HEAD: the player's face in a framed square.
        if (n.kind() == Kind.HEAD) {
            // The face is 32 px, larger than NODE, but the hit box in nodeAt is still NODE-sized.
            int head = 32;
            int hx = Math.round(n.x() - head / 2f), hy = Math.round(n.y() - head / 2f);
            int drop = 0xff000000 | darken(sky.accent, 0.60f);
            g.fill(hx - 2, hy - 2, hx + head + 2, hy + head + 2, drop);
            g.fill(hx - 1, hy - 1, hx + head + 1, hy + head + 1, 0xff101828);
            if (mc.player != null) PlayerFaceRenderer.draw(g, mc.player.getSkin(), hx, hy, head);
            return;
        }

        // MASTER: portrait once met, a "?" before that.
        if (n.kind() == Kind.MASTER) {
            // Before the master is met, the portrait becomes a dark square with a large "?" label,
            // and the name becomes the unknown text.
            boolean known = st.hasMetMaster(MASTERS[n.branch()]);
            frame(g, x, y, true, known ? 1f : 0.7f);
            if (known) {
                int inset = 4;
                g.fill(x + inset, y + inset, x + NODE - inset, y + NODE - inset, PORTRAIT_RIM[n.branch()]);
                g.fill(x + inset + 1, y + inset + 1, x + NODE - inset - 1, y + NODE - inset - 1, PORTRAIT_BG[n.branch()]);
                // The portrait sheet holds one 32 px cell per branch, picked by branch * 32.
                SkillTreeArt.blit(g, SkillTreeArt.MASTER_PORTRAITS, x + inset, y + inset, n.branch() * 32, 0, 32, 32,
                        SkillTreeArt.MASTER_PORTRAITS_W, SkillTreeArt.MASTER_PORTRAITS_H);
            } else {
                g.fill(x + 4, y + 4, x + NODE - 4, y + NODE - 4, 0xff1a2236);
                // Scale 2 makes drawLabels draw this centred on the node and keep it visible when
                // zoomed out.
                labels.add(new Label(n.x(), n.y(), Component.literal("?"), 0xffffffff, true, 2f));
            }
            if (hovered) g.fill(x + 4, y + 4, x + NODE - 4, y + NODE - 4, 0x30ffffff);
            // The name tag sits 3 px below the node, in the branch accent, and is marked owned
            // only once the master is met.
            labels.add(new Label(n.x(), y + NODE + 3,
                    known ? Component.translatable("master.zenkai." + MASTERS[n.branch()])
                            : Component.translatable("screen.zenkai.skills_tree.unknown"),
                    sky.accent, known, 1f));
            return;
        }

        // GATE: the transformations tab icon; clicking it opens that tab.
        if (n.kind() == Kind.GATE) {
            g.blit(ICON_ATLAS, x + 2, y + 2, GATE_U, GATE_V, 20, 20, 256, 256);
            // The gate has no hit feedback other than this ring when hovered.
            if (hovered) ring(g, x, y, NODE, fx ? pulse(sky.accent, 900) : sky.accent);
            labels.add(new Label(n.x(), y + NODE + 3, Component.translatable("screen.zenkai.tab.transformations"),
                    sky.accent, true, 1f));
            return;
        }

        View v = view(n);
        SkillDef def = SkillDef.get(n.skillId());
        if (def == null) return;

        int labelY = y + NODE + 5;

        // Owned skills glow in their branch colour.
        if (v.owned()) softGlow(g, x, y, sky.accent, 80);

        // Only one ring is drawn, in priority order: gold for an armed buy, red for an armed
        // forget, green for affordable.
        if (n.key().equals(confirming)) {
            ring(g, x - 2, y - 2, NODE + 4, pulse(0xffffc94a, 500));
        } else if (n.key().equals(forgetArmed)) {
            ring(g, x - 2, y - 2, NODE + 4, pulse(0xffff5555, 500));
        } else if (v.affordable()) {
            ring(g, x - 2, y - 2, NODE + 4, fx ? pulse(0xff7cfc7c, 1200) : 0xff7cfc7c);
        }

        // In mine mode an owned weapon that is toggled off is drawn dimmed.
        boolean weaponOff = mineMode && isWeapon(def.id()) && v.owned() && mc.player != null
                && !SkillToggles.isOn(mc.player, def.id());
        boolean weaponOn = mineMode && isWeapon(def.id()) && v.owned() && !weaponOff;
        // A weapon that is on gets its own slower green pulse, drawn over any earlier ring.
        if (weaponOn) ring(g, x - 2, y - 2, NODE + 4, fx ? pulse(0xff7cfc7c, 1400) : 0xff7cfc7c);

        // Maxed skills get the ornate frame, except weapons.
        frame(g, x, y, v.maxed() && !isWeapon(def.id()), v.owned() ? (weaponOff ? 0.5f : 1f) : 0.55f);
        // Icon brightness ranges from 0.2 for hidden skills up to 1 for owned ones.
        float ib = v.silhouette() ? 0.2f : weaponOff ? 0.35f : (v.owned() ? 1f : 0.6f);
        // Hidden skills never show their real icon, so their identity is not revealed before the
        // master is met.
        int skillIcon = v.silhouette() ? -1 : SkillTreeArt.skillIconIndex(def.id());
        if (skillIcon >= 0) SkillTreeArt.skillIcon(g, skillIcon, x + 4.0f, y + 4.0f, ib);
        // No icon of its own: a placeholder tinted with the branch colour.
        else tintedIcon(g, x, y, v.silhouette() ? 0xff303850 : sky.accent, ib);

        if (hovered) g.fill(x + 4, y + 4, x + NODE - 4, y + NODE - 4, 0x30ffffff);

        // Hidden skills show a lock; multi-level skills show their level ring.
        if (v.silhouette()) {
            // The lock sits in the bottom-right corner of the node.
            SkillTreeArt.blit(g, SkillTreeArt.HUD, x + NODE - 8, y + NODE - 9, SkillTreeArt.LOCK_U, SkillTreeArt.LOCK_V, SkillTreeArt.LOCK_W, SkillTreeArt.LOCK_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        } else if (v.max() > 1) {
            // Single-level skills get no ring. The ring turns gold when every level is filled.
            levelRing(g, x, y, v.max(), v.level(), v.maxed() ? 0xffffc94a : sky.accent);
        }

        Component label = v.silhouette() ? Component.translatable("screen.zenkai.skills_tree.unknown")
                : Component.translatable(def.nameKey());
        if (weaponOff)
            label = label.copy().append(Component.translatable("screen.zenkai.skills_tree.weapon_off_suffix"));
        // The owned flag brightens the tag's text and rim. A weapon that is off is drawn as not
        // owned.
        labels.add(new Label(n.x(), labelY, label, sky.accent, v.owned() && !weaponOff, 1f));
    }

    private static final ResourceLocation ICON_ATLAS =
            ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/icons.png");

    /**
     * The gate shows the same atlas cell as the transformations tab itself.
     */
    private static final int GATE_U = ZenkaiTab.TRANSFORMATIONS.u;
    private static final int GATE_V = ZenkaiTab.TRANSFORMATIONS.v;

    /** Node frame, plain or ornate, at brightness {@code b}. */
    private static void frame(GuiGraphics g, int x, int y, boolean ornate, float b) {
        // The frame column comes from the UNIVERSAL frame's ordinal, and the row picks plain (v =
        // 0) or ornate (v = FRAME_TEX). Blue is raised 5% for a slightly cool tint.
        SkillTreeArt.blitTinted(g, SkillTreeArt.FRAMES, x, y,
                SkillTreeArt.Frame.UNIVERSAL.ordinal() * SkillTreeArt.FRAME_TEX, ornate ? SkillTreeArt.FRAME_TEX : 0, SkillTreeArt.FRAME_TEX, SkillTreeArt.FRAME_TEX, SkillTreeArt.FRAMES_W, SkillTreeArt.FRAMES_H,
                b, b, b * 1.05f, 1f);
    }

    /** Placeholder icon tinted with the given colour at brightness {@code b}. */
    private static void tintedIcon(GuiGraphics g, int x, int y, int argb, float b) {
        // Each colour channel is scaled by b. For example, the KAMI accent's red 168 at b = 0.6
        // gives 168 / 255 * 0.6, about 0.40.
        int inset = (NODE - ICON) / 2;
        SkillTreeArt.icon(g, SkillTreeArt.UNKNOWN_ICON, x + inset, y + inset,
                b * ((argb >> 16) & 0xff) / 255f, b * ((argb >> 8) & 0xff) / 255f, b * (argb & 0xff) / 255f);
    }

    /** A square ring around the node split into one segment per level, filled ones in {@code on}. */
    private static void levelRing(GuiGraphics g, int x, int y, int levels, int filled, int on) {
        // The ring is a 31 px square starting 4 px above and left of the node. It is walked as 124
        // perimeter steps.
        int s = 31, ox = x - 4, oy = y - 4;
        int perimeter = s * 4;
        for (int t = 0; t < perimeter; t++) {
            // Each step belongs to one of levels equal segments. With 4 levels, each segment is 31
            // steps.
            int seg = t * levels / perimeter;
            // Leave a one-pixel gap at the end of each segment.
            if (levels > 1 && (t + 1) * levels / perimeter != seg) continue;
            int c = seg < filled ? 0xff000000 | (on & 0x00ffffff) : RING_OFF;
            // The four sides are walked in order: top left to right, right top to bottom, bottom
            // right to left, left bottom to top, each 2 px thick.
            if (t < s) g.fill(ox + t, oy - 1, ox + t + 1, oy + 1, c);
            else if (t < 2 * s) g.fill(ox + s, oy + t - s, ox + s + 2, oy + t - s + 1, c);
            else if (t < 3 * s) g.fill(ox + s - (t - 2 * s), oy + s, ox + s - (t - 2 * s) + 1, oy + s + 2, c);
            else g.fill(ox - 1, oy + s - (t - 3 * s), ox + 1, oy + s - (t - 3 * s) + 1, c);
        }
    }

    /**
     * Three rings 1..3 px outside the node get stronger toward the node. With alpha 80 they get
     * 20, 40 and 60, and the node face gets 40. Corner pixels are skipped so the outline looks
     * rounded.
     */
    private static void softGlow(GuiGraphics g, int x, int y, int rgb, int alpha) {
        if (alpha <= 0) return;
        for (int i = 3; i >= 1; i--) {
            int a = (int) Math.max(0, Math.min(255, (long) alpha * (4 - i) / 4L));
            int c = a << 24 | (rgb & 0x00ffffff);
            int x1 = x - i, y1 = y - i, x2 = x + NODE + i, y2 = y + NODE + i;
            g.fill(x1 + i + 1, y1, x2 - i - 1, y1 + 1, c);
            g.fill(x1 + i + 1, y2 - 1, x2 - i - 1, y2, c);
            g.fill(x1, y1 + i + 1, x1 + 1, y2 - i - 1, c);
            g.fill(x2 - 1, y1 + i + 1, x2, y2 - i - 1, c);
        }
        // The node face gets a wash at half the glow alpha.
        g.fill(x, y, x + NODE, y + NODE, (Math.min(255, alpha) / 2) << 24 | (rgb & 0x00ffffff));
    }

    // === Labels ====================================================================

    private record Label(float wx, float wy, Component name, int accent, boolean owned, float scale) {}
    private final List<Label> labels = new ArrayList<>();

    private void drawLabels(GuiGraphics g) {
        for (Label l : labels) {
            // Below zoom 1 only the scaled glyphs stay visible.
            if (zoom() < 1f && l.scale() <= 1f) continue;  // name tags are hidden when zoomed out
            if (l.scale() > 1f) {
                PoseStack pose = g.pose();
                pose.pushPose();
                pose.translate(toScreenX(l.wx()), toScreenY(l.wy()), 0);
                pose.scale(l.scale() * zoom(), l.scale() * zoom(), 1f);
                // Centres the text on the anchor, about half a line up.
                pose.translate(-(font.width(l.name()) - 1) / 2f, -3.5f, 0);
                g.drawString(font, l.name(), 0, 0, l.accent(), false);
                pose.popPose();
                continue;
            }
            // The tag text is fitted to 80 world pixels at the current zoom.
            Component name = PanelText.fit(font, l.name(), Math.round(80f * zoom()));
            int w = font.width(name) + 4;
            int lx = Math.round(toScreenX(l.wx()) - w / 2f);
            int ly = Math.round(toScreenY(l.wy()));
            // The rim is a darkened accent, less dark for owned skills, so owned tags stand out.
            g.fill(lx - 1, ly - 1, lx + w + 1, ly + 10, 0xff000000 | darken(l.accent(), l.owned() ? 0.6f : 0.3f));
            g.fill(lx, ly, lx + w, ly + 9, LABEL_BG);
            g.drawString(font, name, lx + 2, ly + 1, l.owned() ? 0xffffffff : TIP_MUTED, false);
        }
        // Cleared after drawing so the next frame's nodes start from an empty list.
        labels.clear();
    }

    // === HUD / header ==============================================================

    private Component mindText() {
        // Shows free and total mind. An empty component when att is missing keeps the plate layout
        // from failing.
        return att == null ? Component.empty() : Component.translatable("screen.zenkai.skills_tree.mnd",
                MindBudget.free(att), MindBudget.total(att));
    }

    private void drawHeader(GuiGraphics g) {
        int x = vpLeft() + 4, y = vpTop() + 5;
        // drawPlate returns the plate's width, so the mind plate starts 4 px after the TP plate.
        x += drawPlate(g, x, y, tpText(), 0xffffd966) + 4;
        // The mind text turns red when free mind is below zero.
        drawPlate(g, x, y, mindText(), MindBudget.free(att) < 0 ? 0xffcc6666 : 0xff7fd4ff);

        // Backing plates behind the zoom and mode buttons.
        for (int bx : new int[] { zoomBtnX(), modeBtnX() })
            SkillTreeArt.blit(g, SkillTreeArt.HUD, bx - 2f, btnY() - 2f, SkillTreeArt.BUTTON_U, SkillTreeArt.BUTTON_V, SkillTreeArt.BUTTON_TEX, SkillTreeArt.BUTTON_TEX, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
    }

    /** A text plate sized to the text: left cap, repeated middle pieces, right cap. Returns the plate's width. */
    private int drawPlate(GuiGraphics g, int x, int y, Component text, int color) {
        // Left cap, then 4 px middle pieces up to the right cap; the last middle piece is cut
        // short to fit the width.
        int w = plateWidth(text);
        int piece = 4, vSrc = 0;
        SkillTreeArt.blit(g, SkillTreeArt.HUD, x, y, SkillTreeArt.PLATE_U, vSrc, SkillTreeArt.PLATE_PIECE, SkillTreeArt.PLATE_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        for (int mx = x + piece; mx < x + w - piece; mx += piece) {
            int cut = Math.min(piece, x + w - piece - mx);
            SkillTreeArt.blit(g, SkillTreeArt.HUD, mx, y, SkillTreeArt.PLATE_U + SkillTreeArt.PLATE_PIECE, vSrc, cut * 2, SkillTreeArt.PLATE_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        }
        SkillTreeArt.blit(g, SkillTreeArt.HUD, x + w - piece, y, SkillTreeArt.PLATE_U + 2 * SkillTreeArt.PLATE_PIECE, vSrc, SkillTreeArt.PLATE_PIECE, SkillTreeArt.PLATE_H, SkillTreeArt.HUD_W, SkillTreeArt.HUD_H);
        // The text is inset 5 px from the plate's left edge.
        g.drawString(font, text, x + 5, y + 3, color, true);
        return w;
    }

    // === Tooltip ===================================================================

    private void drawTooltip(GuiGraphics g, Node n, int mx, int my) {
        List<TreeCanvasScreen.TipLine> lines = new ArrayList<>();
        // Branch -1 (the head, the join, or a mine-mode skill no listed master teaches) gives an
        // empty master name.
        String master = n.branch() >= 0 ? MASTERS[n.branch()] : "";

        switch (n.kind()) {
            case MASTER -> masterLines(lines, master);
            case SKILL -> skillLines(lines, n, master);
            case GATE -> {
                lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.tab.transformations"), TIP_NAME));
                wrap(lines, Component.translatable("screen.zenkai.skills_tree.gate"), TIP_BODY, false);
                lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.gate.open"), 0xff7cfc7c));
            }
            // No card is drawn for these two kinds.
            case HEAD, JOIN -> { return; }   // no tooltip for these
        }
        drawTipBox(g, lines, mx, my);
    }

    private void masterLines(List<TreeCanvasScreen.TipLine> lines, String master) {
        // An unmet master shows only the unknown name and a note, but the hint line below is still
        // added.
        boolean known = stats() != null && stats().hasMetMaster(master);
        if (!known) {
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.unknown"), TIP_NAME));
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.master_unknown"), TIP_SPECIAL));
        } else {
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("master.zenkai." + master), TIP_NAME));
            MutableComponent names = Component.empty();
            for (SkillDef d : SkillDef.all())
                if (listed(d) && d.masters().contains(master)) {
                    // The comma goes before every name but the first, so the list has no trailing
                    // separator.
                    if (!names.getSiblings().isEmpty()) names.append(", ");
                    names.append(Component.translatable(d.nameKey()));
                }
            wrap(lines, Component.translatable("screen.zenkai.skills_tree.teaches", names), TIP_BODY, false);
        }
        wrap(lines, Component.translatable("screen.zenkai.skills_tree.master." + master + ".hint"), TIP_HINT, true);
    }

    private void skillLines(List<TreeCanvasScreen.TipLine> lines, Node n, String master) {
        SkillDef def = SkillDef.get(n.skillId());
        if (def == null) return;
        View v = view(n);

        // A hidden skill's card shows only the unknown title and where it is locked, nothing that
        // would reveal it.
        if (v.silhouette()) {
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.unknown"), TIP_NAME));
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.locked_master"), TIP_SPECIAL));
            return;
        }

        Component title = Component.translatable(def.nameKey());
        // The level suffix appears only for skills with more than one level.
        if (v.max() > 1) title = title.copy().append("  ")
                .append(Component.translatable("screen.zenkai.skill_tree.level", v.level(), v.max()));
        lines.add(new TreeCanvasScreen.TipLine(title, TIP_NAME));

        // Price of the next level, or where to learn it, or the maxed state.
        if (!v.owned() && !def.hasMaster()) {
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.next",
                    ZenkaiNumbers.format(v.cost()), v.mindDelta()),
                    v.affordable() ? 0xffffd966 : 0xffff5555));
        } else if (!v.owned()) {
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.learn",
                    Component.translatable("master.zenkai." + master)), TIP_SPECIAL));
        } else if (v.maxed()) {
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skill_tree.state.maxed"), 0xff7cfc7c));
        } else if (v.canLevel()) {
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.next",
                    ZenkaiNumbers.format(v.cost()), v.mindDelta()),
                    v.affordable() ? 0xffffd966 : 0xffff5555));
        }

        // The description comes after the price line and before the value lines.
        wrap(lines, Component.translatable(def.descKey()), TIP_BODY, false);
        valueLines(lines, def, v);

        // Other masters who teach the same skill.
        List<String> others = new ArrayList<>();
        // In mine mode the node's master comes from branchOf, so "also taught" lists every other
        // master of the skill.
        for (String m : def.masters()) if (!m.equals(master)) others.add(m);
        if (!others.isEmpty()) {
            MutableComponent names = Component.empty();
            for (int i = 0; i < others.size(); i++) {
                if (i > 0) names.append(", ");
                names.append(Component.translatable("master.zenkai." + others.get(i)));
            }
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.also_taught", names), TIP_MUTED));
        }

        // Weapon toggle state and how to change it (mine mode only).
        if (mineMode && isWeapon(def.id()) && v.owned()) {
            boolean on = mc.player != null && SkillToggles.isOn(mc.player, def.id());
            lines.add(new TreeCanvasScreen.TipLine(
                    Component.translatable(on ? "screen.zenkai.skills_tree.weapon_on" : "screen.zenkai.skills_tree.weapon_off"),
                    on ? 0xff7cfc7c : TIP_MUTED));
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.weapon_toggle_hint"), TIP_HINT));
        }

        // The pending-confirm line replaces the buy hint while the node is armed.
        if (n.key().equals(confirming))
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.confirm"), 0xffffc94a));
        else if (v.affordable())
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.buy"), 0xff7cfc7c));

        // Same pattern for forgetting: the armed warning first, otherwise the hint, otherwise a
        // locked note for owned purchasable skills with no bought levels.
        if (n.key().equals(forgetArmed)) {
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.forget_confirm"), 0xffff5555));
        } else if (v.canForget()) {
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills_tree.forget_hint"), TIP_MUTED));
        } else if (v.owned() && def.purchasable()) {
            // Owned and purchasable but nothing bought to give back: explain why forgetting is unavailable.
            lines.add(new TreeCanvasScreen.TipLine(Component.translatable("screen.zenkai.skills.forget.locked"), TIP_MUTED));
        }
    }

    /** How a value is displayed. */
    private enum Fmt { NUM, MULT, PCT, SECONDS_FROM_TICKS }

    /** Display format for a value key; unknown keys are plain numbers. */
    private static Fmt fmtOf(String key) { return switch (key) {
        case "range_mult", "charge_mult", "speed_mult", "regen_mult" -> Fmt.MULT;
        case "drain_factor", "block_reduction", "damage_factor", "ki_cost_mult",
             "stamina_cost_mult", "cooldown_mult", "shield_block_bonus", "ki_return",
             "body_heal", "counter_bonus" -> Fmt.PCT;
        case "cooldown_ticks", "window_bonus" -> Fmt.SECONDS_FROM_TICKS;
        default -> Fmt.NUM;
    }; }

    /**
     * For example, MULT 1.5 gives "×1.5", PCT 0.25 gives "25 %", and SECONDS_FROM_TICKS 30 gives
     * "1.5 s" at 20 ticks per second.
     */
    private static String fmt(Fmt f, double v) { return switch (f) {
        case MULT -> "\u00d7" + num(v);
        case PCT  -> num(v * 100.0) + " %";
        case SECONDS_FROM_TICKS -> num(v / 20.0) + " s";
        case NUM  -> num(v);
    }; }

    /**
     * Up to four of the skill's values, current and next level. Labels come from the lang file
     * when present, otherwise from the raw key.
     */
    private void valueLines(List<TreeCanvasScreen.TipLine> lines, SkillDef def, View v) {
        int shown = 0;
        for (var e : def.values().entrySet()) {
            // Only displayed entries count toward the four, so skipped keys do not use up a slot.
            if (shown >= 4) break;
            Fmt f = fmtOf(e.getKey());

            // NaN marks a value that has no meaning here: the current value when not owned, or the
            // next one at max level.
            double now  = v.owned() ? def.value(e.getKey(), v.level(), Double.NaN) : Double.NaN;
            double next = v.level() < v.max() ? def.value(e.getKey(), v.level() + 1, Double.NaN) : Double.NaN;
            // Keys with neither a current nor a next value are skipped.
            if (Double.isNaN(now) && Double.isNaN(next)) continue;

            String langKey = "skill.zenkai." + def.id() + ".value." + e.getKey();
            Component label = Language.getInstance().has(langKey)
                    ? Component.translatable(langKey)
                    : Component.literal(e.getKey().replace('_', ' '));

            // Gives "→ next" before the skill is owned, "now → next" while levelling, and just
            // "now" at max.
            String text = Double.isNaN(now) ? "\u2192 " + fmt(f, next)
                    : fmt(f, now) + (Double.isNaN(next) ? "" : " \u2192 " + fmt(f, next));
            lines.add(new TreeCanvasScreen.TipLine(
                    Component.empty().append(label).append(": " + text), TIP_MUTED));
            shown++;
        }
    }

    /** Rounded to two decimals, trailing zeros trimmed. */
    private static String num(double v) {
        // 2.5 prints as "2.5" ("2.50" with the zero trimmed), 3.0 as "3", and 0.333 as "0.33".
        // Locale.ROOT keeps the decimal point a dot.
        double r = Math.round(v * 100.0) / 100.0;
        return r == Math.floor(r) ? String.valueOf((long) r)
                : String.format(Locale.ROOT, "%.2f", r).replaceAll("0+$", "");
    }

    private void wrap(List<TreeCanvasScreen.TipLine> lines, Component text, int color, boolean italic) {
        // Italic is applied before splitting, so the line widths match the italic glyphs.
        Component c = italic ? text.copy().withStyle(ChatFormatting.ITALIC) : text;
        // Each wrapped line is rebuilt as plain text, which drops its original styling. Italic is
        // then applied again so it survives.
        for (FormattedCharSequence seq : font.split(c, TIP_WRAP)) {
            StringBuilder sb = new StringBuilder();
            seq.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
            Component line = Component.literal(sb.toString());
            lines.add(new TreeCanvasScreen.TipLine(
                    italic ? line.copy().withStyle(ChatFormatting.ITALIC) : line, color));
        }
    }

    private void drawTipBox(GuiGraphics g, List<TreeCanvasScreen.TipLine> lines, int mx, int my) {
        int w = 0;
        // The card is as wide as its widest line, but at least 90 px, plus 8 px of padding.
        for (TreeCanvasScreen.TipLine l : lines) w = Math.max(w, font.width(l.text()));
        // Minimum width for short cards.
        w = Math.max(w, 90) + 8;
        // Each line is 10 px tall, plus 6 px for the border and padding.
        int h = lines.size() * 10 + 6;

        int x = mx + 12, y = my - 4;
        // The card flips to the cursor's left when it would pass the right edge. It is then pushed
        // up to fit the bottom and kept at least 2 px from the top.
        if (x + w > width - 2) x = mx - 12 - w;
        if (y + h > height - 2) y = height - 2 - h;
        y = Math.max(2, y);

        // Raised in z above the canvas and header.
        PoseStack pose = g.pose();
        pose.pushPose();
        // Raised in z so the card sits above the header buttons drawn earlier.
        pose.translate(0, 0, 400f);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xff1a0c04);
        g.fill(x, y, x + w, y + h, TIP_BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, TIP_BG);
        // A rule under the title.
        g.fill(x + 3, y + 12, x + w - 3, y + 13, 0x60e8901c);
        int ly = y + 3;
        for (int i = 0; i < lines.size(); i++) {
            TreeCanvasScreen.TipLine l = lines.get(i);
            // Lines after the title move down 1 px to clear the rule.
            g.drawString(font, l.text(), x + 4, ly + (i == 0 ? 0 : 1), l.color(), true);
            ly += 10;
        }
        pose.popPose();
    }

    // === Tutorial ===================================================================

    /** The first branch whose master the player has met, or 0. */
    private int tutorialBranch() {
        // Same choice as the first-open centring in initContent: the first met master, else branch
        // 0.
        for (int i = 0; i < MASTERS.length; i++) if (att != null && att.hasMetMaster(MASTERS[i])) return i;
        return 0;
    }

    /** The first owned skill on the tutorial branch, else the branch's first skill. */
    @Nullable
    private Node tutorialSkill() {
        // Returns the first owned skill on the branch as soon as it is found. Otherwise it returns
        // the first one seen, or null if the branch has none.
        Node first = null;
        for (Node n : nodes)
            if (n.kind() == Kind.SKILL && n.branch() == tutorialBranch()) {
                if (first == null) first = n;
                if (view(n).owned()) return n;
            }
        return first;
    }

    /**
     * Each focus resets the zoom first, so the highlight rectangles line up with a known node
     * size.
     */
    private void focusNode(@Nullable Node n) {
        if (n == null) return;
        zoomIdx = DEFAULT_ZOOM;
        focusCamera(n.x(), n.y());
    }

    private List<TutorialOverlay.Step> tutorialSteps() {
        List<TutorialOverlay.Step> out = new ArrayList<>();

        // Each step has a screen rectangle to highlight, computed when needed, and an optional
        // action run on entering the step.
        out.add(step(1, () -> new int[] { vpLeft(), vpTop(), vpRight() - vpLeft(), vpBottom() - vpTop() }, () -> {
            zoomIdx = DEFAULT_ZOOM;
            centerCamera(tutorialBranch());
        }));
        // Step 2 targets the master node of the tutorial branch. That node exists only in masters
        // mode; otherwise the rectangle is null.
        out.add(step(2, () -> nodeRect("m:" + MASTERS[tutorialBranch()]),
                () -> focusNode(byKey("m:" + MASTERS[tutorialBranch()]))));
        // The TP and mind plates.
        out.add(step(3, () -> new int[] { vpLeft() + 2, vpTop() + 3,
                plateWidth(tpText()) + 6 + plateWidth(mindText()), 18 }, null));
        // Steps 4 and 5 point at the same skill node.
        out.add(step(4, this::skillRect, () -> focusNode(tutorialSkill())));
        out.add(step(5, this::skillRect, () -> focusNode(tutorialSkill())));
        // The gate is built only in masters mode, so in mine mode nodeRect gives null here.
        out.add(step(6, () -> nodeRect("gate"), () -> focusNode(byKey("gate"))));
        // The header buttons, from help to zoom reset.
        out.add(step(7, () -> new int[] { helpX() - 3, helpY() - 3,
                zoomBtnX() + 20 + 3 - (helpX() - 3), 26 }, null));

        return out;
    }

    /**
     * Null when the tutorial branch has no skill nodes.
     */
    private int @Nullable [] skillRect() {
        Node n = tutorialSkill();
        return n == null ? null : nodeRect(n.key());
    }

    /**
     * Targets the same point as centerOnBranch, but glides there and does not clamp right away.
     */
    private void centerCamera(int b) {
        focusCamera(CENTERS[b][0] + (float) Math.cos(Math.toRadians(OUTWARD[b])) * CENTER_SHIFT,
                CENTERS[b][1] + (float) Math.sin(Math.toRadians(OUTWARD[b])) * CENTER_SHIFT);
    }

    /**
     * Step n reads its text from the key ending in n and its title from the same key plus
     * ".title".
     */
    private static TutorialOverlay.Step step(int n, Supplier<int[]> rect, @Nullable Runnable onEnter) {
        String k = "screen.zenkai.tutorial.skills_tree." + n;
        return new TutorialOverlay.Step(Component.translatable(k + ".title"),
                Component.translatable(k), rect, onEnter);
    }

    /** Screen rectangle around a node with some padding, centred on it; null if the node is missing. */
    private int @Nullable [] nodeRect(String key) {
        Node n = byKey(key);
        if (n == null) return null;
        // The rectangle is the zoomed node size plus 10 px, so 34 px at zoom 1. It is 4 px taller
        // and shifted 2 px down.
        int s = Math.round(NODE * zoom()) + 10;
        return new int[] { Math.round(toScreenX(n.x())) - s / 2, Math.round(toScreenY(n.y())) - s / 2 + 2,
                s, s + 4 };
    }
}
