package com.beltatix.zenkai.client.fly;

import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Traînées de vitesse autour du joueur local pendant le vol rapide — des filaments
 * lumineux fins et étirés, placés en cylindre autour de l'axe de vol.
 *
 * <p>L'état est alimenté depuis {@link ClientTickEvent.Post} et rendu depuis
 * {@link RenderLevelStageEvent.Stage#AFTER_PARTICLES}.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class SpeedLines {

    private SpeedLines() {}

    /** Vitesse sous laquelle aucun fil n'est émis. */
    private static final double MIN_SPEED = 1.5;
    /** Fils actifs maximum (dessinés comme un seul lot). */
    private static final int CAP = 140;
    /** Largeur totale du ruban à la tête. */
    private static final float WIDTH = 0.02f;
    /** Plage de rayon autour de l'axe de vol. */
    private static final double MIN_RADIUS = 1.6;
    private static final double MAX_RADIUS = 5.0;
    /** Bande de profondeur devant l'observateur, le long de l'axe de vol. */
    private static final double AHEAD_MIN = -1.0;
    private static final double AHEAD_MAX = 6.0;
    /** Alpha maximum à la tête du fil. */
    private static final float MAX_ALPHA = 0.55f;

    /** Fil unique — le head est la pointe lumineuse ; la queue s'étend à l'opposé de
     *  {@code dir}. Position et direction sont figées au moment du spawn. */
    private static final class Streak {
        final Vec3 head;
        final Vec3 dir;
        final float length;
        final int rgb;
        final long start;
        final int life;
        Streak(Vec3 head, Vec3 dir, float length, int rgb, long start, int life) {
            this.head = head; this.dir = dir; this.length = length;
            this.rgb = rgb; this.start = start; this.life = life;
        }
    }

    private static final List<Streak> STREAKS = new ArrayList<>();
    /**
     * Stays null until the first tick in a world and after leaving it.
     */
    private static Vec3 lastPos;

    // ---------------------------------------------------------------------------------------
    // Tick — émission + élagage
    // ---------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) { STREAKS.clear(); lastPos = null; return; }
        // Gèle la génération et l'élagage des fils pendant la pause.
        if (mc.isPaused()) return;

        LocalPlayer p = mc.player;
        Vec3 now = p.position();
        // Déplacement depuis le tick précédent ; nul au premier tick.
        Vec3 delta = lastPos == null ? Vec3.ZERO : now.subtract(lastPos);
        // Updated before the config and flight checks, so re-enabling speed lines never measures a
        // jump across the disabled ticks.
        lastPos = now;

        long tick = mc.level.getGameTime();
        // Retire les fils arrivés en fin de vie (6 à 9 ticks).
        STREAKS.removeIf(s -> tick - s.start >= s.life);
        // Config désactivée — tous les fils sont retirés immédiatement.
        if (!ClientConfig.flightFxSpeedLines()) { STREAKS.clear(); return; }

        PlayerStatsAttachment att = p.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
        // Speed is the actual position change, so any displacement counts, not just velocity.
        double speed = delta.length();
        // Seulement en vol, hors sol, au-dessus de la vitesse minimale.
        if (!att.isFlyEnabled() || p.onGround() || speed < MIN_SPEED) return;

        // Speed is at least 1.5 here, so delta is never zero.
        Vec3 dir = delta.normalize();
        // Base perpendiculaire — un up-axis de secours si la vélocité pointe presque droit en
        // haut ou en bas, pour que le produit vectoriel reste bien défini.
        Vec3 up = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = dir.cross(up).normalize();
        Vec3 b = dir.cross(a).normalize();

        Vec3 eye = p.getEyePosition();
        // The aura colour is lightened 75% toward white and fixed per streak at spawn.
        int rgb = lighten(AuraColors.resolve(p), 0.75f);
        RandomSource r = mc.level.random;

        // Plus le joueur est rapide, plus il y a de fils par tick (1 à 5).
        int n = Mth.clamp(1 + (int) Math.round((speed - MIN_SPEED) * 2.0), 1, 5);
        for (int i = 0; i < n; i++) {
            double ang = r.nextDouble() * Math.PI * 2.0;
            // A radius of 1.6 to 5 keeps every streak outside a tube around the player.
            double radius = MIN_RADIUS + r.nextDouble() * (MAX_RADIUS - MIN_RADIUS);
            // Heads sit from 1 block behind to 6 blocks ahead of the eyes along the flight axis.
            double ahead = AHEAD_MIN + r.nextDouble() * (AHEAD_MAX - AHEAD_MIN);
            Vec3 head = eye
                    .add(dir.scale(ahead))
                    .add(a.scale(Math.cos(ang) * radius))
                    .add(b.scale(Math.sin(ang) * radius));
            // Example: at speed 2 the length is 2.6 to 4.4 blocks.
            float length = (float) (1.2 + r.nextDouble() * 1.8 + speed * 0.7);
            STREAKS.add(new Streak(head, dir, length, rgb, tick, 6 + r.nextInt(4)));
        }
        while (STREAKS.size() > CAP) STREAKS.remove(0);
    }

    /** Éclaircit un RGB vers le blanc par {@code f} (0 = inchangé, 1 = blanc). */
    private static int lighten(int rgb, float f) {
        int r = (int) Mth.lerp(f, (rgb >> 16) & 0xFF, 255f);
        int g = (int) Mth.lerp(f, (rgb >> 8) & 0xFF, 255f);
        int b = (int) Mth.lerp(f, rgb & 0xFF, 255f);
        return (r << 16) | (g << 8) | b;
    }

    // ---------------------------------------------------------------------------------------
    // Rendu — ruban, tête large → queue pointue
    // ---------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || STREAKS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Vec3 cam = e.getCamera().getPosition();
        PoseStack pose = e.getPoseStack();
        Matrix4f m = pose.last().pose();
        // The partial tick lets the fade move smoothly between game ticks.
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(true);
        long now = mc.level.getGameTime();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // RenderType.lightning() = additif, sans ombrage — adapté aux traînées lumineuses.
        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());
        for (Streak s : STREAKS) {
            float age = (float) (now - s.start) + pt;
            float fade = 1f - Math.min(1f, age / s.life);
            // Head alpha peaks at 0.55 × 255 ≈ 140; at or below 2, a streak is skipped.
            int alpha = (int) (MAX_ALPHA * fade * 255f);
            if (alpha <= 2) continue;

            // Vertices are written relative to the camera position.
            Vec3 h = s.head.subtract(cam);
            Vec3 t = h.subtract(s.dir.scale(s.length));
            // Perpendiculaire au fil et à la ligne de vue, pour que le ruban reste visible
            // de face.
            Vec3 side = h.subtract(t).cross(h);
            double len = side.length();
            // This is zero when the streak points straight at the camera, and such a streak is
            // skipped.
            if (len < 1e-6) continue;
            // Scaled so each side sits WIDTH/2 (0.01) from the centre line.
            side = side.scale(WIDTH * 0.5f / len);

            int r = (s.rgb >> 16) & 0xFF, g = (s.rgb >> 8) & 0xFF, b = s.rgb & 0xFF;
            vc.addVertex(m, (float) (h.x + side.x), (float) (h.y + side.y), (float) (h.z + side.z)).setColor(r, g, b, alpha);
            vc.addVertex(m, (float) (h.x - side.x), (float) (h.y - side.y), (float) (h.z - side.z)).setColor(r, g, b, alpha);
            // Two identical tail vertices turn the quad into a triangle tapering to a point. Their
            // alpha of 0 makes the streak fade along its length.
            vc.addVertex(m, (float) t.x, (float) t.y, (float) t.z).setColor(r, g, b, 0);
            vc.addVertex(m, (float) t.x, (float) t.y, (float) t.z).setColor(r, g, b, 0);
        }
        // Flushes the lightning batch now, so the streaks are drawn at this stage.
        buffers.endBatch(RenderType.lightning());
    }
}
