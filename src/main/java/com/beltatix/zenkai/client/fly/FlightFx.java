package com.beltatix.zenkai.client.fly;

import com.beltatix.zenkai.config.ClientConfig;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.registry.ModParticles;
import com.beltatix.zenkai.registry.ModSounds;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/**
 * Effets de vol à haute vitesse : traînée de poussière au sol, bang supersonique et
 * smash d'atterrissage. Détection pure côté client — aucun paquet réseau requis.
 *
 * <p>On snapshote une vitesse précédente par joueur et, sur la transition
 * {@code en-vol → sol}, si elle dépassait un seuil, on émet un anneau d'onde de choc + un son.
 * En vol rapide près du sol, on laisse traîner des particules de la surface.
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class FlightFx {

    private FlightFx() {}

    /**
     * 64 blocks, squared so it compares against distanceToSqr directly. Players beyond it get no
     * effects, and their State is dropped so it starts fresh when they come back in range.
     */
    private static final double RANGE_SQ = 64.0 * 64.0;

    // ---- Poussière de traînée ------------------------------------------------------------
    /** Vitesse sous laquelle aucune traînée ne se forme (la dérive lente reste propre). */
    private static final double DUST_MIN_SPEED = 1.0;
    /** Au-delà de cette distance au sol, la traînée s'estompe (haute altitude). */
    private static final int DUST_MAX_HEIGHT = 4;

    // ---- Bang supersonique ---------------------------------------------------------------
    /** Vitesse de déclenchement du bang (blocs/tick). */
    private static final double SONIC_ARM_SPEED = 2.3;
    /** Sous ce seuil le bang se réarme pour le prochain passage. */
    private static final double SONIC_RESET_SPEED = 1.7;
    /** Particules par anneau. */
    private static final int SONIC_RING_PARTICLES = 28;
    /** Distance devant le joueur où l'onde se forme. */
    private static final double SONIC_AHEAD = 3.0;

    // ---- Smash d'atterrissage ------------------------------------------------------------
    /** Vitesse de vol déclenchant un atterrissage marquant. */
    private static final double LANDING_MIN_SPEED = 1.2;
    private static final int LANDING_RING_PARTICLES = 40;

    private static final class State {
        double prevSpeed;
        boolean wasFlying;
        boolean sonicReady = true; // réarmé sous SONIC_RESET_SPEED ou hors vol
    }

    private static final Map<UUID, State> STATES = new HashMap<>();

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Leaving the world drops every snapshot.
        if (level == null || mc.player == null) { STATES.clear(); return; }
        // Gèle le snapshot du « tick précédent » pendant la pause.
        if (mc.isPaused()) return;

        for (AbstractClientPlayer p : level.players()) {
            if (p.isSpectator() || p.distanceToSqr(mc.player) > RANGE_SQ) { STATES.remove(p.getUUID()); continue; }
            // A new State starts with wasFlying false, so a player's first tracked tick can never
            // trigger a landing smash.
            tickPlayer(level, p, STATES.computeIfAbsent(p.getUUID(), k -> new State()));
        }
        // Players gone from the level are pruned here; out-of-range players were dropped above.
        STATES.keySet().removeIf(id -> level.getPlayerByUUID(id) == null);
    }

    private static void tickPlayer(ClientLevel level, AbstractClientPlayer p, State s) {
        PlayerStatsAttachment att = p.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
        // Flying means flight is enabled and the player is airborne, so onGround turning true ends
        // it on the landing tick.
        boolean flying = att.isFlyEnabled() && !p.onGround();
        // Distance moved since the previous tick (xo/yo/zo), in blocks per tick, vertical
        // included.
        double speed = new Vec3(p.getX() - p.xo, p.getY() - p.yo, p.getZ() - p.zo).length();

        // ---- Transition d'atterrissage (posée à haute vitesse) ----
        if (s.wasFlying && p.onGround()
                && s.prevSpeed >= LANDING_MIN_SPEED && ClientConfig.flightFxLanding()) {
            // prevSpeed is the speed on the last flying tick. It drops to 0 once flying ends, so a
            // landing fires at most once.
            landingShockwave(level, p, s.prevSpeed);
        }

        if (flying) {
            if (ClientConfig.flightFxDust() && speed >= DUST_MIN_SPEED) groundDust(level, p, speed);
            // Bang supersonique : déclenchement-front + hystérésis pour qu'un passage produise
            // exactement un bang.
            if (speed < SONIC_RESET_SPEED) s.sonicReady = true;
            else if (s.sonicReady && speed >= SONIC_ARM_SPEED) {
                // Disarmed even when the boom is disabled in config, so enabling it mid-pass does
                // not fire a late boom. Between 1.7 and 2.3 the armed state is held.
                s.sonicReady = false;
                if (ClientConfig.flightFxSonicBoom()) sonicBoom(level, p);
            }
        } else {
            s.sonicReady = true;
        }

        s.wasFlying = flying;
        s.prevSpeed = flying ? speed : 0.0;
    }

    // ---------------------------------------------------------------------------------------
    // Poussière de traînée
    // ---------------------------------------------------------------------------------------

    /** Cherche le bloc sous le joueur, dans la fenêtre de {@link #DUST_MAX_HEIGHT}. */
    private static BlockPos groundBelow(ClientLevel level, AbstractClientPlayer p) {
        // Scans from the player's own block downward, DUST_MAX_HEIGHT + 1 blocks in all (5).
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(p.getBlockX(), p.getBlockY(), p.getBlockZ());
        for (int i = 0; i <= DUST_MAX_HEIGHT; i++) {
            BlockState st = level.getBlockState(pos);
            // Blocks with an empty collision shape are passed through, so dust comes only from
            // something with a collision shape.
            if (!st.isAir() && !st.getCollisionShape(level, pos).isEmpty()) return pos.immutable();
            pos.move(0, -1, 0);
        }
        return null;
    }

    private static void groundDust(ClientLevel level, AbstractClientPlayer p, double speed) {
        BlockPos ground = groundBelow(level, p);
        if (ground == null) return; // plein air

        double top = ground.getY() + 1.0;
        double height = Math.max(0.0, p.getY() - top);
        // 1.0 juste au-dessus du sol → 0.0 à DUST_MAX_HEIGHT de haut.
        double closeness = 1.0 - Mth.clamp(height / (double) DUST_MAX_HEIGHT, 0.0, 1.0);
        RandomSource r = level.random;
        // Example: speed 2 gives 1 + 3 = 4 particles right at the surface, 2 at height 2, and 0 at
        // height 4 or above.
        int count = (int) Math.round(closeness * (1.0 + speed * 1.5));
        if (count <= 0) return;

        BlockState state = level.getBlockState(ground);
        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, state);

        // Vélocité horizontale inversée → les particules sont chassées derrière le joueur.
        // Sans mouvement horizontal, on se rabat sur la direction du regard.
        Vec3 trail = p.getDeltaMovement().multiply(1.0, 0.0, 1.0);
        // Under 0.01 blocks/tick of horizontal motion, the look direction gives the trail its
        // heading instead.
        if (trail.lengthSqr() < 1.0e-4) trail = p.getLookAngle().multiply(1.0, 0.0, 1.0);
        // The trail pushes 0.12 blocks/tick opposite the heading.
        trail = trail.normalize().scale(-0.12);
        for (int i = 0; i < count; i++) {
            double ox = (r.nextDouble() - 0.5) * 1.4;
            double oz = (r.nextDouble() - 0.5) * 1.4;
            // Mélange de BLOCK (débris) et DUST (voile) — les deux partagent le même
            // point pour se lire comme un seul nuage.
            level.addParticle(debris,
                    p.getX() + ox, top + 0.1, p.getZ() + oz,
                    trail.x + ox * 0.15, 0.05 + r.nextDouble() * 0.10, trail.z + oz * 0.15);
            // About one iteration in three also adds a dust puff.
            if (r.nextInt(3) == 0)
                level.addParticle(dustOf(level, ground, state),
                        p.getX() + ox, top + 0.15, p.getZ() + oz, trail.x, 0.02, trail.z);
        }
    }

    /** Poussière teintée de la couleur de carte du bloc, éclaircie de 25 % vers le blanc. */
    private static DustParticleOptions dustOf(ClientLevel level, BlockPos pos, BlockState state) {
        int col = state.getMapColor(level, pos).col;
        // Map colour is packed as 0xRRGGBB. Example: a channel of 0 becomes 0.25, and 255 stays
        // 1.0.
        float r = Mth.lerp(0.25f, ((col >> 16) & 0xFF) / 255f, 1f);
        float g = Mth.lerp(0.25f, ((col >> 8) & 0xFF) / 255f, 1f);
        float b = Mth.lerp(0.25f, (col & 0xFF) / 255f, 1f);
        return new DustParticleOptions(new Vector3f(r, g, b), 1.4f);
    }

    /** Éclaircit un RGB vers le blanc par {@code f} (0 = inchangé, 1 = blanc). */
    private static int lighten(int rgb, float f) {
        int r = (int) Mth.lerp(f, (rgb >> 16) & 0xFF, 255f);
        int g = (int) Mth.lerp(f, (rgb >> 8) & 0xFF, 255f);
        int b = (int) Mth.lerp(f, rgb & 0xFF, 255f);
        // Example: lighten(0x000000, 0.6f) gives 153 per channel, which is 0x999999. Fractions are
        // truncated by the int cast.
        return (r << 16) | (g << 8) | b;
    }

    // ---------------------------------------------------------------------------------------
    // Bang supersonique
    // ---------------------------------------------------------------------------------------

    private static void sonicBoom(ClientLevel level, AbstractClientPlayer p) {
        Vec3 dir = p.getDeltaMovement();
        // When nearly motionless, the ring faces the look direction instead.
        if (dir.lengthSqr() < 1.0e-4) dir = p.getLookAngle();
        dir = dir.normalize();

        int rgb = AuraColors.resolve(p);
        int core = lighten(rgb, 0.6f);

        // L'onde apparaît devant le buste, dans la direction de vol.
        Vec3 ahead = p.position().add(0, p.getBbHeight() * 0.5, 0).add(dir.scale(SONIC_AHEAD));
        level.addParticle(ModParticles.impact(rgb, 2.2f), ahead.x, ahead.y, ahead.z, 0, 0, 0);

        // Anneau dans le plan perpendiculaire à la direction de vol.
        Vec3 up = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = dir.cross(up).normalize();
        // a and b are unit vectors perpendicular to dir and to each other, spanning the ring's
        // plane.
        Vec3 b = dir.cross(a).normalize();

        // Grandes particules en anneau extérieur + petites particules claires en anneau intérieur.
        for (int i = 0; i < SONIC_RING_PARTICLES; i++) {
            // 28 evenly spaced points, about 12.9 degrees apart.
            double ang = (i / (double) SONIC_RING_PARTICLES) * (Math.PI * 2.0);
            Vec3 out = a.scale(Math.cos(ang)).add(b.scale(Math.sin(ang)));
            // Grandes, vers l'extérieur.
            level.addParticle(ModParticles.energyMote(rgb, 1.1f),
                    ahead.x + out.x * 0.8, ahead.y + out.y * 0.8, ahead.z + out.z * 0.8,
                    out.x * 0.25, out.y * 0.25, out.z * 0.25);
            // Plus petites et plus claires (anneau interne).
            if (i % 2 == 0) {
                level.addParticle(ModParticles.energyMote(core, 0.8f),
                        ahead.x + out.x * 0.4, ahead.y + out.y * 0.4, ahead.z + out.z * 0.4,
                        out.x * 0.14, out.y * 0.14, out.z * 0.14);
            }
        }

        // Bang — son local au joueur.
        level.playLocalSound(p.getX(), p.getY(), p.getZ(), ModSounds.FLIGHT_SONIC_BOOM.get(),
                SoundSource.PLAYERS, 0.5f, 1.4f, false);
    }

    // ---------------------------------------------------------------------------------------
    // Smash d'atterrissage
    // ---------------------------------------------------------------------------------------

    private static void landingShockwave(ClientLevel level, AbstractClientPlayer p, double speed) {
        BlockPos below = p.blockPosition().below();
        BlockState state = level.getBlockState(below);
        BlockPos at = below;
        // Falls back to the block at the player's feet when the one below is air. When both are
        // air there is nothing to draw from, so no effect is shown.
        if (state.isAir()) { at = p.blockPosition(); state = level.getBlockState(at); }
        if (state.isAir()) return;

        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, state);
        DustParticleOptions dust = dustOf(level, at, state);
        // Example: landing at 1.2 gives 0.6, at 2.4 gives 1.2, and 3.2 or more caps at 1.6. Sound
        // volume thus spans 0.18 to 0.48.
        double power = Mth.clamp(speed / 2.0, 0.6, 1.6); // faible→fort selon la vitesse

        // Éruption radiale depuis le point de sol : BLOCK projeté vers l'extérieur + DUST
        // sur le même anneau, plus lent.
        for (int i = 0; i < LANDING_RING_PARTICLES; i++) {
            double ang = (i / (double) LANDING_RING_PARTICLES) * (Math.PI * 2.0);
            double dx = Math.cos(ang), dz = Math.sin(ang);
            level.addParticle(debris, p.getX() + dx * 0.4, p.getY() + 0.1, p.getZ() + dz * 0.4,
                    dx * 0.45 * power, 0.12, dz * 0.45 * power);
            // Dust on even indices only, giving 20 puffs.
            if (i % 2 == 0) {
                level.addParticle(dust, p.getX() + dx * 0.4, p.getY() + 0.15, p.getZ() + dz * 0.4,
                        dx * 0.3 * power, 0.03, dz * 0.3 * power);
            }
        }

        // Impact — son local, volume selon la puissance.
        level.playLocalSound(p.getX(), p.getY(), p.getZ(), ModSounds.FLIGHT_LANDING.get(),
                SoundSource.PLAYERS, 0.30f * (float) power, 1.5f, false);
    }
}
