package com.beltatix.zenkai.client.rage;

import com.beltatix.zenkai.client.aura.compose.LongTransformMode;
import com.beltatix.zenkai.event.ZenkaiPalAnimations;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.rage.LongTransformState;
import com.beltatix.zenkai.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The long-transformation scene: a pose animation, timed sounds, an optional
 * visual-only lightning strike and screen overlays, all driven off one gametime
 * clock per player.
 *
 * <p>Timeline (ticks): 0 heartbeat · {@value #T_RISE} rise · {@value #T_BURST} burst.</p>
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AwakeningScene {

    private AwakeningScene() {}

    /** Poses that get the lightning strike on their burst (FULL mode only). */
    private static final java.util.Set<String> LIGHTNING_POSES = java.util.Set.of(
        "roar", "clutch", "ssj3_long", "skyward", "ultra_ego", "beast", "oozaru", "super_oozaru", "ikari");

    /** Total scene length. */
    public static final int LENGTH_TICKS = 126;
    /** The overlays keep running a few ticks past the scene length. */
    private static final int OVERLAY_TICKS = LENGTH_TICKS + 12;
    private static final int T_RISE = 38;
    private static final int T_BURST = 80;
    public static final int BURST_TICKS = T_BURST;

    /** One running scene + its one-shot play markers. */
    private static final class Scene {
        int entityId;
        boolean self;
        ResourceLocation form;
        String trigger;
        boolean first;
        String pose;
        float[] rgb;
        LongTransformMode mode;
        long start;
        /**
         * One-shot markers: each cue plays once per scene, on the first tick its time is reached.
         */
        boolean heartbeat, rise, burst;
        double x, y, z; // sound/lightning anchor (feet)
    }

    /**
     * Holds at most one scene per entity id, because start removes any earlier one first.
     */
    private static final List<Scene> ACTIVE = new ArrayList<>();

    /**
     * Pick the animation pose: an ally rescue always gets "resolve", else the FormDef's
     * scene pose, else the built-in defaults — the beast form clutches, triggered
     * transformations kneel, everything else roars.
     */
    public static String pick(ResourceLocation form, String trigger) {
        if ("ALLY_RESCUED".equals(trigger)) {
            return "resolve";
        }
        FormDef def = FormDef.get(form);
        if (def != null && def.hasLongScenePose()) {
            return def.longScenePose();
        }
        if (form != null && FormIds.BEAST.equals(form)) {
            return "clutch";
        }
        if (trigger != null && !trigger.isEmpty()) {
            return "kneel";
        }
        return "roar";
    }

    /** Start one player's scene. No-ops in OFF mode. */
    public static void start(AbstractClientPlayer p, boolean self, LongTransformState.Pending info,
                             float[] rgb, LongTransformMode mode) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mode == LongTransformMode.OFF) {
            return;
        }
        ACTIVE.removeIf(s -> s.entityId == p.getId()); // a fresh scene supersedes a stale one
        Scene s = new Scene();
        s.entityId = p.getId();
        s.self = self;
        s.form = info.form();
        s.trigger = info.trigger();
        s.first = info.first();
        s.pose = pick(info.form(), info.trigger());
        // Copies the colour so later writes to the caller's array leave the scene unchanged; the
        // array needs at least three entries.
        s.rgb = new float[]{rgb[0], rgb[1], rgb[2]};
        s.mode = mode;
        s.start = mc.level.getGameTime();
        s.x = p.getX();
        s.y = p.getY();
        s.z = p.getZ();
        ACTIVE.add(s);

        ZenkaiPalAnimations.playRageScene(p, s.pose);
    }

    /** Ends the player's scene now and stops its animation. */
    public static void cancel(AbstractClientPlayer p) {
        ACTIVE.removeIf(s -> s.entityId == p.getId());
        ZenkaiPalAnimations.stopRageScene(p);
    }

    /**
     * The form of the scene playing for {@code entityId}, or null once
     * {@link #LENGTH_TICKS} have passed or no scene is running.
     */
    public static ResourceLocation activeForm(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        for (Scene s : ACTIVE) {
            // Scenes are kept past LENGTH_TICKS for the overlays, so the age is checked here.
            if (s.entityId == entityId && mc.level.getGameTime() - s.start < LENGTH_TICKS) {
                return s.form;
            }
        }
        return null;
    }

    /** The form being built up and how far along it is. */
    public record Buildup(ResourceLocation form, float progress) {}

    /**
     * The build-up for this player: progress 0→1 across the {@link #BURST_TICKS}
     * window, paired with the form — null once the burst is reached or no scene is running.
     */
    public static Buildup buildup(Player p, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        for (Scene s : ACTIVE) {
            if (s.entityId != p.getId() || s.form == null) continue;
            // For example, age 40 of the 80 burst ticks gives progress 0.5.
            float age = (mc.level.getGameTime() - s.start) + partialTick;
            if (age >= BURST_TICKS) return null; // burst reached — nothing left to build up
            return new Buildup(s.form, net.minecraft.util.Mth.clamp(age / BURST_TICKS, 0f, 1f));
        }
        return null;
    }

    // ---- marker-driven play ---------------------------------------------

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            ACTIVE.clear();
            return;
        }
        for (var it = ACTIVE.iterator(); it.hasNext(); ) {
            Scene s = it.next();
            long age = mc.level.getGameTime() - s.start;
            if (age >= OVERLAY_TICKS) {
                it.remove();
                continue;
            }
            // The anchor follows the player while loaded; after LENGTH_TICKS a vanished player
            // keeps the scene so the overlays and title finish at the last known position.
            if (mc.level.getEntity(s.entityId) instanceof AbstractClientPlayer p) {
                s.x = p.getX();
                s.y = p.getY();
                s.z = p.getZ();
            } else if (age < LENGTH_TICKS) {
                it.remove(); // player gone before the scene finished
                continue;
            }

            // The heartbeat fires on the first tick after start, at age 0 or just after.
            if (!s.heartbeat) {
                s.heartbeat = true;
                // Other players' scenes play louder (1.4) than your own.
                sound(mc, s, ModSounds.RAGE_HEARTBEAT.get(), s.self ? 1.0f : 1.4f, 1.0f);
            }
            // Cues test with >= and not ==, so a skipped tick still plays the cue late instead of
            // never.
            if (!s.rise && age >= T_RISE) {
                s.rise = true;
                sound(mc, s, ModSounds.RAGE_RISE.get(), s.self ? 1.0f : 1.4f, 1.0f);
            }
            if (!s.burst && age >= T_BURST) {
                s.burst = true;
                burst(mc, s);
            }
        }
    }

    /**
     * The burst: the burst sound, a trigger-keyed note if any, and in FULL mode a
     * lightning strike for the poses in {@link #LIGHTNING_POSES}.
     */
    private static void burst(Minecraft mc, Scene s) {
        sound(mc, s, ModSounds.RAGE_BURST.get(), 3.0f, 1.0f);
        SoundEvent note = noteFor(s);
        if (note != null) {
            sound(mc, s, note, s.self ? 1.0f : 1.6f, 1.0f);
        }
        if (s.mode == LongTransformMode.FULL && LIGHTNING_POSES.contains(s.pose)) {
            lightning(mc, s);
        }
    }

    /** The trigger's note, or null when the trigger has none. */
    private static SoundEvent noteFor(Scene s) {
        // A switch on a null String throws, so a missing trigger is mapped to "" and falls to
        // default.
        return switch (s.trigger == null ? "" : s.trigger) {
            case "ALLY_RESCUED" -> ModSounds.RAGE_NOTE_RESCUE.get();
            case "PET_DEATH" -> ModSounds.RAGE_NOTE_PET.get();
            case "ALLY_DEATH", "ALLY_DIES_WHILE_DOWNED", "CRITICAL_SURVIVAL", "ALLY_DOWNED",
                 "BODY_GESTURE" -> ModSounds.RAGE_NOTE_LOSS.get();
            default -> null;
        };
    }

    private static void sound(Minecraft mc, Scene s, SoundEvent ev, float volume, float pitch) {
        // Plays only on this client; the final false means no distance-based delay.
        mc.level.playLocalSound(s.x, s.y, s.z, ev, SoundSource.PLAYERS, volume, pitch, false);
    }

    /**
     * A client-side, visual-only {@link LightningBolt} placed next to the player:
     * no fire, no damage.
     */
    private static void lightning(Minecraft mc, Scene s) {
        try {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(mc.level);
            if (bolt == null) {
                return;
            }
            // Offset 3 blocks east and 2 north of the player's feet.
            bolt.moveTo(s.x + 3.0, s.y, s.z - 2.0);
            bolt.setVisualOnly(true); // no fire, no damage
            mc.level.addEntity(bolt);
        } catch (RuntimeException ignored) {
            // The strike is purely cosmetic; a failure just skips it.
        }
    }

    // ---- screen effects ---------------------------------------------------

    /** Partial-ticked age of your own scene, or negative when none is playing. */
    public static float selfElapsed(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return -1;
        // Returns the first scene marked self.
        for (Scene s : ACTIVE) if (s.self) {
            return (mc.level.getGameTime() - s.start) + partialTick;
        }
        return -1;
    }

    /**
     * HUD overlays: your own scene gets the screen tint, vignette and the form title;
     * nearby observers in FULL mode get a short colour flash.
     */
    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Overlays are skipped while any screen is open.
        if (mc.level == null || mc.screen != null || ACTIVE.isEmpty()) return;
        GuiGraphics g = e.getGuiGraphics();
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        int w = g.guiWidth(), h = g.guiHeight();
        for (Scene s : ACTIVE) {
            float age = (mc.level.getGameTime() - s.start) + pt;
            if (s.self) {
                if (age < LENGTH_TICKS) {
                    selfLayers(g, s, age, w, h);
                }
                title(g, mc, s, age, w, h); // the title runs on its own timeline, past the scene length
            } else if (s.mode == LongTransformMode.FULL) {
                observerFlash(g, mc, s, age, w, h);
            }
        }
    }

    private static void selfLayers(GuiGraphics g, Scene s, float age, int w, int h) {
        boolean full = s.mode == LongTransformMode.FULL;
        // The dim: full-screen darkening up to the burst, FULL mode only.
        if (full) {
            // Eases in over ticks 0–52, holds until the burst at 80, then fades out over 3 ticks
            // (gone by 83).
            float dim = age < 52 ? ease(age / 52f) : (age < T_BURST ? 1f : Math.max(0f, 1f - (age - T_BURST) / 3f));
            fill(g, 0, 0, w, h, 0x000000, 0.42f * dim);
        }
        // The vignette: rises over the first half, holds through the burst, released after.
        float vig = age < 63 ? ease(age / 63f) : (age < T_BURST + 6 ? 1f : Math.max(0f, 1f - (age - T_BURST - 6) / 30f));
        vignette(g, w, h, rgb(s.rgb), (full ? 0.55f : 0.35f) * vig);
        // A whitish flash at the burst, FULL mode only.
        if (full && age >= T_BURST && age < T_BURST + 10) {
            float f = 1f - (age - T_BURST) / 10f;
            // The fade is squared: at 5 ticks past the burst f is 0.5, so alpha is 0.65 × 0.25 ≈
            // 0.16.
            fill(g, 0, 0, w, h, mix(0xFFFFFF, rgb(s.rgb), 0.25f), 0.65f * f * f);
        }
    }

    /** Observer flash: a short full-screen colour flash at the burst, fading with distance. */
    private static void observerFlash(GuiGraphics g, Minecraft mc, Scene s, float age, int w, int h) {
        if (age < T_BURST || age >= T_BURST + 7 || mc.player == null) {
            return;
        }
        double d = Math.sqrt(mc.player.distanceToSqr(new net.minecraft.world.phys.Vec3(s.x, s.y, s.z)));
        // Strength is 1 at the observer's own position and 0 at 32 blocks; 16 blocks gives 0.5.
        float near = net.minecraft.util.Mth.clamp(1f - (float) d / 32f, 0f, 1f);
        if (near <= 0) {
            return;
        }
        float f = 1f - (age - T_BURST) / 7f;
        fill(g, 0, 0, w, h, mix(0xFFFFFF, rgb(s.rgb), 0.3f), 0.32f * near * f);
    }

    /** First-ever transformations only: the form's name and a subtitle fade in after the burst. */
    private static void title(GuiGraphics g, Minecraft mc, Scene s, float age, int w, int h) {
        if (!s.first || s.form == null) {
            return;
        }
        // The title starts 6 ticks after the burst, at 86.
        int title0 = T_BURST + 6;
        if (age < title0 || age > LENGTH_TICKS + 10) {
            return;
        }
        // Fades in over 86–96, holds until 122, then fades over 14 ticks, reaching 0 exactly at
        // 136 where the cut-off above falls.
        float a = age < title0 + 10 ? (age - title0) / 10f : (age < 122 ? 1f : Math.max(0f, 1f - (age - 122) / 14f));
        // Stops before alpha nears zero, since the font renderer draws text colours with almost no
        // alpha bits as opaque.
        if (a <= 0.02f) {
            return;
        }
        int alpha = (int) (255 * a);
        int color = (alpha << 24) | mix(0xFFFFFF, rgb(s.rgb), 0.55f);
        net.minecraft.network.chat.Component name =
            net.minecraft.network.chat.Component.translatable(FormDef.nameKey(s.form));
        net.minecraft.network.chat.Component sub =
            net.minecraft.network.chat.Component.translatable("zenkai.rage_scene.title.subtitle");
        net.minecraft.client.gui.Font font = mc.font;
        com.mojang.blaze3d.vertex.PoseStack pose = g.pose();
        // Name: large, slowly growing, with an outline.
        pose.pushPose();
        // The name grows from 3.0× to 3.15× over the first 40 ticks of the title.
        float scale = 3.0f + 0.15f * Math.min(1f, (age - title0) / 40f);
        pose.translate(w / 2f, h * 0.30f, 0f);
        pose.scale(scale, scale, 1f);
        int outline = ((int) (alpha * 0.85f) << 24) | 0x101010;
        int nx = -font.width(name) / 2, ny = -font.lineHeight / 2;
        // Eight one-pixel offsets in dark grey form the outline under the name.
        for (int[] d : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, 1}, {-1, 1}, {1, -1}}) {
            g.drawString(font, name, nx + d[0], ny + d[1], outline, false);
        }
        g.drawString(font, name, nx, ny, color, false);
        pose.popPose();
        // Subtitle: small, under the name.
        pose.pushPose();
        // Placed 20 GUI pixels below the name's centre.
        pose.translate(w / 2f, h * 0.30f + 20f, 0f);
        pose.scale(1.2f, 1.2f, 1f);
        int sx = -font.width(sub) / 2;
        for (int[] d : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
            g.drawString(font, sub, sx + d[0], d[1], outline, false);
        }
        g.drawString(font, sub, sx, 0, (alpha << 24) | 0xF0F0F0, false);
        pose.popPose();
    }

    // ---- draw helpers ----------------------------------------------------

    private static float ease(float x) {
        x = net.minecraft.util.Mth.clamp(x, 0f, 1f);
        // Smoothstep: 0 and 1 stay put, 0.5 gives 0.5, with a flat start and end.
        return x * x * (3f - 2f * x);
    }

    private static int rgb(float[] c) {
        // Packs 0–1 channels into 0xRRGGBB; {1, 0.5, 0} gives 0xFF7F00. Values outside 0–1 are
        // clamped.
        return (net.minecraft.util.Mth.clamp((int) (c[0] * 255), 0, 255) << 16)
            | (net.minecraft.util.Mth.clamp((int) (c[1] * 255), 0, 255) << 8)
            | net.minecraft.util.Mth.clamp((int) (c[2] * 255), 0, 255);
    }

    private static int mix(int a, int b, float t) {
        // t = 0 gives a and t = 1 gives b; mixing white with t = 0.25 keeps 75% white.
        int red = (int) net.minecraft.util.Mth.lerp(t, (a >> 16) & 255, (b >> 16) & 255);
        int green = (int) net.minecraft.util.Mth.lerp(t, (a >> 8) & 255, (b >> 8) & 255);
        int blue = (int) net.minecraft.util.Mth.lerp(t, a & 255, b & 255);
        return (red << 16) | (green << 8) | blue;
    }

    private static void fill(GuiGraphics g, int x0, int y0, int x1, int y1, int rgb, float alpha) {
        int a = net.minecraft.util.Mth.clamp((int) (alpha * 255), 0, 255);
        // Alpha that rounds to 0 skips the draw.
        if (a <= 0) return;
        g.fill(x0, y0, x1, y1, (a << 24) | (rgb & 0xFFFFFF));
    }

    /** Edge vignette from stacked band rects — no shader needed. */
    private static void vignette(GuiGraphics g, int w, int h, int rgb, float alpha) {
        if (alpha <= 0.01f) return;
        int steps = 10;
        // Each edge band covers 1/7 of the width and 1/6 of the height, never under 8 pixels.
        int bandX = Math.max(8, w / 7), bandY = Math.max(8, h / 6);
        for (int i = 0; i < steps; i++) {
            // Ring 0 at the edge gets alpha × 0.5; ring 9 gets alpha × 0.005.
            float k = 1f - i / (float) steps; // bright at the rim, fading inward
            float a = alpha * k * k * 0.5f;
            // Ring i ends where ring i + 1 begins, so the integer-divided rings tile with no gaps.
            int dx = (bandX * i) / steps, dy = (bandY * i) / steps;
            int dx2 = (bandX * (i + 1)) / steps, dy2 = (bandY * (i + 1)) / steps;
            // four bands per ring: top, bottom, left, right
            fill(g, 0, dy, w, dy2, rgb, a);
            // Horizontal and vertical bands both cover the corners, so the corners come out
            // stronger.
            fill(g, 0, h - dy2, w, h - dy, rgb, a);
            fill(g, dx, 0, dx2, h, rgb, a);
            fill(g, w - dx2, 0, w - dx, h, rgb, a);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        ACTIVE.clear();
    }
}
