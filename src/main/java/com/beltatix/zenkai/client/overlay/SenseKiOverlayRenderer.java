package com.beltatix.zenkai.client.overlay;

import com.beltatix.zenkai.client.LockOnClientState;
import com.beltatix.zenkai.client.gui.AlignmentPalette;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.event.ClientZenkaiHooks;
import com.beltatix.zenkai.feature.combat.SenseKiMode;
import com.beltatix.zenkai.feature.sense.SenseKiDataPacket;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.registry.ModTags;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * The look of Ki Sense. Every presence is built from the same small set of atlas
 * cells — core, ring wave, arc bars, a row of status icons — composed by tier,
 * strength and level. World positions are projected to GUI space with the
 * matrices cached after particles, and everything is drawn as 2D sprites.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class SenseKiOverlayRenderer {

    private SenseKiOverlayRenderer() {
    }

    // ---------------------------------------------------------------- atlas

    private static final ResourceLocation ATLAS = ResourceLocation.fromNamespaceAndPath(
            "zenkai", "textures/gui/ki_sense/echo_atlas.png");
    /** Soft radial bloom behind high-strength presences. */
    private static final ResourceLocation HALO = ResourceLocation.fromNamespaceAndPath(
            "zenkai", "textures/gui/ki_sense/aura_halo.png");

    /** Atlas layout — 32 px cells. */
    private static final int ATLAS_W = 256;
    private static final int ATLAS_H = 224;
    private static final int CELL = 32;
    private static final int HALF = CELL / 2;
    private static final int HALO_TEX = 64;

    private static final int ROW_WAVES = 0;       // columns: ring-grow frames 0..7
    private static final int ROW_CORE_FILL = 1;
    private static final int ROW_CORE_INK = 2;
    private static final int ROW_CROWN = 3;
    private static final int ROW_HEALTH_ARC = 4;  // health arc (8 steps)
    private static final int ROW_KI_ARC = 5;      // ki arc (6 steps)
    private static final int ROW_STAMINA_ARC = 6; // stamina arc (6 steps)

    /** Wave frame counts: 8 cycle frames for normal, 7 for calm. */
    private static final int WAVE_FRAMES = 8;
    private static final int WAVE_FRAMES_CALM = 7;

    private static final int COL_CORE_PLAYER = 3;
    private static final int COL_CLUSTER = 6; // cluster mark (ROW_CORE_FILL / ROW_CORE_INK)
    private static final int COL_SEAL = 7;    // contract seal (ROW_CORE_FILL)
    private static final int COL_STRENGTH = 4; // strength marks (ROW_CROWN)

    private static final int HEALTH_STEPS = 8;
    /** Side arcs (ki, stamina) use six steps. */
    private static final int SIDE_STEPS = 6;

    // ---------------------------------------------------------------- status icons

    /** Suppressing badge UV. */
    private static final ClientZenkaiHooks.IconUV U_SUPPRESSING = new ClientZenkaiHooks.IconUV(60, 140);

    private static final int STATUS_ICON = 20; // footprint of one status badge
    private static final int ICON = 16;        // source glyph size
    private static final int ICON_GAP = 1;
    private static final int ICON_ROW_OFFSET = 65 - 52;  // gap between the core centre and the icon row
    private static final int STRENGTH_MARK_OFFSET = 11;

    // ---------------------------------------------------------------- boss class

    /** Boss glyph sheet. */
    private static final ResourceLocation CLASH_TEX = ResourceLocation.fromNamespaceAndPath(
            "zenkai", "textures/gui/hud/clash_hud.png");
    private static final int CLASH_W = 256;
    private static final int CLASH_H = 64;
    private static final int U_BOSS = 200;
    private static final int V_BOSS = 0;
    private static final double MAX_BOSS_DIST = 64.0;
    private static final double BOSS_HEAD_OFFSET = 0.55;

    // ---------------------------------------------------------------- palette (sRGB)

    public static final int C_INK = 0x151D27;
    public static final int C_CYAN = 0x63C8D6;
    public static final int C_GOLD = 0xD8A64D;
    public static final int C_CORAL = 0xE78C68;
    public static final int C_VIOLET = 0x8B91CF;
    public static final int C_CORE = 0xE9F5F2;
    private static final int C_TRACK = 0x2F434E;

    private static final float TRACK_ALPHA = 0.85F;

    // ---------------------------------------------------------------- timing

    /** Breath periods (ticks). */
    private static final float PERIOD_BASE = 36.0F;
    private static final float PERIOD_ECHO = 48.0F;
    private static final float PERIOD_CHARGING = 12.0F;

    private static final float HOSTILE_PACE = 0.75F;
    private static final float FRIENDLY_PACE = 1.25F;
    private static final float COMBAT_PACE = 0.8F;

    /** Alignment at which the breath pace turns hostile / friendly. */
    private static final int ATTITUDE_ALIGNMENT = 30; // hostile ≤ -30, friendly ≥ +30
    private static final float ALIGN_TINT_HOSTILE = 0.30F;
    private static final float ALIGN_TINT_FRIENDLY = 0.25F;
    /** Lift toward white when locked (below level 5). */
    private static final float LOCKED_BRIGHTEN = 0.35F;
    /** Wave base alpha. */
    private static final float WAVE_ALPHA = 0.85F;
    private static final float FLICKER_STEP = 3.0F; // ticks per suppress jitter bucket
    /** One-shot detection burst for a new threat (seconds). */
    private static final float THREAT_BURST_SECONDS = 1.2F;
    /** Colour for divine-unknown presences. */
    private static final int C_DIVINE_UNKNOWN = 0xD8CCFF;

    // ---------------------------------------------------------------- STRENGTH is the size

    /** Base alpha by strength. */
    private static final float[] STRENGTH_ALPHA = {0.40F, 0.60F, 0.80F, 0.95F, 1.00F};
    /** Core fill column by strength. */
    private static final int[] STRENGTH_CORE = {0, 0, 1, 2, 2};
    /** Strength mark column offset under the core (ROW_CROWN). */
    public static int strengthLabel(int strength) {
        return switch (strength) {
            case 0, 1 -> 0;
            case 2 -> 1;
            case 3 -> 2;
            default -> 3;
        };
    }
    /** Halo size and alpha by strength. */
    private static final int[] HALO_SIZE = {0, 0, 0, 22, 32};
    private static final float[] HALO_ALPHA = {0.0F, 0.0F, 0.0F, 0.32F, 0.55F};
    private static final int CHARGING_HALO_SIZE = 26;
    private static final float CHARGING_HALO_ALPHA = 0.40F;

    /** Points up to this many px outside the screen still count as visible. */
    private static final int OFFSCREEN_MARGIN = 24;

    // ---------------------------------------------------------------- projection

    private static final Matrix4f VIEW = new Matrix4f();
    private static final Matrix4f PROJ = new Matrix4f();
    private static Vec3 camPos = Vec3.ZERO;
    private static float partial = 0.0F;
    private static boolean haveMatrices = false;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        // GUI events carry no world matrices, so they are cached here each frame and reused by the
        // overlay. haveMatrices never resets, so later frames use the latest copy.
        VIEW.set(e.getModelViewMatrix());
        PROJ.set(e.getProjectionMatrix());
        camPos = e.getCamera().getPosition();
        partial = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        haveMatrices = true;
    }

    /**
     * TMP, projX and projY are shared scratch state. Read projX and projY straight after
     * project(), before any other projection overwrites them.
     */
    private static final Vector4f TMP = new Vector4f();
    private static float projX;
    private static float projY;

    /**
     * Project a world point to GUI space.
     *
     * @return {x, y, pxPerBlock} at the current gui scale, or null when no
     *         matrices are cached yet or the point is behind the camera
     */
    static float[] projectWorld(Vec3 world, int guiW, int guiH) {
        if (!haveMatrices) {
            return null;
        }
        // Points are made camera-relative before the view transform, using the camPos captured
        // with the same matrices.
        TMP.set((float) (world.x - camPos.x), (float) (world.y - camPos.y),
                (float) (world.z - camPos.z), 1.0F);
        VIEW.transform(TMP);
        PROJ.transform(TMP);
        // A small or negative w means the point is behind or almost on the camera plane. Dividing
        // by it would throw the point across the screen.
        if (TMP.w <= 0.05F) {
            return null;
        }
        float ndcX = TMP.x / TMP.w;
        float ndcY = TMP.y / TMP.w;
        // Vertical scale: at depth w, one block spans m11 / w NDC units, and one NDC unit is guiH
        // / 2 GUI pixels.
        float pxPerBlock = PROJ.m11() * 0.5F * guiH / TMP.w;
        return new float[]{(ndcX * 0.5F + 0.5F) * guiW,
                (1.0F - (ndcY * 0.5F + 0.5F)) * guiH,
                pxPerBlock};
    }

    // ---------------------------------------------------------------- render

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (!haveMatrices || mc.level == null || mc.player == null
                || mc.options.hideGui || mc.screen != null) {
            return;
        }
        GuiGraphics g = e.getGuiGraphics();

        int level = SenseKiClientState.level();
        boolean sense = SenseKiClientState.mode() != SenseKiMode.OFF
                && SkillEffects.senseLevel(mc.player) > 0 && level > 0;

        // Blend is enabled once for every sprite below. Colour and blend are reset at the end so
        // later GUI layers are not tinted.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (sense) {
            long now = System.nanoTime();
            float time = mc.level.getGameTime() + partial;
            // The client opacity setting scales every presence below.
            float fade = SenseKiClientState.fadeIn() * ClientConfig.senseOpacity();

            for (SenseKiClientState.Cluster c : SenseKiClientState.clusters()) {
                drawCluster(g, c, time, fade);
            }
            List<SenseKiPresence> sel = SenseKiClientState.selected();
            // Reverse order: earlier entries are drawn last, so they end up on top.
            for (int i = sel.size() - 1; i >= 0; i--) { // reverse order: earlier entries draw on top
                drawPresence(g, mc, sel.get(i), level, time, now, fade);
            }
        }

        // Boss glyph above boss heads, skipped when sense at level 4+ already
        // shows the entity.
        if (ClientConfig.bossIcon()) {
            for (Entity ent : mc.level.entitiesForRendering()) {
                if (!(ent instanceof LivingEntity le) || !le.isAlive() || le == mc.player
                        || !le.getType().is(ModTags.EntityTypes.BOSSES)
                        || le.distanceToSqr(mc.player) > MAX_BOSS_DIST * MAX_BOSS_DIST) {
                    continue;
                }
                if (sense && level >= 4 && SenseKiClientState.isSensed(le.getId())) {
                    continue;
                }
                Vec3 p = le.getPosition(partial).add(0, le.getBbHeight() + BOSS_HEAD_OFFSET, 0);
                if (!project(p, g.guiWidth(), g.guiHeight())) {
                    continue;
                }
                g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                g.blit(CLASH_TEX, Math.round(projX) - 8, Math.round(projY) - 16,
                        U_BOSS, V_BOSS, 16, 16, CLASH_W, CLASH_H);
            }
        }

        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * One presence: bloom, waves, core, arcs, then status icons above.
     * Composition follows tier; strength weights it; level swaps the ingredients.
     */
    private static void drawPresence(GuiGraphics g, Minecraft mc, SenseKiPresence p,
                                     int level, float time, long now, float fade) {
        Vec3 a = p.anchor(mc, partial, now);
        if (!project(a, g.guiWidth(), g.guiHeight())) {
            return;
        }
        int cx = Math.round(projX);
        int cy = Math.round(projY);

        SenseKiDataPacket.Entry e = p.entry;
        // Clamped to 0..4 because STRENGTH_ALPHA, STRENGTH_CORE, HALO_SIZE and HALO_ALPHA each
        // have five entries.
        int strength = Mth.clamp(e.strength(), 0, STRENGTH_ALPHA.length - 1);
        float alpha = fade * p.lifeAlpha(now) * STRENGTH_ALPHA[strength];
        // Same cutoff as cell(). Skipping here saves the rest of the work.
        if (alpha <= 0.01F) {
            return;
        }
        // Bars never drop below a fixed floor, whatever the strength alpha.
        float barAlpha = Math.max(alpha, 0.85F
                * fade * p.lifeAlpha(now));
        boolean locked = p.id == LockOnClientState.targetId();
        boolean states = level >= 4; // state flags are only read from level 4
        boolean threat = states && e.has(32);
        boolean suppressing = states && e.has(4);
        boolean charging = states && e.has(1);
        boolean transformed = states && e.has(2);
        int color = colorOf(e, level, locked);
        // Divine-unknown presences get a fixed colour and a flickering alpha.
        boolean divineUnknown = e.has(128);
        if (divineUnknown) {
            color = C_DIVINE_UNKNOWN;
            alpha *= 0.55F + 0.45F * flicker(time, p.id);
        }

        // Breath: one 0..1 scalar paces every channel of this presence.
        float t = frac(time / period(e, level) + p.phase);
        // Suppressing presences flicker with hashed, time-bucketed jitter.
        float flicker = suppressing ? flicker(time, p.id) : 1.0F;

        SenseKiPresence.Tier tier = p.tier;
        boolean brief = level <= 1 || tier == SenseKiPresence.Tier.SIMPLE;
        // A brief presence breathes by pulsing the core itself.
        float coreAlpha = brief
                ? alpha * (0.35F + 0.65F * Math.max(0, 1 - t * 2))
                : alpha * flicker;

        // Halo: strength-weighted bloom, at least the charging size while charging.
        if (tier != SenseKiPresence.Tier.SIMPLE) {
            int hs = HALO_SIZE[strength];
            float ha = HALO_ALPHA[strength];
            // Charging replaces the halo only when its alpha beats the strength alpha. Strength 4
            // (0.55) keeps its own bloom.
            if (charging && CHARGING_HALO_ALPHA > ha) {
                hs = Math.max(hs, CHARGING_HALO_SIZE);
                ha = CHARGING_HALO_ALPHA;
            }
            if (hs > 0) {
                // Ranges from 0.7 to 1.0 on the base period, independent of the presence's own
                // breath pace.
                float breathe = 0.85F + 0.15F * Mth.sin((time / PERIOD_BASE + p.phase) * Mth.TWO_PI);
                tint(g, color, alpha * ha * breathe);
                g.blit(HALO, cx - hs / 2, cy - hs / 2, hs, hs, 0, 0, HALO_TEX, HALO_TEX, HALO_TEX, HALO_TEX);
            }
        }

        // Waves: ring-grow frames swept on the breath cycle; FULL runs two waves
        // half a cycle apart.
        if (tier != SenseKiPresence.Tier.SIMPLE) {
            int frames = (transformed || strength == 4) ? WAVE_FRAMES : WAVE_FRAMES_CALM;
            if (brief) {
                // One short ring pulse, then rest.
                if (t < 0.5F) {
                    // t × 2 sweeps all frames in the first half of the cycle. The second half is
                    // the rest.
                    wave(g, cx, cy, t * 2.0F, frames, false, color, alpha * flicker);
                }
            } else {
                int waves = tier == SenseKiPresence.Tier.FULL ? 2 : 1;
                for (int k = 0; k < waves; k++) {
                    // frac(t + 0.5k) keeps the second wave half a cycle behind the first, wrapping
                    // at 1.
                    wave(g, cx, cy, frac(t + 0.5F * k), frames, threat, color, alpha * flicker);
                }
            }
            // Threat one-shot: a bright ring on detection that fades quickly.
            if (threat) {
                float s = p.threatSeconds(now);
                // Negative values are skipped. The ring fades linearly: at 0.6 s it is at half
                // alpha, and at 1.2 s it is gone.
                if (s >= 0 && s < THREAT_BURST_SECONDS) {
                    // Column 7 of the wave row, which is the last ring frame.
                    cell(g, 7, 0, cx, cy, C_CORAL, alpha * (1.0F - s / THREAT_BURST_SECONDS));
                }
            }
        }

        // Contract seal: a gold mark over the core.
        if (states && e.has(16) && tier != SenseKiPresence.Tier.SIMPLE) {
            // The multiplier ranges from 0.35 to 0.85.
            float breathe = 0.6F + 0.25F * Mth.sin(time * 0.08F);
            cell(g, COL_SEAL, ROW_CORE_FILL, cx, cy, C_GOLD, alpha * breathe);
        }

        // Core: fill + ink pair, column by strength, offset for players.
        int col = STRENGTH_CORE[strength] + (level >= 2 && e.isPlayer() ? COL_CORE_PLAYER : 0);
        cell(g, col, ROW_CORE_FILL, cx, cy, color, coreAlpha);
        cell(g, col, ROW_CORE_INK, cx, cy, 0xFFFFFF, coreAlpha);

        if (brief || divineUnknown) {
            return; // no arcs, no icons
        }

        // Health for every non-brief tier; ki and stamina arcs for FULL only.
        if (e.hasHealth()) {
            float h = Mth.clamp(e.healthFraction(), 0, 1);
            if (level < 3) {
                // Below level 3 health shows as four discrete cells, filled by quarter.
                int lit = Math.round(h * 4.0F);
                for (int i = 0; i < 4; i++) {
                    if (i < lit) {
                        cell(g, i, ROW_CROWN, cx, cy, color, alpha);
                    } else {
                        cell(g, i, ROW_CROWN, cx, cy, C_TRACK, alpha * TRACK_ALPHA);
                    }
                }
            } else {
                arc(g, ROW_HEALTH_ARC, HEALTH_STEPS, h, cx, cy,
                        h <= 0.25F ? C_CORAL : C_CORE, barAlpha);
            }
        }
        if (tier != SenseKiPresence.Tier.FULL) {
            return;
        }
        if (e.ki() >= 0) {
            // ki and stamina are on a 0..1000 scale. Negative means the value is absent and the
            // arc is skipped.
            arc(g, ROW_KI_ARC, SIDE_STEPS, e.ki() / 1000.0F, cx, cy, C_CYAN, barAlpha);
        }
        if (e.stamina() >= 0) {
            arc(g, ROW_STAMINA_ARC, SIDE_STEPS, e.stamina() / 1000.0F, cx, cy, C_GOLD, barAlpha);
        }

        // Strength mark under the core (L3+).
        if (level >= 3) {
            // Strength marks use crown columns 4 to 7, right after the four health cells in
            // columns 0 to 3.
            cell(g, COL_STRENGTH + strengthLabel(strength), ROW_CROWN, cx, cy + STRENGTH_MARK_OFFSET, color, alpha);
        }

        // Status icons: up to five above the core (transforming / transformed /
        // charging / suppressing / combat).
        if (!states) {
            return;
        }
        // The flags are counted first so the row can be centred. The status() calls below must
        // test the same five bits.
        int flags = e.flags();
        int count = 0;
        if ((flags & 1) != 0) {
            count++;
        }
        if ((flags & 0x40) != 0) {
            count++;
        }
        if ((flags & 2) != 0) {
            count++;
        }
        if ((flags & 4) != 0) {
            count++;
        }
        if ((flags & 8) != 0) {
            count++;
        }
        if (count == 0) {
            return;
        }
        int top = cy - ICON_ROW_OFFSET - STATUS_ICON; // bottom edge ICON_ROW_OFFSET above the core centre
        // For example, 3 icons are 3 × 20 + 2 × 1 = 62 px wide, so x starts at cx − 31.
        int x = cx - (count * STATUS_ICON + (count - 1) * ICON_GAP) / 2;
        // Badges take their alpha from this colour and have no tint of their own.
        g.setColor(1.0F, 1.0F, 1.0F, alpha);
        x = status(g, x, top, flags, 64, ClientZenkaiHooks.ICON_TRANSFORMING);
        x = status(g, x, top, flags, 2, ClientZenkaiHooks.ICON_TRANSFORMED);
        x = status(g, x, top, flags, 1, ClientZenkaiHooks.ICON_KI_CHARGE);
        x = status(g, x, top, flags, 4, U_SUPPRESSING);
        status(g, x, top, flags, 8, ClientZenkaiHooks.ICON_IN_COMBAT);
    }

    /** A dense cluster: one calm wave and the cluster mark, alpha rising with
     *  the member count. */
    private static void drawCluster(GuiGraphics g, SenseKiClientState.Cluster c,
                                    float time, float fade) {
        if (!project(new Vec3(c.x(), c.y(), c.z()), g.guiWidth(), g.guiHeight())) {
            return;
        }
        int cx = Math.round(projX);
        int cy = Math.round(projY);
        // Alpha is 0.45 plus 0.1 per member and reaches the cap of 1.0 at six members.
        float alpha = fade * Math.min(1.0F, 0.45F + 0.1F * c.count());
        // The phase depends on member count, so clusters of different sizes do not pulse together.
        float t = frac(time / PERIOD_ECHO + c.count() * 0.137F);
        // Core colour when the strongest member is strength 3 or more.
        int color = c.maxStrength() >= 3 ? C_CORE : C_CYAN;
        wave(g, cx, cy, t, WAVE_FRAMES_CALM, false, color, alpha);
        cell(g, COL_CLUSTER, ROW_CORE_FILL, cx, cy, color, alpha);
        cell(g, COL_CLUSTER, ROW_CORE_INK, cx, cy, 0xFFFFFF, alpha);
    }

    /** One frame of the ring-grow wave; {@code closing} plays it inward. */
    private static void wave(GuiGraphics g, int cx, int cy, float t, int frames,
                             boolean closing, int color, float alpha) {
        float k = closing ? 1.0F - t : t;
        // Capped because a closing wave at t = 0 gives k = 1, which would index one frame past the
        // end.
        int frame = Math.min(frames - 1, (int) (k * frames));
        // Fade out as the ring travels.
        float a = alpha * WAVE_ALPHA * (1.0F - frame / (float) frames);
        if (a > 0.01F) {
            cell(g, frame, ROW_WAVES, cx, cy, color, a);
        }
    }

    /**
     * A radial arc bar: track first, value step over it.
     */
    private static void arc(GuiGraphics g, int row, int steps, float frac,
                            int cx, int cy, int color, float alpha) {
        // The track is the last step cell, drawn in full underneath. A zero fraction shows the
        // track only.
        cell(g, steps - 1, row, cx, cy, C_TRACK, alpha * TRACK_ALPHA);
        float f = Mth.clamp(frac, 0, 1);
        if (f <= 0) {
            return;
        }
        // ceil makes any nonzero fraction light at least one step. With 6 steps, 0.1 lights 1 and
        // 0.5 lights 3.
        int n = Mth.clamp((int) Math.ceil(f * steps), 1, steps);
        cell(g, n - 1, row, cx, cy, color, alpha);
    }

    private static int status(GuiGraphics g, int x, int y, int flags, int bit, ClientZenkaiHooks.IconUV uv) {
        if ((flags & bit) != 0) {
            ClientZenkaiHooks.drawBadge(g, x, y, uv);
            // x advances only when the badge draws, so absent states leave no gaps.
            return x + STATUS_ICON + ICON_GAP;
        }
        return x;
    }

    // ---------------------------------------------------------------- primitives

    private static void cell(GuiGraphics g, int col, int row, int cx, int cy, int rgb, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }
        tint(g, rgb, alpha);
        // The atlas is 256 × 224, so there are 8 columns by 7 rows of 32 px cells. col must stay
        // 0..7 and row 0..6.
        g.blit(ATLAS, cx - HALF, cy - HALF, col * CELL, row * CELL, CELL, CELL, ATLAS_W, ATLAS_H);
    }

    private static void tint(GuiGraphics g, int rgb, float alpha) {
        // Unpacks 0xRRGGBB into 0..1 channels. Alpha is clamped, since callers pass products that
        // can go out of range.
        g.setColor(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F, Mth.clamp(alpha, 0, 1));
    }

    /**
     * The presence tint: cyan, lerped toward coral (hostile) or core white
     * (friendly) by alignment (L2+), violet while suppressing and coral while
     * attacking (L4+); when locked, gold at L5+ or lifted toward white below.
     */
    public static int colorOf(SenseKiDataPacket.Entry e, int level, boolean locked) {
        int c = C_CYAN;
        if (level >= 2 && e.hasAlignment()) {
            int al = e.alignment();
            if (al < 0) {
                // Alignment is divided by 100. At −100 the colour moves 30% toward coral, and at
                // +100 it moves 25% toward core white.
                c = AlignmentPalette.lerpRgb(c, C_CORAL, ALIGN_TINT_HOSTILE * (-al / 100.0F));
            } else {
                c = AlignmentPalette.lerpRgb(c, C_CORE, ALIGN_TINT_FRIENDLY * (al / 100.0F));
            }
        }
        // Later steps override earlier ones: suppressing over alignment, attacking over
        // suppressing, and lock over everything.
        if (level >= 4 && e.has(4)) {
            c = C_VIOLET;
        }
        // Attacking overrides suppressing.
        if (level >= 4 && e.has(32)) {
            c = C_CORAL;
        }
        if (locked) {
            c = level >= 5 ? C_GOLD : AlignmentPalette.lerpRgb(c, 0xFFFFFF, LOCKED_BRIGHTEN);
        }
        // The mask keeps the result 24-bit, so callers can OR an alpha byte on top.
        return c & 0xFFFFFF;
    }

    private static float period(SenseKiDataPacket.Entry e, int level) {
        // Periods in ticks: level 1 uses 48, charging uses 12, and otherwise the base is 36.
        // Hostile gives 27 and friendly 45, and combat then multiplies by 0.8 (hostile in combat
        // gives 21.6).
        if (level <= 1) {
            return PERIOD_ECHO;
        }
        if (level >= 4 && e.has(1)) { // ki charging
            return PERIOD_CHARGING;
        }
        float p = PERIOD_BASE;
        if (e.hasAlignment()) {
            if (e.alignment() <= -ATTITUDE_ALIGNMENT) {
                p *= HOSTILE_PACE;
            } else if (e.alignment() >= ATTITUDE_ALIGNMENT) {
                p *= FRIENDLY_PACE;
            }
        }
        if (level >= 4 && e.has(8)) { // in combat
            p *= COMBAT_PACE;
        }
        return p;
    }

    private static float flicker(float time, int id) {
        // The value stays fixed for 3 ticks at a time and is mixed with the id, so presences do
        // not flicker in step. The result ranges from 0.35 to 1.0.
        int h = Mth.murmurHash3Mixer((int) (time / FLICKER_STEP) * 31 + id);
        return 0.35F + 0.65F * ((h & 0xFF) / 255.0F);
    }

    private static float frac(float v) {
        // floor keeps the result in [0, 1) for negative inputs too. For example, −0.25 gives 0.75.
        return v - Mth.floor(v);
    }

    private static boolean project(Vec3 world, int guiW, int guiH) {
        TMP.set((float) (world.x - camPos.x), (float) (world.y - camPos.y),
                (float) (world.z - camPos.z), 1.0F);
        VIEW.transform(TMP);
        PROJ.transform(TMP);
        if (TMP.w <= 0.05F) {
            return false;
        }
        float ndcX = TMP.x / TMP.w;
        float ndcY = TMP.y / TMP.w;
        projX = (ndcX * 0.5F + 0.5F) * guiW;
        projY = (1.0F - (ndcY * 0.5F + 0.5F)) * guiH;
        // The margin lets sprites centred just off-screen still draw their visible half. 24 is
        // more than HALF (16).
        return projX > -OFFSCREEN_MARGIN && projX < guiW + OFFSCREEN_MARGIN
                && projY > -OFFSCREEN_MARGIN && projY < guiH + OFFSCREEN_MARGIN;
    }

}
