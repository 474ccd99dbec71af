package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.AuraClientState;
import com.beltatix.zenkai.client.aura.AuraClock;
import com.beltatix.zenkai.client.aura.AuraTiltController;
import com.beltatix.zenkai.client.aura.compose.component.AuraComponent;
import com.beltatix.zenkai.client.aura.compose.component.AuraComponentConfig;
import com.beltatix.zenkai.client.aura.compose.component.ShellComponent;
import com.beltatix.zenkai.client.aura.flame.AuraFlameColors;
import com.beltatix.zenkai.client.aura.flame.AuraFlameParams;
import com.beltatix.zenkai.client.aura.flame.AuraFlameTuning;
import com.beltatix.zenkai.client.aura.flame.AuraSystemDispatcher;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxColors;
import com.beltatix.zenkai.client.render_and_model_entities.kivfx.KiVfxFrameQueue;
import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.event.tick.OverlayMetersSystem;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.aura.AuraProfile;
import com.beltatix.zenkai.feature.aura.AuraState;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Single aura render pass: builds an {@link AuraFrame} per aura-casting player (one
 * loop over the level's players), then every layer renders from it — the geometry
 * body and any components the player's {@link AuraStyle} configures.
 *
 * <p>Runtime lifecycle: a player is in {@link #RUNTIMES} from first activity
 * until the ramp-out finished after release, so the aura stays solid while it
 * charges and fades out after release instead of popping out.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraComposer {

    private AuraComposer() {}

    /** Past this distance no aura layer is drawn. */
    private static final double MAX_DIST = 64.0;

    /**
     * How far beside the player the comparison ghost is placed, measured from
     * their body facing.
     */
    private static final float COMPARE_OFFSET = 2.5F;

    // Body opacity an always-on aura settles to while not charging.
    private static final float IDLE_BODY_ALPHA = 0.5F;
    /** Seconds an always-on aura takes to gather to full while charging, and to
     *  thin back out afterwards. */
    private static final float IDLE_CHARGE_IN = 0.5F;
    private static final float IDLE_CHARGE_OUT = 1.2F;

    /** Per-player render state, orchestrator + every layer. */
    private static final class Runtime {
        final AuraFrame frame = new AuraFrame();
        final TransformFx transform = new TransformFx();
        final FlightTrail trail = new FlightTrail();
        float ramp;          // fade 0 → 1
        float charge;        // idle-aura wind-up 0 → 1
        /**
         * Zero marks a runtime that has not been processed yet; process then uses dt 0 for that
         * first frame.
         */
        long lastNanos;
        /** Last visible profile — drives the fade-out. */
        @Nullable AuraProfile lastProfile;
        /** Style the components were built from; rebuilt when the style changes. */
        @Nullable AuraStyle style;
        /** Last form id seen — a change starts the transformation sequence. */
        @Nullable net.minecraft.resources.ResourceLocation lastFormId;
        /**
         * Guards the first form seen by a fresh runtime, so the player's initial form is not taken
         * as a form change.
         */
        boolean seenForm;
        /** Form the pending notice already moved us to — suppresses the
         *  redundant form-change transform the sync causes afterwards. */
        @Nullable net.minecraft.resources.ResourceLocation skipChangeTo;
        final List<AuraComponent> components = new ArrayList<>();

        /**
         * Alive means any component still animating, a transformation running, or the trail still
         * showing.
         */
        boolean componentsAlive() {
            for (AuraComponent c : components) if (c.alive()) return true;
            return transform.running() || trail.alive();
        }

        void rebuild(AuraStyle s) {
            style = s;
            components.clear();
            for (AuraComponentConfig cfg : s.effectiveComponents()) components.add(cfg.create());
        }
    }

    /** One runtime per player with a live aura. */
    private static final Map<Integer, Runtime> RUNTIMES = new HashMap<>();
    /**
     * Reused every frame to avoid allocating; holds the ids of all client players seen this frame.
     */
    private static final Set<Integer> SEEN = new HashSet<>();
    /** The comparison ghost's own runtime, separate from the player's. */
    @Nullable private static Runtime ghost;

    /** Whether the composer has built state for this entity. */
    public static boolean hasRuntime(int id) {
        return RUNTIMES.containsKey(id);
    }

    /**
     * @return the player's ground mode, or null when the composed system is off
     *         or the player has no styled runtime
     */
    @Nullable
    public static String groundModeOf(int id) {
        if (!com.beltatix.zenkai.client.aura.flame.AuraSystemDispatcher.useComposed()) return null;
        Runtime rt = RUNTIMES.get(id);
        if (rt == null || rt.style == null) return null;
        // An unset style ground defers to the family.
        return rt.style.ground() != null ? rt.style.ground() : rt.style.family().ground();
    }

    @SubscribeEvent
    public static void onRenderLevel(net.neoforged.neoforge.client.event.RenderLevelStageEvent e) {
        // Drawing happens only at this stage; onFrameEnd listens to the same event at AFTER_LEVEL.
        if (e.getStage() != net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        boolean composed = mc.level != null && AuraSystemDispatcher.useComposed();
        // Runtimes still fading out keep the pass running after the composed
        // system is switched off.
        if (mc.level == null || (!composed && RUNTIMES.isEmpty() && ghost == null)) {
            // With no level, or nothing composed and nothing fading, all state including the ghost
            // is discarded.
            RUNTIMES.clear();
            ghost = null;
            return;
        }
        net.minecraft.client.Camera cam = e.getCamera();
        Vec3 camPos = cam.getPosition();
        Vector3f left = cam.getLeftVector();
        Vector3f up = cam.getUpVector();
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        // Ticks to seconds at 20 ticks per second: 100 ticks plus 0.5 partial gives 5.025 s.
        float seconds = (float) ((AuraClock.ticks() + pt) / 20.0);
        // Debug frame-rate cap: floor time into discrete steps.
        if (com.beltatix.zenkai.client.aura.compose.AuraDebug.lookFps > 0.0F) {
            // Snaps time to multiples of 1/lookFps. At 12, 5.03 s becomes floor(60.36) / 12 = 5.0
            // s.
            seconds = (float) Math.floor(seconds * com.beltatix.zenkai.client.aura.compose.AuraDebug.lookFps)
                    / com.beltatix.zenkai.client.aura.compose.AuraDebug.lookFps;
        }
        // Shader time follows the render partial tick; restored after the pass.
        AuraClock.bindShaderTime(pt);
        // Fades use wall-clock nanoseconds, not game ticks, so their speed follows real time.
        long now = System.nanoTime();
        PoseStack pose = e.getPoseStack();
        boolean hud = com.beltatix.zenkai.client.aura.compose.AuraDebug.hud;
        if (hud) com.beltatix.zenkai.client.aura.compose.AuraDebug.LINES.clear();

        SEEN.clear();
        for (Player pl : mc.level.players()) {
            if (!(pl instanceof AbstractClientPlayer p)) continue;
            int id = p.getId();
            // Every client player is recorded, active or not, so an inactive player whose aura is
            // still fading keeps its runtime through the retainAll below.
            SEEN.add(id);
            Runtime rt = RUNTIMES.get(id);
            boolean self = p == mc.player;
            boolean charging = composed && AuraClientState.isAuraActive(p);
            // The own always-on aura is off in first person.
            boolean alwaysOn = composed && alwaysOnAura(p)
                    && !(self && mc.options.getCameraType().isFirstPerson());
            // A pending long transformation also activates the aura.
            boolean active = charging || alwaysOn
                    || com.beltatix.zenkai.feature.rage.LongTransformState.pending(p.getUUID());
            // A runtime is created only on activity; an existing one keeps being processed while
            // inactive so its ramp can fall back to zero.
            if (rt == null) {
                if (!active) continue;
                rt = new Runtime();
                RUNTIMES.put(id, rt);
            }
            // The debug type override applies only to the local player.
            String type = self && com.beltatix.zenkai.client.aura.compose.AuraDebug.typeOverride != null
                    ? com.beltatix.zenkai.client.aura.compose.AuraDebug.typeOverride : formAuraType(p);
            if (!process(rt, p, self, false, type, active, alwaysOn, charging,
                    pt, seconds, now, camPos, left, up, pose, mc)) {
                RUNTIMES.remove(id);
                continue;
            }
            if (hud && self) describe(rt, type);
        }
        // Despawned/unloaded players leave play: drop their state.
        RUNTIMES.keySet().retainAll(SEEN);
        // Anchor state is trimmed with the same set of ids as the runtimes.
        AuraAnchor.retain(SEEN);

        // Comparison ghost (dev tool): the local player drawn a second time
        // beside themselves with the compare type.
        if (composed && com.beltatix.zenkai.client.aura.compose.AuraDebug.compareType != null
                && mc.player != null) {
            // The ghost always runs as active and charging, and its process result is ignored, so
            // it is never faded out; it lives until the compare type is cleared.
            if (ghost == null) ghost = new Runtime();
            process(ghost, mc.player, true, true,
                    com.beltatix.zenkai.client.aura.compose.AuraDebug.compareType,
                    true, false, true, pt, seconds, now, camPos, left, up, pose, mc);
        } else ghost = null;

        AuraClock.restoreShaderTime(pt);
    }

    /** Always-on auras come from UI forms. */
    private static boolean alwaysOnAura(AbstractClientPlayer p) {
        return OverlayMetersSystem.isUiForm(
                p.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId());
    }

    /**
     * Runs one player's full render pass. @return false = the runtime can be dropped.
     */
    private static boolean process(Runtime rt, AbstractClientPlayer p, boolean self,
                                   boolean isGhost, String auraType,
                                   boolean active, boolean alwaysOn, boolean charging,
                                   float pt, float seconds, long now, Vec3 camPos,
                                   Vector3f left, Vector3f up, PoseStack pose, Minecraft mc) {
        // A running transformation keeps the aura active.
        if (!isGhost && rt.transform.running()) active = true;
        // Wall-clock dt, capped at 0.1 s.
        float dt = rt.lastNanos == 0 ? 0F : Math.min(0.1F, (now - rt.lastNanos) / 1_000_000_000F);
        // A long stall, such as a paused game, gives at most 0.1 s of ramp change instead of
        // snapping the fade.
        rt.lastNanos = now;
        // Fade ramp — every rendered element fades with it.
        float fadeIn = Math.max(0.01F, AuraFlameTuning.get(AuraFlameTuning.Param.FADE_IN));
        float fadeOut = Math.max(0.01F, AuraFlameTuning.get(AuraFlameTuning.Param.FADE_OUT));
        rt.ramp = Mth.clamp(rt.ramp + (active ? dt / fadeIn : -dt / fadeOut), 0F, 1F);
        // The runtime is dropped only once fully faded, inactive, and with no component,
        // transformation or trail still animating, so late effects finish playing.
        if (rt.ramp <= 0F && !active && !rt.componentsAlive()) return false;

        AuraFrame f = rt.frame;
        // A type override (and the ghost) also takes colours and profile from
        // the forced type.
        boolean overridden = isGhost
                || (self && com.beltatix.zenkai.client.aura.compose.AuraDebug.typeOverride != null);
        fill(f, p, pt, seconds, dt, camPos, left, up, charging, rt.ramp, mc, self, isGhost,
                overridden ? auraType : null);

        // Always-on auras idle at a lower body opacity and gather to full while
        // charging — extras and body opacity share the same ramp.
        if (alwaysOn) {
            // For example, at dt 0.05 charging adds 0.1 per frame (full in 0.5 s), and release
            // removes about 0.042 per frame (empty in 1.2 s).
            rt.charge = Mth.clamp(rt.charge + (charging ? dt / IDLE_CHARGE_IN : -dt / IDLE_CHARGE_OUT), 0F, 1F);
            // Smoothstep of charge: 0.25 gives 0.15625, 0.5 gives 0.5, 1 gives 1.
            float k = rt.charge * rt.charge * (3F - 2F * rt.charge);
            // k 0 leaves the body at the idle 0.5 opacity; k 1 brings it to full.
            f.idleBody = Mth.lerp(k, IDLE_BODY_ALPHA, 1F);
            f.extras = k;
        } else {
            // Leaving the always-on state resets the wind-up, so re-entering it starts from the
            // idle opacity.
            rt.charge = 0F;
            f.idleBody = 1F;
            f.extras = 1F;
        }

        // Debug family override: the family's bare style for this type.
        AuraStyle style = AuraStyleManager.get(auraType);
        if (self && !isGhost && com.beltatix.zenkai.client.aura.compose.AuraDebug.familyOverride != null) {
            AuraFamily fam = AuraFamilies.get(com.beltatix.zenkai.client.aura.compose.AuraDebug.familyOverride);
            if (fam != null)
                style = AuraStyle.bare(auraType, fam);
        }
        // Rebuilding clears the component list and any animation in it, so it happens only when
        // the style actually changes. The first call always rebuilds because rt.style starts null.
        if (!style.equals(rt.style)) rt.rebuild(style);

        // Inactive or invisible: keep the last visible profile so the fade-out
        // plays.
        AuraProfile profile = active ? profileFor(p, auraType, overridden) : null;
        if (profile != null && profile.isVisible()) rt.lastProfile = profile;
        else profile = rt.lastProfile;
        f.profile = profile;
        f.powerF = AuraFlameParams.powerFactor(profile, seconds);
        f.powerScale = AuraFlameParams.sizeScale(f.powerF);

        detectTransform(rt, f, p, self, isGhost, style);
        rt.transform.update(f);
        // The frame is reused across frames, so this clears last frame's body. Components updated
        // below see null whenever the body is skipped this frame.
        f.body = null;
        // First person at zero opacity draws nothing; the frame still updates.
        boolean hidden = f.selfFirstPerson && f.fpOpacity <= 0F;
        // Nothing is drawn past MAX_DIST.
        boolean inRange = f.distSq <= MAX_DIST * MAX_DIST;
        if (profile != null && rt.ramp > 0.002F && !hidden && inRange) {
            buildBody(f, style, seconds, p.getId());
            if (layerOn(self, isGhost, "body")) submitBody(f, style, pose);
        }
        for (AuraComponent c : rt.components) {
            c.update(f);
            // The own player and the ghost follow the debug layer toggles.
            if (!hidden && inRange && layerOn(self, isGhost, c.type())) c.submit(f, pose);
        }
        if (!hidden && inRange) rt.transform.submit(f, pose);

        // The ghost has no trail.
        if (!isGhost) {
            rt.trail.update(f, style.effectiveTrail());
            if (inRange && layerOn(self, false, "trail")) rt.trail.submit(f, pose);
        }
        return true;
    }

    /** Drops an in-flight transformation fx and forgets the pending
     *  transformation's form target, so a later form change fires normally. */
    public static void cancelTransform(int entityId) {
        Runtime rt = RUNTIMES.get(entityId);
        if (rt == null) return;
        rt.transform.cancel();
        rt.skipChangeTo = null;
    }

    /** Other players always draw every layer; the own player and the ghost
     *  follow the debug layer toggles. */
    private static boolean layerOn(boolean self, boolean ghost, String layer) {
        // Parsed as (!self && !ghost) || layerOn(layer).
        return !self && !ghost || com.beltatix.zenkai.client.aura.compose.AuraDebug.layerOn(layer);
    }

    /**
     * The transformation trigger. A manual burst, a form change or a pending
     * long-transformation notice fires one; the fx type comes from the style's
     * optional {@code transform}, else the family default.
     */
    private static void detectTransform(Runtime rt, AuraFrame f, AbstractClientPlayer p,
                                        boolean self, boolean isGhost, AuraStyle style) {
        boolean fire = false;
        boolean fromNotice = false;
        // The ghost is processed with self true, so one burst request also fires on the ghost in
        // the same frame.
        if (self && com.beltatix.zenkai.client.aura.compose.AuraDebug.burstRequested) fire = true;
        // The ghost tracks no form state and never touches pending notices.
        if (!isGhost) {
            com.beltatix.zenkai.feature.player.PlayerFormAttachment form =
                    p.getData(com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get());
            net.minecraft.resources.ResourceLocation id = form.getFormId();
            if (com.beltatix.zenkai.feature.rage.LongTransformState.pending(p.getUUID())) {
                if (ClientConfig.longTransformMode() == LongTransformMode.OFF) {
                    // Config OFF: the notice is consumed so it can't linger and
                    // re-fire later.
                    com.beltatix.zenkai.feature.rage.LongTransformState.consumeInfo(p.getUUID());
                } else {
                    // Animated: fire the long sequence from the notice.
                    fire = true;
                    fromNotice = true;
                }
            }
            // A form change fires unless the notice already played it.
            if (rt.seenForm && !java.util.Objects.equals(id, rt.lastFormId)
                    && form.activeDef() != null) {
                // skipChangeTo is consumed by the first matching change, so only the single form
                // change the notice predicted is suppressed.
                if (id.equals(rt.skipChangeTo)) rt.skipChangeTo = null;
                else fire = true;
            }
            rt.lastFormId = id;
            rt.seenForm = true;
        }
        // Fires at most once per call.
        if (!fire) return;
        String t = style.transform() != null ? style.transform() : style.family().transform();
        // Consumes the pending notice even when the fire came from a burst or form change. The
        // ghost never touches it, so comparing cannot use up the player's notice.
        com.beltatix.zenkai.feature.rage.LongTransformState.Pending pendingInfo =
                isGhost ? null
                        : com.beltatix.zenkai.feature.rage.LongTransformState.consumeInfo(p.getUUID());
        LongTransformMode mode = ClientConfig.longTransformMode();
        // Long sequence only with a pending notice and animation on.
        boolean longSeq = pendingInfo != null
                && mode != LongTransformMode.OFF;
        // The notice names a form the player is not on yet: skip the form-change
        // fire its later sync would cause.
        if (fromNotice && pendingInfo != null && pendingInfo.form() != null
                && !pendingInfo.form().equals(p.getData(
                        com.beltatix.zenkai.registry.ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId()))
            rt.skipChangeTo = pendingInfo.form();
        // The transformation is triggered before the awakening scene starts, and both see the same
        // frame.
        rt.transform.trigger(TransformFx.Type.of(t), f, rt.components, longSeq);
        if (longSeq) {
            com.beltatix.zenkai.client.rage.AwakeningScene.start(
                    p, self, pendingInfo, f.outer, mode);
        }
        // FULL mode also starts the camera fx (own player only).
        if (longSeq && self
                && mode == LongTransformMode.FULL) {
            com.beltatix.zenkai.client.aura.compose.TransformCameraFx.start();
        }
    }

    private static void fill(AuraFrame f, AbstractClientPlayer p, float pt, float seconds, float dt,
                             Vec3 camPos, Vector3f left, Vector3f up, boolean active, float ramp,
                             Minecraft mc, boolean self, boolean isGhost,
                             @Nullable String colorsOfType) {
        f.player = p;
        Vec3 at = p.getPosition(pt);
        f.bodyYaw = Mth.rotLerp(pt, p.yBodyRotO, p.yBodyRot);
        // Comparison ghost: offset sideways from the player.
        double offX = 0, offZ = 0;
        if (isGhost) {
            // Body yaw in degrees to radians. At yaw 0 the ghost sits at offX -2.5, offZ 0.
            float yawRad = f.bodyYaw * Mth.DEG_TO_RAD;
            offX = -Mth.cos(yawRad) * COMPARE_OFFSET;
            offZ = -Mth.sin(yawRad) * COMPARE_OFFSET;
        }
        f.x = at.x + offX;
        f.y = at.y;
        f.z = at.z + offZ;
        f.camX = camPos.x;
        f.camY = camPos.y;
        f.camZ = camPos.z;
        f.leftX = left.x();
        f.leftY = left.y();
        f.leftZ = left.z();
        f.upX = up.x();
        f.upY = up.y();
        f.upZ = up.z();
        f.seconds = seconds;
        f.dt = dt;
        f.active = active;
        // Smoothstep ease of the ramp.
        f.growth = ramp * ramp * (3F - 2F * ramp);
        // For the ghost, distance, LOD and range all use the offset position.
        f.distSq = camPos.distanceToSqr(f.x, f.y, f.z);
        f.lod = AuraBodyMesh.lodFor(f.distSq);
        f.selfFirstPerson = !isGhost && p == mc.player
                && mc.options.getCameraType().isFirstPerson();
        f.fpOpacity = f.selfFirstPerson
                ? ClientConfig.auraFirstPersonOpacityFrac() : 1F;
        // No bloom in first person, when disabled, or at the farthest LOD.
        f.bloomAllowed = !f.selfFirstPerson
                && ClientConfig.auraBloomEnabled() && f.lod != AuraBodyMesh.LOD_FAR;
        f.dynamics.read(p, self);
        AttributeInstance scaleAttr = p.getAttribute(Attributes.SCALE);
        // Without a scale attribute the body uses scale 1.
        f.bodyScale = scaleAttr == null ? 1F : (float) scaleAttr.getValue();
        // Captured pose when available, synthetic otherwise.
        f.anchorCaptured = com.beltatix.zenkai.client.aura.compose.AuraAnchor.resolve(
                p, at.x, at.y, at.z, f.bodyYaw, f.anchor);
        if (isGhost) {
            // The ghost's capsules shift with its offset.
            for (int i = 0; i < AuraAnchor.SEGMENTS; i++) {
                f.anchor.ax[i] += offX; f.anchor.bx[i] += offX;
                f.anchor.az[i] += offZ; f.anchor.bz[i] += offZ;
            }
        }
        // A forced type takes its colours from a sample form of that type.
        FormDef sample = colorsOfType == null ? null : sampleFormOf(colorsOfType);
        int inner, outer;
        if (sample != null) {
            inner = sample.auraRgb();
            // A negative outer colour means the form has no outer tone, so outer falls back to
            // inner.
            f.twoTone = sample.auraOuterRgb() >= 0;
            outer = f.twoTone ? sample.auraOuterRgb() : inner;
        } else {
            AuraColors.Layers layers = AuraColors.resolveLayers(p);
            f.twoTone = layers.hasOuter();
            inner = layers.inner();
            outer = layers.hasOuter() ? layers.outer() : layers.inner();
        }
        // outer is filled before hot because the hot colour is derived from f.outer.
        copy(AuraFlameColors.saturated(outer), f.outer);
        copy(AuraFlameColors.saturated(inner), f.inner);
        copy(KiVfxColors.derivedHot(f.outer[0], f.outer[1], f.outer[2]), f.hot);
    }

    private static void copy(float[] src, float[] dst) {
        dst[0] = src[0]; dst[1] = src[1]; dst[2] = src[2];
    }

    /** A form carrying this aura type, preferring a Saiyan one — its colours
     *  stand in for the type. */
    @Nullable
    private static FormDef sampleFormOf(String auraType) {
        FormDef any = null;
        for (FormDef d : FormDef.all()) {
            if (!auraType.equals(d.auraType())) continue;
            // A Saiyan form wins at once. Otherwise the first match in FormDef.all() order is
            // used, and null means the player's own colours are used.
            if (d.races().contains(com.beltatix.zenkai.feature.Race.SAIYAN)) return d;
            if (any == null) any = d;
        }
        return any;
    }

    /** The player's CURRENT aura type from their active form ("default" base). */
    private static String formAuraType(AbstractClientPlayer p) {
        FormDef def = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).auraDef();
        return def == null ? "default" : def.auraType();
    }

    /**
     * The player's live profile, or for a forced type the player's aura state
     * shaped by their race signature plus the type's signature.
     */
    private static AuraProfile profileFor(AbstractClientPlayer p, String auraType, boolean overridden) {
        // Turbo is passed as 0 or 1.
        float turbo = AuraClientState.isTurbo(p) ? 1F : 0F;
        if (!overridden) {
            return com.beltatix.zenkai.feature.aura.AuraManager.profileOf(p, turbo);
        }
        AuraState st = com.beltatix.zenkai.feature.aura.AuraManager.stateOf(p, turbo);
        // An invisible forced-type state returns OFF before any signature is combined.
        if (!st.isVisible()) return AuraProfile.OFF;
        com.beltatix.zenkai.feature.aura.AuraModifier mods = com.beltatix.zenkai.feature.aura.RaceSignature
                .of(com.beltatix.zenkai.feature.player.PlayerStatsAttachment.get(p).raceStats().getRace())
                .plus(com.beltatix.zenkai.feature.aura.AuraSignatureRegistry.of(auraType));
        return com.beltatix.zenkai.feature.aura.AuraFormula.profile(st, mods);
    }

    // ─── Body layer ─────────────────────────────────

    private static void buildBody(AuraFrame f, AuraStyle style, float seconds, int seed) {
        AuraFlameParams base = AuraFlameParams.from(f.profile, seconds);
        AuraBodyParams outer = AuraBodyParams.from(base, f.powerScale);
        // Style shape first, then debug pins, then the energy state's dynamics.
        style.shape(outer);
        com.beltatix.zenkai.client.aura.compose.AuraDebug.BODY_OVERRIDES.forEach(outer::set);
        f.dynamics.applyToBody(outer, seconds, seed);
        // A burst scales every dimensional parameter uniformly.
        if (f.burstScale != 1F) {
            for (AuraBodyParams.Key k : AuraBodyParams.Key.values()) {
                if (k.dimensional) outer.mul(k, f.burstScale);
            }
        }
        f.body = outer;
        f.bodyKind = style.family().body();
        // Must run after bodyKind is set on the line above, because cameraInside returns false
        // early for FLOW bodies.
        f.cameraInside = !f.selfFirstPerson && cameraInside(f, outer);
        // From inside the body, the first-person opacity applies.
        if (f.cameraInside) f.fpOpacity = ClientConfig.auraFirstPersonOpacityFrac();
        // Heated centre colours; a single-tone aura uses the outer centre as the
        // inner edge.
        float coreWhite = outer.get(AuraBodyParams.Key.CORE_WHITE);
        copy(AuraFlameColors.heatedCenter(f.outer, coreWhite), f.outerCenter);
        // Single-tone auras reuse the outer centre as the inner edge, so the inner layer shades
        // from an already-heated colour.
        if (f.twoTone) copy(f.inner, f.innerEdge);
        else copy(f.outerCenter, f.innerEdge);
        copy(AuraFlameColors.heatedCenter(f.innerEdge, coreWhite), f.innerCenter);
    }

    /**
     * True when the camera sits inside the aura's body, evaluated analytically
     * from the body parameters. FLOW bodies are never "inside".
     */
    private static boolean cameraInside(AuraFrame f, AuraBodyParams b) {
        if (f.bodyKind == AuraBodyKind.FLOW) return false;
        // Camera offsets are divided by the body scale so they compare with unscaled body
        // parameters.
        double s = f.bodyScale;
        double dx = (f.camX - f.x) / s;
        double dz = (f.camZ - f.z) / s;
        double dy = (f.camY - f.y) / s - b.get(AuraBodyParams.Key.CENTER_Y);
        double d = Math.sqrt(dx * dx + dz * dz);
        double r = b.get(AuraBodyParams.Key.RADIUS) * 1.1; // slightly enlarged radius
        final double w;
        if (dy < 0.0) {
            // Below centre the profile is an ellipse over LOWER_HALF; the 1e-3 floor avoids
            // dividing by zero.
            double y = -dy / Math.max(b.get(AuraBodyParams.Key.LOWER_HALF), 1e-3);
            if (y >= 1.0) return false;
            w = Math.sqrt(1.0 - y * y);
        } else {
            double y = dy / Math.max(b.get(AuraBodyParams.Key.HALF_HEIGHT), 1e-3);
            if (y >= 1.0) return false;
            double ell = Math.sqrt(1.0 - y * y);
            // Teardrop width is 1 at the centre and 0 at the top. At y 0.5, the teardrop gives
            // about 0.75 and the ellipse about 0.87; TEARDROP blends the two.
            double tear = Math.pow(1.0 - y, 1.1) * (1.0 + 1.2 * y);
            w = Mth.lerp(b.get(AuraBodyParams.Key.TEARDROP), ell, tear);
        }
        return d < r * w;
    }

    private static void submitBody(AuraFrame f, AuraStyle style, PoseStack pose) {
        // Outer layer at the idle body opacity; colours are copied because the
        // draw is deferred and the frame is reused.
        submitBodyLayer(f, pose, f.bodyKind, f.body, f.outerCenter.clone(), f.outer.clone(), f.idleBody, 1F);
        AuraInnerSpec inner = style.effectiveInner();
        if (inner.draws(f.twoTone)) {
            AuraBodyKind innerKind = inner.kind() != null ? inner.kind() : f.bodyKind;
            // Inner layer, sorted as if slightly nearer than the outer one.
            submitBodyLayer(f, pose, innerKind, inner.innerOf(f.body),
                    f.innerCenter.clone(), f.innerEdge.clone(), 1F, 0.9995F);
        }
    }

    /**
     * Queues one body layer.
     *
     * @param alphaMul  extra opacity factor on top of the ramp
     * @param distScale scales the camera offset handed to the queue
     */
    public static void submitBodyLayer(AuraFrame f, PoseStack pose, AuraBodyKind kind,
            AuraBodyParams params, float[] center, float[] edge, float alphaMul, float distScale) {
        // FLOW is not drawn in first person.
        if (kind == AuraBodyKind.FLOW && f.selfFirstPerson) return;
        // Ramp growth, first-person opacity, layer opacity, burst alpha and the layer multiplier
        // all combine, clamped to 0..1.
        float alpha = Mth.clamp(f.growth * f.fpOpacity * params.get(AuraBodyParams.Key.OPACITY) * f.burstAlpha * alphaMul, 0F, 1F);
        // Near-invisible layers are not queued at all.
        if (alpha <= 0.002F) return;

        // Values captured for the deferred draw.
        boolean noBloom = !f.bloomAllowed;
        int lod = f.lod;
        float growth = f.growth;
        // distScale 0.9995 on the inner layer shortens its camera offset, so it sorts as nearer.
        Vec3 fromCam = new Vec3((f.x - f.camX) * distScale, (f.y - f.camY) * distScale, (f.z - f.camZ) * distScale);
        if (kind == AuraBodyKind.FLOW) {
            // Capsule segments, camera-relative: 6 segments of 12 floats.
            float[] segs = new float[AuraAnchor.SEG_FLOATS * AuraAnchor.SEGMENTS];
            com.beltatix.zenkai.client.aura.compose.AuraAnchor.Pose ap = f.anchor;
            for (int i = 0; i < AuraAnchor.SEGMENTS; i++) {
                int o = i * AuraAnchor.SEG_FLOATS;
                // In first person the head capsule gets zero radius.
                boolean hideHead = f.selfFirstPerson && i == AuraAnchor.HEAD;
                // Positions are made camera-relative in double before narrowing to float, to keep
                // precision far from the world origin.
                segs[o]     = (float) (ap.ax[i] - f.camX);
                segs[o + 1] = (float) (ap.ay[i] - f.camY);
                segs[o + 2] = (float) (ap.az[i] - f.camZ);
                segs[o + 3] = hideHead ? 0F : ap.r[i];
                segs[o + 4] = (float) (ap.bx[i] - f.camX);
                segs[o + 5] = (float) (ap.by[i] - f.camY);
                segs[o + 6] = (float) (ap.bz[i] - f.camZ);
                segs[o + 7] = hideHead ? 0F : ap.rz[i];
                segs[o + 8] = ap.lx[i]; segs[o + 9] = ap.ly[i]; segs[o + 10] = ap.lz[i];
            }
            // Depth pre-pass only outside first person.
            submitLayer(pose, fromCam, kind, params, growth, center, edge, alpha, lod, noBloom, segs,
                    (float) (f.camY - f.y), !f.selfFirstPerson, false);
            return;
        }
        // Applied in order: translate, tilt, yaw, then scale, so the scale is applied in the
        // rotated frame.
        pose.pushPose();
        pose.translate(f.x - f.camX, f.y - f.camY, f.z - f.camZ);
        AuraTiltController.applyCurrent(pose, f.player.getId());
        // 180 minus body yaw turns the mesh to face the body direction.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180F - f.bodyYaw));
        pose.scale(f.bodyScale, f.bodyScale, f.bodyScale);
        // Inside flag: first person or camera within the body.
        submitLayer(pose, fromCam, kind, params, growth, center, edge, alpha, lod, noBloom, null, (float) f.camY,
                false, f.selfFirstPerson || f.cameraInside);
        pose.popPose();
    }

    /** Queues one layer's uniform resolve + draw. @param segs camera-relative
     *  capsule segments for FLOW, else null */
    private static void submitLayer(PoseStack pose, Vec3 fromCam, AuraBodyKind kind, AuraBodyParams params,
                                    float growth, float[] center, float[] edge, float alpha, int lod, boolean noBloom,
                                    float @Nullable [] segs, float camY, boolean depthPrepass, boolean inside) {
        // The lambda runs later, possibly once per pass, so it reads only the values captured
        // above.
        KiVfxFrameQueue.submitAura(pose, fromCam, (ps, buf) -> {
            boolean bloomPass = KiVfxFrameQueue.bloomPass();
            // Skip the bloom pass when bloom is off for this layer.
            if (bloomPass && noBloom) return;
            ShaderInstance sh = AuraComposeShaders.shader(kind);
            // A missing shader skips the layer without touching render state.
            if (sh == null) return;
            RenderType type = AuraComposeShaders.bodyType(kind);
            type.setupRenderState();
            AuraBodyUniforms.apply(sh, ps.last().pose(), params, growth, center, edge, bloomPass, segs, camY);
            com.beltatix.zenkai.client.aura.compose.AuraBodyUniforms.setInside(sh, inside);
            // Layer opacity through the shader colour.
            RenderSystem.setShaderColor(1F, 1F, 1F, alpha);
            if (kind == AuraBodyKind.FLOW) {
                if (depthPrepass) {
                    // Depth-only pass over the capsules, then the colour pass.
                    AuraBodyUniforms.setDepthPass(sh, params, true);
                    // The depth-only draw lays down the capsules' nearest depth. The colour draw
                    // that follows then blends only the front surface.
                    RenderSystem.colorMask(false, false, false, false);
                    RenderSystem.depthMask(true);
                    AuraBodyMesh.drawCapsules(sh);
                    RenderSystem.colorMask(true, true, true, true);
                    RenderSystem.depthMask(false);
                    AuraBodyUniforms.setDepthPass(sh, params, false);
                }
                AuraBodyMesh.drawCapsules(sh);
            } else AuraBodyMesh.draw(lod, sh);
            // The shader colour is reset so this layer's alpha does not tint later draws.
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            type.clearRenderState();
        });
    }

    // ─── Preview ────────────────────────────────────

    /**
     * Draws the given aura profile as a composed aura (the player's style body,
     * shell components and inner layer) around whatever the caller centered the
     * pose on. Stateless: no energy-state dynamics, debug pins or bursts apply.
     */
    public static void drawPreview(PoseStack pose, AbstractClientPlayer p, AuraProfile profile,
                                   int innerRgb, int outerRgb, boolean twoTone, float seconds) {
        // The preview honours the debug type override like the live pass, but not the family
        // override.
        AuraStyle style = AuraStyleManager.get(com.beltatix.zenkai.client.aura.compose.AuraDebug.typeOverride != null
                ? com.beltatix.zenkai.client.aura.compose.AuraDebug.typeOverride : formAuraType(p));
        float powerF = AuraFlameParams.powerFactor(profile, seconds);
        AuraBodyParams outer = AuraBodyParams.from(AuraFlameParams.from(profile, seconds),
                AuraFlameParams.sizeScale(powerF));
        style.shape(outer);
        AuraBodyKind kind = style.family().body();
        float[] outerEdge = AuraFlameColors.saturated(twoTone ? outerRgb : innerRgb);
        float[] innerTint = AuraFlameColors.saturated(innerRgb);
        float coreWhite = outer.get(AuraBodyParams.Key.CORE_WHITE);
        float[] outerCenter = AuraFlameColors.heatedCenter(outerEdge, coreWhite);
        float[] innerEdge = twoTone ? innerTint : outerCenter;
        float[] innerCenter = AuraFlameColors.heatedCenter(innerEdge, coreWhite);
        float[] segs = AuraAnchor.standingLocal(); // FLOW capsule segments of a standing pose

        // Shell components first, then the body and its inner layer.
        for (AuraComponentConfig cfg : style.effectiveComponents()) {
            // Only shell components are drawn in the preview; other components need per-frame
            // state.
            if (cfg instanceof ShellComponent.Config sc) {
                AuraBodyParams sp = ShellComponent.paramsOf(sc, outer, seconds);
                float[] edge = AuraFlameColors.saturated(twoTone ? outerRgb : innerRgb);
                drawNow(pose, ShellComponent.kindOf(sc, kind), sp,
                        AuraFlameColors.heatedCenter(edge, coreWhite), edge, segs);
            }
        }
        drawNow(pose, kind, outer, outerCenter, outerEdge, segs);
        AuraInnerSpec inner = style.effectiveInner();
        if (inner.draws(twoTone)) {
            drawNow(pose, inner.kind() != null ? inner.kind() : kind, inner.innerOf(outer),
                    innerCenter, innerEdge, segs);
        }
    }

    /** Immediate draw of one preview layer. */
    private static void drawNow(PoseStack pose, AuraBodyKind kind, AuraBodyParams params,
                                float[] center, float[] edge, float[] segs) {
        ShaderInstance sh = AuraComposeShaders.shader(kind);
        if (sh == null) return;
        RenderType type = AuraComposeShaders.bodyType(kind);
        type.setupRenderState();
        // Full growth, no bloom and camY 0, because a preview has no world camera.
        AuraBodyUniforms.apply(sh, pose.last().pose(), params, 1F, center, edge, false,
                kind == AuraBodyKind.FLOW ? segs : null, 0F, true);
        RenderSystem.setShaderColor(1F, 1F, 1F, Mth.clamp(params.get(AuraBodyParams.Key.OPACITY), 0F, 1F));
        if (kind == AuraBodyKind.FLOW) AuraBodyMesh.drawCapsules(sh);
        else AuraBodyMesh.draw(AuraBodyMesh.LOD_NEAR, sh);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        type.clearRenderState();
    }

    // ─── Debug page ─────────────────────────────────

    /** The HUD page's aura section: exactly what the composer is working with. */
    private static void describe(Runtime rt, String auraType) {
        AuraFrame f = rt.frame;
        AuraStyle style = rt.style;
        // No style means no page output yet.
        if (style == null) return;
        List<String> l = com.beltatix.zenkai.client.aura.compose.AuraDebug.LINES;
        l.add("[Aura] sistema: " + AuraSystemDispatcher.effectiveMode()
                + (AuraSystemDispatcher.useComposed() ? " (compuesta)" : ""));
        l.add("aura_type: " + auraType
                + (com.beltatix.zenkai.client.aura.compose.AuraDebug.typeOverride != null ? " (forzado)" : "")
                + "  estilo: " + (AuraStyleManager.loadedTypes().contains(style.auraType()) ? "JSON" : "familia desnuda")
                + (com.beltatix.zenkai.client.aura.compose.AuraDebug.compareType != null ? "  comparando con: " + com.beltatix.zenkai.client.aura.compose.AuraDebug.compareType : ""));
        l.add("familia: " + style.family().id()
                + (com.beltatix.zenkai.client.aura.compose.AuraDebug.familyOverride != null ? " (forzada)" : "")
                + "  cuerpo: " + style.family().body()
                + "  interior: " + (style.effectiveInner().draws(f.twoTone) ? "sí" : "no")
                + "  dos tonos: " + (f.twoTone ? "sí" : "no")
                + "  pose: " + (f.anchorCaptured ? "real" : "sintética"));
        // Layers: parenthesised = toggled off, * = still alive.
        StringBuilder comps = new StringBuilder("capas:");
        comps.append(com.beltatix.zenkai.client.aura.compose.AuraDebug.layerOn("body") ? " body" : " (body)");
        for (AuraComponent c : rt.components) {
            boolean on = com.beltatix.zenkai.client.aura.compose.AuraDebug.layerOn(c.type());
            comps.append(' ').append(on ? c.type() : "(" + c.type() + ")")
                    .append(c.alive() ? "*" : "");
        }
        l.add(comps.toString());
        StringBuilder st = new StringBuilder("estados:");
        for (com.beltatix.zenkai.client.aura.compose.AuraDynamics.State s
                : com.beltatix.zenkai.client.aura.compose.AuraDynamics.State.values()) {
            if (f.dynamics.is(s))
                st.append(' ').append(s.id())
                        .append(com.beltatix.zenkai.client.aura.compose.AuraDebug.FORCED.containsKey(s) ? "!" : "");
        }
        l.add(st.toString());
        l.add(String.format(java.util.Locale.ROOT,
                "ki=%.0f%%  poder=%.2f  escala=%.2f  LOD=%d  bloom=%s  estallido=%.2f",
                f.dynamics.kiFrac * 100F, f.powerF, f.powerScale, f.lod,
                f.bloomAllowed, f.burstScale));
        l.add("suelo: " + (style.ground() != null ? style.ground() : style.family().ground())
                + "  transformación: "
                + (style.transform() != null ? style.transform() : style.family().transform()));
    }

    // ─── Manual burst ───────────────────────────────

    /** Clears the manual burst request at the end of each frame. */
    @SubscribeEvent
    public static void onFrameEnd(net.neoforged.neoforge.client.event.RenderLevelStageEvent e) {
        // The request lives for one frame; it is cleared after every detectTransform call this
        // frame has read it.
        if (e.getStage() == net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            com.beltatix.zenkai.client.aura.compose.AuraDebug.burstRequested = false;
        }
    }
}
