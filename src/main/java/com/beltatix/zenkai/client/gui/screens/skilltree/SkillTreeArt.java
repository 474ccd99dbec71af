package com.beltatix.zenkai.client.gui.screens.skilltree;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.skilltree.SkillTreeMigration;
import com.beltatix.zenkai.feature.skilltree.SkillTreeNodes;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;

/** Texturas, coordenadas de atlas e iconos compartidos por las pantallas del árbol de habilidades. */
final class SkillTreeArt {
    private SkillTreeArt() {}

    /**
     * Every texture path lives under the zenkai namespace, in textures/gui/skill_tree/.
     */
    private static ResourceLocation tex(String p) {
        return ResourceLocation.fromNamespaceAndPath("zenkai", "textures/gui/skill_tree/" + p);
    }

    /** Dibuja una región de la textura a escala 0.5 (las piezas están a doble resolución). */
    static void blit(GuiGraphics g, ResourceLocation t, float x, float y, int u, int v, int w, int h, int texW, int texH) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(0.5F, 0.5F, 1F);
        g.blit(t, 0, 0, u, v, w, h, texW, texH);
        pose.popPose();
    }

    /** Mismo blit, teñido con el color dado. */
    static void blitTinted(GuiGraphics g, ResourceLocation t, float x, float y, int u, int v,
                           int w, int h, int texW, int texH, float r, float gg, float b, float a) {
        RenderSystem.enableBlend();
        g.setColor(r, gg, b, a);
        blit(g, t, x, y, u, v, w, h, texW, texH);
        // Resets the tint so later draws in the same frame come out untinted.
        g.setColor(1F, 1F, 1F, 1F);
    }

    static final ResourceLocation ICONS = tex("node_icons.png");
    static final ResourceLocation FRAMES = tex("frames.png");
    static final ResourceLocation HUD = tex("hud.png");
    /** Hoja de retratos de maestros. */
    static final ResourceLocation MASTER_PORTRAITS = tex("master_portraits.png");
    static final int MASTER_PORTRAITS_W = 128, MASTER_PORTRAITS_H = 32;

    /** Rejilla 8x8 de iconos de nodo. */
    static final int ICONS_SIZE = 256;
    static final int FRAMES_W = 384, FRAMES_H = 96;
    static final int HUD_W = 256, HUD_H = 128;
    static final int ICON_TEX = 32, FRAME_TEX = 48;

    // --- placa de información y botones (hud.png) ---
    /** Placa expandible en piezas de 8px. */
    static final int PLATE_U = 0, PLATE_V = 0, PLATE_PIECE = 8, PLATE_H = 28;
    /** Botón: estado normal y hover lado a lado. */
    static final int BUTTON_U = 0, BUTTON_HOVER_U = 48, BUTTON_V = 32, BUTTON_TEX = 48;
    /** Eslabón de conexión y su pieza lateral. */
    static final int LINK_U = 96, LINK_V = 32, LINK_W = 24, LINK_H = 30;
    static final int LINK_SIDE_U = 120, LINK_SIDE_W = 8;

    // --- sello, candado e interrogante ---
    static final int SEAL_U = 128, SEAL_V = 32, SEAL_W = 40, SEAL_H = 44;
    static final int LOCK_U = 168, LOCK_V = 32, LOCK_W = 14, LOCK_H = 16;
    static final int QUESTION_U = 216, QUESTION_V = 32, QUESTION_W = 14, QUESTION_H = 16;

    static final ResourceLocation SKILL_ICONS = tex("skill_icons.png");

    static final int BG_TILE = 128;

    // --- temáticas del fondo ---
    /** Fondo temático de un árbol: capa trasera ({@code _back}), capa media ({@code _mid}) y color de las estrellas. */
    enum Theme {
        COSMOS(0xB8C4FF),
        ENERGY_SAIYAN(0xFFE49A),
        ENERGY_HUMAN(0xB8DCFF),
        ENERGY_NAMEKIAN(0xC0FFB8),
        ENERGY_ARCOSIAN(0xE0C4FF),
        ENERGY_MAJIN(0xFFC8E8),
        ASCENDED(0xFFC49C),
        DIVINE(0xFFC4CC),
        MYSTIC(0xE4E0FF),
        ULTRA_INSTINCT(0xD0DCFF),
        ULTRA_EGO(0xE0CCFF),
        LEGENDARY(0xB8FFB0);

        final ResourceLocation back, mid;
        final int star;
        Theme(int star) {
            this.star = star;
            // Locale.ROOT keeps the lowercased name independent of the system language;
            // ENERGY_SAIYAN loads backgrounds/energy_saiyan_back.png and energy_saiyan_mid.png.
            String n = name().toLowerCase(Locale.ROOT);
            back = SkillTreeArt.tex("backgrounds/" + n + "_back.png");
            mid = SkillTreeArt.tex("backgrounds/" + n + "_mid.png");
        }

        /** El fondo energético de una raza. */
        static Theme energy(Race r) {
            if (r == null) return COSMOS;
            // This switch expression has no default, so adding a Race constant stops compiling
            // until it gets a background here.
            return switch (r) {
                case SAIYAN -> ENERGY_SAIYAN;
                case HUMAN -> ENERGY_HUMAN;
                case NAMEKIAN -> ENERGY_NAMEKIAN;
                case ARCOSIAN -> ENERGY_ARCOSIAN;
                case MAJIN -> ENERGY_MAJIN;
            };
        }
    }

    // --- marcos de nodo (frames.png) ---
    enum Frame { SAIYAN, HUMAN, NAMEKIAN, ARCOSIAN, MAJIN, UNIVERSAL, SECRET, ULTRA_EGO }

    static Frame frameOf(Race r) {
        if (r == null) return Frame.UNIVERSAL;
        // Like Theme.energy, a new Race constant must be mapped here before this compiles.
        return switch (r) {
            case SAIYAN -> Frame.SAIYAN;
            case HUMAN -> Frame.HUMAN;
            case NAMEKIAN -> Frame.NAMEKIAN;
            case ARCOSIAN -> Frame.ARCOSIAN;
            case MAJIN -> Frame.MAJIN;
        };
    }

    /** Color de acento del marco (ARGB). */
    static int accent(Frame f) {
        return switch (f) {
            case SAIYAN -> 0xFFE0A030;
            case HUMAN -> 0xFF4A90D9;
            case NAMEKIAN -> 0xFF4FBF5A;
            case ARCOSIAN -> 0xFFA060E0;
            case MAJIN -> 0xFFE070B0;
            case UNIVERSAL -> 0xFFC8C8DC;
            case SECRET -> 0xFFC04060;
            case ULTRA_EGO -> 0xFF9A3CFF;
        };
    }

    // --- iconos por nodo (node_icons.png, rejilla 8×8 en este orden) ---
    private static final List<String> ICON_ORDER = List.of(
            "ssj1", "ssj2", "ssj3", "ssj4", "ssj_god", "ssj_blue", "ssj_rose",
            "oozaru", "super_oozaru",
            "human_super", "human_ultra", "human_indomitable_spirit", "human_god",
            "namek_giant", "namek_orange", "namek_god",
            "second_form", "third_form", "final_form", "golden_form", "black_form",
            "fifth_form", "golden_fifth_form", "black_fifth_form",
            "majin_pure_evil", "majin_super", "majin_harmony", "majin_pure_chaos", "majin_god",
            "potential_unlock", "beast", "ultra_instinct_sign", "ultra_instinct", "ultra_ego",
            "node_god_ki", "node_arcosian_power", "node_ultra_instinct", "node_ultra_ego",
            "unknown", "arcosian_god", "ssj_blue_evolution", "ssj_rose_evolution",
            "human_flow", "ikari", "ssj_green", "ssj_green_max",
            "human_legendary", "namek_legendary", "arcosian_legendary", "majin_legendary");
    /**
     * A name's position in the list is its atlas cell, so inserting a name shifts every later
     * cell. "unknown" is 38, so it sits at column 6, row 4: u = 192, v = 128.
     */
    static final int UNKNOWN_ICON = ICON_ORDER.indexOf("unknown");

    static int iconIndex(SkillTreeNodes.Node n, Race r) {
        String key;
        if (n.kind() == SkillTreeNodes.Kind.ROOT) {
            key = "unknown";
        } else if (n.form() != null && "zenkai".equals(n.form().getNamespace())) {
            key = n.form().getPath();
        } else if (SkillTreeMigration.NODE_NAMEK_GIANT.equals(n.id())) {
            key = "namek_giant";
        } else if (SkillTreeMigration.NODE_POTENTIAL_UNLOCK.equals(n.id())) {
            key = FormIds.POTENTIAL_UNLOCK.getPath();
        // Los nodos "node/<id>" usan el icono node_<id> del atlas.
        } else if (n.id().getPath().startsWith("node/")) {
            // "node/god_ki" becomes "node_god_ki", which is cell 34.
            key = "node_" + n.id().getPath().substring("node/".length());
        } else {
            key = "unknown";     // icono genérico
        }
        int i = ICON_ORDER.indexOf(key);
        // A key with no atlas entry falls back to the question-mark cell instead of returning -1.
        return i < 0 ? UNKNOWN_ICON : i;
    }

    /** Celda de la cuadrícula para una forma; null o desconocida = interrogante. */
    static int iconIndexOf(@Nullable ResourceLocation form) {
        if (form != null && "zenkai".equals(form.getNamespace())) {
            int i = ICON_ORDER.indexOf(form.getPath());
            return i < 0 ? UNKNOWN_ICON : i;
        }
        return UNKNOWN_ICON;
    }

    /** Identidad visual de una transformación: cuadrícula horneada o arte a medida.
     *  "Generic" = sin textura propia y sin celda propia. */
    public record FormIcon(@Nullable ResourceLocation texture, int cell, int texW, int texH) {
        /**
         * Atlas icons measure one 32px cell.
         */
        FormIcon(@Nullable ResourceLocation texture, int cell) { this(texture, cell, ICON_TEX, ICON_TEX); }
        /**
         * A custom texture carries UNKNOWN_ICON as its cell but is not generic, because texture is
         * not null.
         */
        public boolean generic() { return texture == null && cell == UNKNOWN_ICON; }
    }

    /** Tamaño {w, h} de los iconos a medida, leído una vez por forma. */
    private static final Map<ResourceLocation, int[]> CUSTOM_ICON = new ConcurrentHashMap<>();

    /**
     * {w,h} de la textura a medida, o ceros si no existe o no se puede leer. Avisa si no es
     * cuadrada: el render recorta el cuadrado de la esquina superior izquierda.
     */
    private static int[] readCustomIcon(ResourceLocation tex) {
        Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(tex);
        // {0, 0} means "no custom icon", and resolveIcon tests for it with dim[0] > 0.
        if (res.isEmpty()) return new int[]{0, 0};
        try (InputStream in = res.get().open(); NativeImage img = NativeImage.read(in)) {
            if (img.getWidth() != img.getHeight()) Zenkai.LOGGER.warn(
                    "[Zenkai] El icono de forma {} mide {}x{}: tiene que ser cuadrado (32x32 "
                    + "recomendado); se recorta a la esquina.", tex, img.getWidth(), img.getHeight());
            return new int[]{img.getWidth(), img.getHeight()};
        } catch (Exception e) {
            Zenkai.LOGGER.warn("[Zenkai] No se pudo leer el icono de forma {}: {}", tex, e.toString());
            return new int[]{0, 0};
        }
    }

    /** Vacía la caché de iconos a medida para que se vuelvan a leer. */
    public static void clearCustomIcons() { CUSTOM_ICON.clear(); }

    /** Icono de una forma: la textura a medida si existe; si no, su celda de la cuadrícula
     *  horneada ({@link #iconIndexOf}); si no, el icono_default de su definición (hasta dos
     *  saltos); y si nada, el genérico. */
    public static FormIcon formIcon(@Nullable ResourceLocation form) {
        return resolveIcon(form, 0);
    }

    private static FormIcon resolveIcon(@Nullable ResourceLocation form, int depth) {
        if (form == null) return new FormIcon(null, UNKNOWN_ICON);
        ResourceLocation tex = FormDef.iconTexture(form);
        // The result is cached per form, zeros included, so a missing or unreadable file is only
        // tried once until clearCustomIcons.
        int[] dim = CUSTOM_ICON.computeIfAbsent(form, k -> readCustomIcon(tex));
        // A custom texture takes priority over the baked atlas cell.
        if (dim[0] > 0) return new FormIcon(tex, UNKNOWN_ICON, dim[0], dim[1]);
        int cell = iconIndexOf(form);
        if (cell != UNKNOWN_ICON) return new FormIcon(null, cell);
        FormDef def = FormDef.get(form);
        // depth < 2 follows at most two hops (A to B to C). A cycle such as A to B to A stops
        // there and returns the generic icon.
        if (def != null && !def.iconDefault().isEmpty() && depth < 2) {
            ResourceLocation ref = ResourceLocation.tryParse(def.iconDefault());
            // Only a direct self-reference is skipped here; longer loops are stopped by the depth
            // limit.
            if (ref != null && !ref.equals(form)) return resolveIcon(ref, depth + 1);
        }
        return new FormIcon(null, UNKNOWN_ICON);
    }

    /** Pinta un icono a medida a 16×16, recortando el cuadrado de la esquina y tiñéndolo con r/g/b. */
    static void customIcon(GuiGraphics g, FormIcon icon, float x, float y, float r, float gg, float b) {
        // Crops the top-left square of a non-square texture; a 64x32 texture draws its left 32x32.
        int size = Math.min(icon.texW(), icon.texH()); // lado del recorte cuadrado
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        // Scales so the crop measures 16 units on screen; a 64px side gives s = 0.25.
        float s = 16f / size;
        pose.scale(s, s, 1f);          // el lado queda en 16
        RenderSystem.enableBlend();
        g.setColor(r, gg, b, 1f);
        g.blit(icon.texture(), 0, 0, 0f, 0f, size, size, icon.texW(), icon.texH());
        g.setColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    /** Tinte del icono genérico: el aura de la forma del nodo, o blanco. */
    static int unknownTint(SkillTreeNodes.Node n) {
        FormDef def = n.form() == null ? null
                : FormDef.get(n.form());
        // A negative auraRgb means the form has no aura colour, so the icon stays white.
        return def != null && def.auraRgb() >= 0 ? def.auraRgb() : 0xFFFFFF;
    }

    static void icon(GuiGraphics g, int index, float px, float py, float r, float gg, float b) {
        // 8 columns of 32px in a 256px atlas; index 10 gives u = 64, v = 32.
        int u = (index % 8) * ICON_TEX, v = (index / 8) * ICON_TEX;
        blitTinted(g, ICONS, px, py, u, v, ICON_TEX, ICON_TEX, ICONS_SIZE, ICONS_SIZE,
                r, gg, b, 1f);
    }

    // --- iconos de habilidad (skill_icons.png) ---
    private static final List<String> SKILL_ICON_ORDER = List.of(
            "run", "fly", "quick_step", "instant_transmission",
            "ki_sense", "ki_control", "meditation",
            "ki_block", "ki_fist", "ki_infuse", "parry_mastery",
            "kaioken", "god_ki", "master_unknown",
            "zenkai_passive", "regen_passive", "coldblood_passive",
            "ki_sword", "ki_axe", "ki_mace", "ki_hammer", "ki_scythe", "ki_shield",
            "potential_passive", "elastic_passive");

    /** Índice del icono del pasivo de raza en {@code skill_icons.png}, o -1 sin raza. */
    static int passiveIconIndex(Race r) {
        // Without a race there is no racial passive; -1 matches what skillIconIndex returns for an
        // unknown id.
        if (r == null) return -1;
        String skillId = switch (r) {
            case SAIYAN -> "zenkai_passive";
            case HUMAN -> "potential_passive";
            case NAMEKIAN -> "regen_passive";
            case ARCOSIAN -> "coldblood_passive";
            case MAJIN -> "elastic_passive";
        };
        return skillIconIndex(skillId);
    }

    /**
     * A null id and an id missing from the list both give -1.
     */
    static int skillIconIndex(String id) { return id == null ? -1 : SKILL_ICON_ORDER.indexOf(id); }

    static void skillIcon(GuiGraphics g, int index, float px, float py, float brightness) {
        // Same 8-column layout of 32px cells in a 256x256 sheet as the node icons.
        int u = (index % 8) * 32, v = (index / 8) * 32;
        blitTinted(g, SKILL_ICONS, px, py, u, v, 32, 32, 256, 256,
                brightness, brightness, brightness, 1f);
    }
}
