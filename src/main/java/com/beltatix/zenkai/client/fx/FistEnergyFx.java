package com.beltatix.zenkai.client.fx;

import com.beltatix.zenkai.client.PlayerHandTracker;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiRibbon;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxColors;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxCompositeRenderer;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxGeometry;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxProfile;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxRenderTypes;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.combat.KiFist;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.kiweapon.KiWeaponState;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.registry.ModParticles;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Energy boxes wrapping a player's fists: the Ki Fist (aura tint) and
 * Ultra Ego (fixed tint). Each free fist gets its own box, following the
 * tracked hand anchors and axes, drawn as translucent faces plus glowing
 * edge columns, with occasional sparks on the box surface.
 *
 * <p>Drawn for every player except the local player in first-person view.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class FistEnergyFx {

    private FistEnergyFx() {}

    /** Per-style content setup. */
    private record Style(float arcRate, float sparkRate, boolean rising, KiVfxProfile edges) {}

    /** Rates per tick: whole part always spawns, fractional part is rolled as a chance. */
    private static final Style ULTRA_EGO = new Style(0f, 0.35f, true, KiVfxProfile.KI_WEAPON_JAGGED);
    private static final Style KI_FIST = new Style(0f, 0.2f, false, KiVfxProfile.KI_WEAPON);

    /** Extra pixels the box extends past the fingertip. */
    private static final float TIP_PAD_PX = 0.3f;

    private static final float FADE_IN = 0.3f, FADE_OUT = 0.45f;

    /** Per player: [fist-aura, ultra-ego] ramps, lerped so the box fades in and out. */
    private static final Map<Integer, float[]> RAMP = new HashMap<>();
    private static final Map<Integer, Long> LAST_SPARK_TICK = new HashMap<>();
    private static long lastNanos = 0L;

    /** Ultra Ego tint and its hot edge colour. */
    public static final int UE_TINT = 0x8A1FE0, UE_HOT = 0xD04CFF;

    /** Ultra Ego is active when the skill is learned and either the form is worn or the toggle is on. */
    public static boolean ultraEgoActive(Player p) {
        if (SkillEffects.level(p, "ultra_ego") <= 0) return false;
        PlayerFormAttachment form = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get());
        return FormIds.ULTRA_EGO.equals(form.getFormId()) || SkillToggles.isOn(p, "ultra_ego");
    }

    /** Free to carry fists: empty hand, no weapon overlay. */
    private static boolean fistFree(Player p, HumanoidArm arm) {
        if (KiWeaponState.variantForArm(p, arm) != null) return false;
        return (arm == p.getMainArm() ? p.getMainHandItem() : p.getOffhandItem()).isEmpty();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        RAMP.clear();
        LAST_SPARK_TICK.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        // The event fires once per render stage; everything below runs only in the after-particles
        // pass.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        // Without a level there are no players to fade, so all ramps are dropped.
        if (mc.level == null) { RAMP.clear(); return; }
        long nanos = System.nanoTime();
        // The first frame gets dt 0 so a ramp never jumps. dt is capped at 0.1 s, so after a stall
        // a ramp moves at most 0.1/0.3 ≈ 0.33 toward full in one frame. At 60 fps (dt ≈ 0.0167) a
        // fade-in takes 18 frames.
        float dt = lastNanos == 0 ? 0f : Math.min(0.1f, (nanos - lastNanos) / 1_000_000_000f);
        lastNanos = nanos;
        Vec3 camPos = e.getCamera().getPosition();
        PoseStack pose = e.getPoseStack();
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        long now = mc.level.getGameTime();
        boolean enabled = ClientConfig.kiFistAura();

        for (Player p : mc.level.players()) {
            float[] ramp = RAMP.get(p.getId());
            boolean wantFist = enabled && KiFist.isOn(p);
            boolean wantUe = enabled && ultraEgoActive(p);
            // Players with no entry and nothing wanted never get an entry.
            if (ramp == null && !wantFist && !wantUe) continue;
            if (ramp == null) ramp = new float[2];
            ramp[0] = Mth.clamp(ramp[0] + (wantFist ? dt / FADE_IN : -dt / FADE_OUT), 0f, 1f);
            ramp[1] = Mth.clamp(ramp[1] + (wantUe ? dt / FADE_IN : -dt / FADE_OUT), 0f, 1f);
            // The entry goes only once both ramps hit zero, so the map holds just active or fading
            // players.
            if (ramp[0] <= 0f && ramp[1] <= 0f) { RAMP.remove(p.getId()); continue; }
            // Ramps advance before the first-person skip below, so switching to third person shows
            // the current fade level.
            RAMP.put(p.getId(), ramp);

            // your own first-person view stays clean
            if (p == mc.player && mc.options.getCameraType().isFirstPerson()) continue;

            PlayerHandTracker.Anchors anchors = PlayerHandTracker.get(p.getId());
            Vec3[] axes = PlayerHandTracker.axes(p.getId());
            // The ramp still advanced this frame even when the tracker has no data for this
            // player.
            if (anchors == null || axes == null) continue;
            // each box's frame comes from its own hand's axes
            Vec3[] rAx = {axes[0], axes[1], axes[2]};
            // Axes 0-2 are the right hand's frame, 3-5 the left's, and 6 and 7 the hand pivots as
            // offsets from the camera.
            Vec3[] lAx = {axes[3], axes[4], axes[5]};
            ArmGeometry.Arm ra = ArmGeometry.of(p, true);
            ArmGeometry.Arm la = ArmGeometry.of(p, false);
            Vec3 right = camPos.add(axes[6]);
            Vec3 left = camPos.add(axes[7]);

            // Render runs every frame but sparks are gated to once per game tick per player. All
            // four boxes of a player share this frame's flag.
            boolean spark = LAST_SPARK_TICK.getOrDefault(p.getId(), -1L) != now;
            if (spark) LAST_SPARK_TICK.put(p.getId(), now);

            boolean rightFree = fistFree(p, HumanoidArm.RIGHT);
            boolean leftFree = fistFree(p, HumanoidArm.LEFT);
            if (ramp[0] > 0.01f) {
                // The mask drops any alpha byte, leaving plain RGB.
                int rgb = AuraColors.resolve(p) & 0xFFFFFF;
                if (rightFree) box(pose, camPos, right, rAx, KI_FIST, rgb, hotOf(rgb), 0, ramp[0],
                        now + pt, spark, ra);
                if (leftFree) box(pose, camPos, left, lAx, KI_FIST, rgb, hotOf(rgb), 1, ramp[0],
                        now + pt, spark, la);
            }
            // Ultra Ego boxes are drawn on both hands without the free-fist check.
            if (ramp[1] > 0.01f) {
                // slots 2/3 so the two fists never pulse in sync
                box(pose, camPos, right, rAx, ULTRA_EGO, UE_TINT, UE_HOT, 2, ramp[1],
                        now + pt, spark, ra);
                box(pose, camPos, left, lAx, ULTRA_EGO, UE_TINT, UE_HOT, 3, ramp[1],
                        now + pt, spark, la);
            }
        }
    }

    /** Hot core of a tint: each channel lifted 55% of the way toward white. */
    private static int hotOf(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Truncating cast. Channel 100 becomes 100 + 155·0.55 = 185.25, stored as 185; 255 stays
        // 255.
        r = (int) (r + (255 - r) * 0.55); g = (int) (g + (255 - g) * 0.55); b = (int) (b + (255 - b) * 0.55);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * One fist box: six translucent faces + 12 edge columns, submitted at the
     * box centre. Its half-axes come from this hand's own axes scaled by the
     * arm geometry, so the box rotates with the hand.
     */
    private static void box(PoseStack pose, Vec3 camPos, Vec3 pivot, Vec3[] ax, Style st,
                            int tint, int hot, int slot, float ramp, float time, boolean spark,
                            ArmGeometry.Arm arm) {
        // Smoothstep of the ramp: 0.25 gives 0.156, 0.5 gives 0.5.
        float eased = ramp * ramp * (3f - 2f * ramp);
        // The box grows from 60% to 100% size as it fades in. It also breathes by up to 3%, with a
        // period of about 18 ticks (2π/0.35). Each slot shifts the phase by one radian.
        float k = (0.6f + 0.4f * eased)
                * (1f - 0.03f * (0.5f + 0.5f * Mth.sin(time * 0.35f + slot)));
        // One model pixel is 1/16 block.
        float px = 0.0625f;
        Vec3 ex = ax[0].scale(arm.hx() * px * k);
        Vec3 ey = ax[1].scale(arm.hand() / 2f * px * k); // half the hand length
        Vec3 ez = ax[2].scale(arm.hz() * px * k);
        // centre offset along the arm to the fingertip (plus padding), then back half a hand
        Vec3 center = pivot.add(ax[0].scale(arm.cx() * px))
                .add(ax[1].scale((arm.tip() + TIP_PAD_PX) * px))
                .subtract(ey);

        // The centre is pushed out by the unscaled tip and pulled back by the scaled half-length
        // ey. So the fingertip face stays put as k changes, and the box grows toward the wrist.
        // Drawing is deferred; the lambda captures this frame's centre and half-axes.
        KiVfxFrameQueue.submit(pose, center.subtract(camPos), (ps, buf) -> {
            // Sparks below still spawn when render types are unavailable.
            if (!KiVfxRenderTypes.available()) return;
            float r = ((tint >> 16) & 0xFF) / 255f, g = ((tint >> 8) & 0xFF) / 255f, b = (tint & 0xFF) / 255f;
            ps.pushPose();
            ps.translate(center.x - camPos.x, center.y - camPos.y, center.z - camPos.z);
            // eight corners as offsets from the box centre
            Vec3[] c = new Vec3[8];
            for (int i = 0; i < 8; i++) {
                // Corner index bits pick signs: bit 0 for ex, bit 1 for ey, bit 2 for ez. For
                // example, 5 is +ex, −ey, +ez.
                c[i] = ex.scale((i & 1) == 0 ? -1 : 1)
                        .add(ey.scale((i & 2) == 0 ? -1 : 1))
                        .add(ez.scale((i & 4) == 0 ? -1 : 1));
            }
            // filled faces, each drawn as a two-point ribbon on the trail shader
            RenderType soft =
                    KiVfxRenderTypes.soft(KiVfxRenderTypes.TRAIL_TEXTURE);
            VertexConsumer vc = buf.getBuffer(soft);
            // Each face lists its corners around the quad. The ribbon takes (f0,f1) and (f3,f2) as
            // its two edges.
            int[][] faces = {{0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4},
                    {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}};
            // One alpha per ribbon point, peaking at 0.28 when fully faded in.
            float[] a = {0.28f * eased, 0.28f * eased};
            for (int[] f : faces) {
                KiRibbon.surface(vc, ps.last(),
                        List.of(c[f[0]], c[f[1]]), List.of(c[f[3]], c[f[2]]),
                        a, Vec3.ZERO, r, g, b);
            }
            // Faces are flushed before the edge columns switch render types.
            buf.endBatch(soft);
            // the 12 edges as hot columns
            KiVfxColors.begin(hot);
            KiVfxRenderTypes.resetAxis();
            // First the four edges along ey (bit 1 differs), then the −ey square ring, then the
            // +ey ring.
            int[][] edges = {{0, 2}, {1, 3}, {4, 6}, {5, 7},
                    {0, 1}, {1, 5}, {5, 4}, {4, 0},
                    {2, 3}, {3, 7}, {7, 6}, {6, 2}};
            for (int[] e : edges) {
                Vec3 from = c[e[0]], to = c[e[1]];
                List<Vec3> pts = new ArrayList<>(List.of(from,
                        from.add(to).scale(0.5), to));
                KiVfxCompositeRenderer
                        .renderColumn(buf, st.edges, ps, KiVfxGeometry.tubePath(pts, 0f),
                                0.011f, 1f, r, g, b, eased, false, 1f);
            }
            ps.popPose();
        });

        // Sparks need both this tick's flag and a ramp past 0.3.
        if (spark && ramp > 0.3f) sparks(center, st, tint, ex, ey, ez);
    }

    /**
     * Arcs and sparks spawned within the box, moving away from its centre.
     * Called at most once per player per tick; rates are counts per call with
     * the fractional part rolled as a chance.
     */
    private static void sparks(Vec3 center, Style st, int rgb, Vec3 ex, Vec3 ey, Vec3 ez) {
        Minecraft mc = Minecraft.getInstance();
        RandomSource rng = mc.level.random;
        // A rate of 0.35 gives zero guaranteed plus a 35% chance of one. A rate of 0 never spawns.
        int arcs = (int) st.arcRate + (rng.nextFloat() < st.arcRate - (int) st.arcRate ? 1 : 0);
        int sparks = (int) st.sparkRate + (rng.nextFloat() < st.sparkRate - (int) st.sparkRate ? 1 : 0);
        for (int i = 0; i < arcs + sparks; i++) {
            // random point inside the box, along the hand's own axes
            Vec3 p = center
                    .add(ex.scale(rng.nextDouble() * 2 - 1))
                    .add(ey.scale(rng.nextDouble() * 2 - 1))
                    .add(ez.scale(rng.nextDouble() * 2 - 1));
            // outward velocity: away from the box centre
            Vec3 d = p.subtract(center).normalize();
            if (i < arcs) {
                mc.level.addParticle(ModParticles.arc(rgb, 0.22f),
                        p.x, p.y, p.z, d.x, d.y, d.z);
            } else {
                // Rising styles add a fixed upward drift on top of the outward push.
                double up = st.rising ? 0.05 : 0.0;
                mc.level.addParticle(ModParticles.spark(rgb, 0.3f),
                        p.x, p.y, p.z, d.x * 0.04, d.y * 0.04 + up, d.z * 0.04);
            }
        }
    }
}
