/*
 * Client-side ground effects under players whose aura is charging or transforming. Each client
 * tick it finds the block surface below each such player within 48 blocks of the camera. It then
 * derives an intensity from the aura profile and the player's height above that surface, and
 * spawns sparse dust rings and block-textured rock particles. The per-player ground mode from
 * AuraComposer picks which of the two effects run and how strongly. findGround supplies the Ground
 * record that the spawners read for surface height, block state and color, and burst reuses it for
 * a one-off radial spray.
 */
package com.beltatix.zenkai.client.aura;

import com.beltatix.zenkai.client.aura.compose.AuraComposer;
import com.beltatix.zenkai.feature.aura.AuraManager;
import com.beltatix.zenkai.feature.aura.AuraProfile;
import com.beltatix.zenkai.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraChargeGroundFx {

    /** Highest drop below the player that still counts as ground. */
    public static final int MAX_HEIGHT = 2;

    /** Pale warm grey the dust color is mixed toward; also the fallback when
     * the block has no map color. ~#B5A48C. */
    private static final int DUST_BASE_RGB = 0xB5A48C;
    /**
     * Fraction moved from the block's color toward DUST_BASE_RGB in dustColor; 0 would keep the
     * raw map color and 1 would give the base grey.
     */
    private static final float DUST_BASE_MIX = 0.45F;

    private AuraChargeGroundFx() {}

    /** {@code height} = distance of the player above the surface, 0 when
     * touching it. */
    public record Ground(BlockState state, BlockPos pos, double surfaceY, double height) {}

    /**
     * Nearest collidable block top at or below (py - 0.01), or null if the
     * drop exceeds {@link #MAX_HEIGHT} (airborne -> no ground FX).
     */
    public static Ground findGround(ClientLevel level, Player player, double px, double py, double pz) {
        for (int dy = 0; dy <= MAX_HEIGHT; dy++) {
            // Probes the block just under the feet, then one and two blocks lower; the 0.01 offset
            // makes a player standing exactly on a block top (py 64.0) probe the block at y 63
            // rather than the air at y 64.
            BlockPos bp = BlockPos.containing(px, py - 0.01 - dy, pz);
            BlockState state = level.getBlockState(bp);
            // Air, blocks holding fluid, invisible blocks and, below, blocks without a collision
            // box are passed over, so the search continues downward through them.
            if (state.isAir() || !state.getFluidState().isEmpty()
                    || state.getRenderShape() == RenderShape.INVISIBLE) continue;
            VoxelShape shape = state.getCollisionShape(level, bp);
            if (shape.isEmpty()) continue;
            // The surface is the top of the collision shape, so a bottom slab at y 63 gives 63.5,
            // and a player at 64.0 gets height 0.5.
            double surface = bp.getY() + shape.max(Direction.Axis.Y);
            double height = py - surface;
            // The first solid block found ends the search: if it is too far below, the result is
            // null rather than a deeper look; a negative height (feet inside the shape) is clamped
            // to 0.
            if (height > MAX_HEIGHT) return null;
            return new Ground(state, bp, surface, Math.max(0.0, height));
        }
        return null;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.isPaused()) return;
        // MINIMAL particles: no ground FX at all.
        if (mc.options.particles().get() == ParticleStatus.MINIMAL) return;

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        RandomSource rng = level.random;

        // Only players that are charging or transforming throw ground FX.
        for (Player pl : level.players()) {
            if (!(pl instanceof AbstractClientPlayer p)) continue;
            if (p.isSpectator()) continue;
            if (!AuraClientState.isChargingOrTransforming(p)) continue;
            // 2304 is 48 squared; comparing squared distances avoids a square root.
            if (p.position().distanceToSqr(cam) > 2304.0D) continue; // 48 blocks
            Ground g = findGround(level, p, p.getX(), p.getY(), p.getZ());
            if (g == null) continue; // too high -> no ground FX

            // Turbo players get the profile at 1, others at 0; only its ground value is read here.
            AuraProfile profile = AuraManager.profileOf(p, AuraClientState.isTurbo(p) ? 1.0f : 0.0f);
            // The ground value, clamped to 0..1, maps to 0.35..1.0, then fades linearly with
            // height: at height 2 the fade is 1 - 2/2.5 = 0.2, so ground 1 gives k = 0.2, while at
            // height 0 k keeps its full value.
            float k = (0.35f + 0.65f * Mth.clamp(profile.ground(), 0f, 1f)) * (1f - (float) (g.height() / 2.5));
            if (k <= 0.02f) continue;

            String mode = AuraComposer.groundModeOf(p.getId());
            if (mode == null) mode = "dust";
            // In dust mode rocks fall or float at random each tick; pressure always floats them
            // and boosts rocks; aggressive boosts both effects, capped at 1, with falling rocks;
            // levitate spawns only floating rocks at 45% strength.
            switch (mode) {
                case "none", "clean" -> {}
                case "dust"       -> { spawnDust(level, rng, p, g, k); spawnRocks(level, rng, p, g, k, rng.nextBoolean()); }
                case "pressure"   -> { spawnDust(level, rng, p, g, k); spawnRocks(level, rng, p, g, Math.min(1f, k * 1.4f), true); }
                case "aggressive" -> { spawnDust(level, rng, p, g, Math.min(1f, k * 1.5f)); spawnRocks(level, rng, p, g, Math.min(1f, k * 1.6f), false); }
                case "levitate"   -> spawnRocks(level, rng, p, g, k * 0.45f, true);
                default -> { spawnDust(level, rng, p, g, k); spawnRocks(level, rng, p, g, k, rng.nextBoolean()); }
            }
        }
    }

    /** One-off radial burst of dust and rocks around the player. */
    public static void burst(ClientLevel level, Player p, Ground g, int dust, int rocks, boolean levitate) {
        RandomSource rng = level.random;
        int rgb = dustColor(level, g);
        for (int i = 0; i < dust; i++) {
            // Spreads the dust evenly around a circle with up to half a step of jitter: with dust
            // = 4, particle 1 lands between 90 and 135 degrees. A dust count of 0 skips the loop,
            // so nothing divides by it.
            double ang = (i + rng.nextDouble() * 0.5) / dust * Math.PI * 2D;
            double cx = Math.cos(ang), cz = Math.sin(ang);
            double out = 0.35 + rng.nextDouble() * 0.25;
            level.addParticle(ModParticles.auraDust(rgb, 1.2f + rng.nextFloat() * 0.6f),
                    p.getX() + cx * 0.6, g.surfaceY() + 0.1, p.getZ() + cz * 0.6,
                    cx * out, 0.02 + rng.nextDouble() * 0.05, cz * out);
        }
        if (rocks <= 0) return;
        BlockParticleOption opts = new BlockParticleOption(
                levitate ? ModParticles.AURA_ROCK_FLOAT.get() : ModParticles.AURA_ROCK.get(), g.state());
        // Rocks start 0.5 to 2.3 blocks out, move outward at 0.08 horizontally and rise at 0.25 to
        // 0.6.
        for (int i = 0; i < rocks; i++) {
            double ang = rng.nextDouble() * Math.PI * 2D;
            double r = 0.5 + rng.nextDouble() * 1.8;
            level.addParticle(opts, p.getX() + Math.cos(ang) * r, g.surfaceY() + 0.05, p.getZ() + Math.sin(ang) * r,
                    Math.cos(ang) * 0.08, 0.25 + rng.nextDouble() * 0.35, Math.sin(ang) * 0.08);
        }
    }

    private static void spawnDust(ClientLevel level, RandomSource rng, Player p, Ground g, float k) {
        // Dust spawns with chance 0.65k + 0.1 per tick, e.g. 0.75 at k = 1 and 0.23 at k = 0.2.
        if (rng.nextFloat() > 0.65f * k + 0.1f) return; // sparse
        int rgb = dustColor(level, g);
        // The count is 2 or 3 plus round(2k): 4 or 5 at k = 1, and 2 or 3 at k = 0.2.
        int n = 2 + rng.nextInt(2) + Math.round(2 * k);
        for (int i = 0; i < n; i++) {
            double ang = rng.nextDouble() * Math.PI * 2D;
            double r = 0.5 + rng.nextDouble() * 1.0;
            double cx = Math.cos(ang), cz = Math.sin(ang);
            double out = 0.04 + rng.nextDouble() * 0.04;
            // ring around the feet, drifting slowly outward and up
            level.addParticle(ModParticles.auraDust(rgb, 0.9f + 0.6f * k),
                    p.getX() + cx * r, g.surfaceY() + 0.10, p.getZ() + cz * r,
                    cx * out, 0.015 + rng.nextDouble() * 0.04, cz * out);
        }
    }

    private static void spawnRocks(ClientLevel level, RandomSource rng, Player p, Ground g, float k, boolean levitate) {
        // The chance is 0.45k per tick, 45% at k = 1, and the modes that cap k at 1 never exceed
        // that.
        if (rng.nextFloat() > 0.45f * k) return; // pebbles: sparser than dust
        BlockParticleOption opts = new BlockParticleOption(
                levitate ? ModParticles.AURA_ROCK_FLOAT.get() : ModParticles.AURA_ROCK.get(), g.state());
        int n = 1 + rng.nextInt(2);
        for (int i = 0; i < n; i++) {
            double ang = rng.nextDouble() * Math.PI * 2D;
            double r = 0.4 + rng.nextDouble() * 1.3;
            // Each rock drifts sideways by up to 0.06 per axis in a random direction and rises at
            // 0.25 to 0.6.
            level.addParticle(opts, p.getX() + Math.cos(ang) * r, g.surfaceY() + 0.05, p.getZ() + Math.sin(ang) * r,
                    (rng.nextDouble() - 0.5) * 0.12, 0.25 + rng.nextDouble() * 0.35, (rng.nextDouble() - 0.5) * 0.12);
        }
    }

    public static int dustColor(ClientLevel level, Ground g) {
        MapColor mc = g.state().getMapColor(level, g.pos());
        // Blocks without a usable map color take the base grey, which the blend below leaves
        // unchanged.
        int c = (mc != null && mc != MapColor.NONE) ? mc.col : DUST_BASE_RGB;
        // desaturate toward a pale warm grey so it stays calm/translucent
        float mix = DUST_BASE_MIX;
        // Each channel moves 45% of the way to the base grey's channel, so black 0x000000 becomes
        // (81, 74, 63).
        int r = Math.round(Mth.lerp(mix, (c >> 16) & 0xFF, 0xB5));
        int gg = Math.round(Mth.lerp(mix, (c >> 8) & 0xFF, 0xA4));
        int b = Math.round(Mth.lerp(mix, c & 0xFF, 0x8C));
        return (r << 16) | (gg << 8) | b;
    }
}
