package com.beltatix.zenkai.feature.combat;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.action.ActionStateServer;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.aura.AuraColors;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.vfx.ZenkaiVfxEffect;
import com.beltatix.zenkai.feature.technique.vfx.ZenkaiVfxRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Authoritative server-side dash. A plain dash only has a cooldown. With the
 * quick_step skill toggled on and enough Ki it becomes a Quick Step instead:
 * it costs Ki, has its own cooldown and grants brief invisibility plus i-frames.
 */
@EventBusSubscriber(modid = "zenkai")
public final class DashServer {
    /** Direction the dash is pushed toward, relative to where you face. */
    public static final int DIR_FORWARD = 0;
    public static final int DIR_BACK = 1;
    public static final int DIR_LEFT = 2;
    public static final int DIR_RIGHT = 3;
    private DashServer() {}

    /**
     * Upward velocity for a dash started on the ground. In the air the current vertical speed is
     * kept instead (see the vy step below).
     */
    private static final double GROUND_HOP = 0.30;

    /**
     * Per-player game-time ticks at which each window ends: plain dash cooldown, Quick Step
     * cooldown and i-frames. Cleared on logout.
     */
    private static final Map<UUID, Long> READY_AT = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> STEP_READY_AT = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> IFRAMES_UNTIL = new ConcurrentHashMap<>();

    // VFX ids for the Quick Step start burst, trail and arrival.
    private static ResourceLocation fx(String path) {
        return ResourceLocation.fromNamespaceAndPath("zenkai", path);
    }

    private static final ResourceLocation QUICK_STEP_START = fx("movement/quick_step_start");
    private static final ResourceLocation QUICK_STEP_TRAIL = fx("movement/quick_step_trail");
    private static final ResourceLocation QUICK_STEP_ARRIVE = fx("movement/quick_step_arrive");

    /** Quick Steppers currently invisible -> game time the trail ends. */
    private static final Map<UUID, Long> ARRIVE_AT = new ConcurrentHashMap<>();

    private static void spawnFx(ServerLevel lvl, ResourceLocation id, ServerPlayer sp, double spread) {
        var e = ZenkaiVfxRegistry.get(id);
        if (e == null) return;                       // effect not registered
        e.spawn(lvl, sp.position().add(0, sp.getBbHeight() * 0.5, 0), AuraColors.resolve(sp), spread);
    }

    /** Tick the quick-step VFX lifecycle: trail while invisible, arrive on end. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel lvl)) return;
        // Most ticks nobody is mid-step, so this skips the per-player lookup.
        if (ARRIVE_AT.isEmpty()) return;            // cheap common case
        Long end = ARRIVE_AT.get(sp.getUUID());
        if (end == null) return;
        long now = lvl.getGameTime();
        if (now < end) {
            spawnFx(lvl, QUICK_STEP_TRAIL, sp, 0.25);
        } else {
            ARRIVE_AT.remove(sp.getUUID());
            spawnFx(lvl, QUICK_STEP_ARRIVE, sp, 0.30);
        }
    }

    /** True while the player's Quick Step i-frames last. */
    public static boolean hasIFrames(ServerPlayer sp) {
        Long until = IFRAMES_UNTIL.get(sp.getUUID());
        return until != null && until > sp.level().getGameTime();
    }

    /** @param dir DIR_FORWARD / DIR_BACK / DIR_LEFT / DIR_RIGHT */
    public static boolean tryDash(ServerPlayer sp, int dir) {
        // Reject unknown directions before any Ki is spent or cooldown set.
        if (dir < DIR_FORWARD || dir > DIR_RIGHT) return false;
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (!att.isRaceChosen() || att.flags().isDowned() || StunState.isStunned(sp)) return false;
        if (!CombatModeServerState.isActive(sp.getUUID())) return false;
        if (att.flags().isFlyEnabled() || sp.getAbilities().flying) return false;
        if (KiCombatServer.isBlocking(sp)) return false;
        if (!ActionStateServer.get(sp).isNone()) return false;

        long gt = sp.level().getGameTime();
        UUID id = sp.getUUID();
        boolean step = false;
        // Quick Step when the skill is toggled on and Ki covers the cost.
        if (SkillToggles.isOn(sp, "quick_step")) {
            // A Quick Step still on cooldown rejects the whole dash. It does not fall back to a
            // plain dash.
            if (STEP_READY_AT.getOrDefault(id, 0L) > gt) return false;
            // Cost rounds up, so any fractional cost is at least 1. Example: max 1000, pct 0.05,
            // mult 0.8 -> 40 Ki.
            int cost = (int) Math.ceil(att.getEnergyMax() * ServerConfig.stepEnergyPct()
                    * SkillEffects.quickStepKiCostMult(sp));
            if (att.getEnergy() >= cost) {
                att.consumeEnergy(cost);
                PlayerLifeCycle.syncIfServer(sp);
                step = true;
            }
            // Not enough Ki -> fall back to the plain dash below.
        }

        // A Quick Step ignores the plain dash cooldown but still restarts it.
        if (step) {
            STEP_READY_AT.put(id, gt + Math.round(ServerConfig.stepCooldownTicks()
                    * SkillEffects.quickStepCooldownMult(sp)));
            IFRAMES_UNTIL.put(id, gt + ServerConfig.stepIFrameTicks());
            READY_AT.put(id, gt + ServerConfig.dashCooldownTicks());
        } else {
            // Only reached with no Ki spent, so a rejection here costs nothing.
            if (READY_AT.getOrDefault(id, 0L) > gt) return false;
            READY_AT.put(id, gt + ServerConfig.dashCooldownTicks());
        }

        double yaw = Math.toRadians(sp.getYRot());
        // Horizontal facing from yaw: yaw 0 gives (0,0,1), yaw 90 gives (-1,0,0).
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        // Lock-on directed dash: while locked, directions are taken relative to
        // the target instead of your facing. Skip when disabled or blocked.
        if (ServerConfig.lockOnDirectedDash() && !SkillEffects.lockOnBlocked(sp)) {
            LivingEntity locked = SenseServerState.lockedTarget(sp);
            if (locked != null) {
                Vec3 to = new Vec3(locked.getX() - sp.getX(), 0, locked.getZ() - sp.getZ());
                // 0.25 is squared distance, so the target only steers the dash when more than 0.5
                // blocks away horizontally.
                if (to.lengthSqr() > 0.25) fwd = to.normalize();   // ignore on top of them
            }
        }
        // For fwd (0,0,1) this gives (-1,0,0).
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);   // perpendicular to fwd on the horizontal plane
        Vec3 d = switch (dir) {
            case DIR_BACK -> fwd.scale(-1);
            case DIR_LEFT -> right.scale(-1);
            case DIR_RIGHT -> right;
            default -> fwd;
        };

        var cur = sp.getDeltaMovement();
        double speed = step ? ServerConfig.stepSpeed() : ServerConfig.dashSpeed();
        // Keeps upward momentum in the air but caps falling at -0.1, so a mid-air dash never
        // carries a fast fall.
        double vy = sp.onGround() ? GROUND_HOP : Math.max(cur.y, -0.1);
        sp.setDeltaMovement(d.x * speed, vy, d.z * speed);
        // Flags the velocity change to be sent to the client.
        sp.hurtMarked = true;

        // Quick Step grants a brief invisibility.
        if (step) sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY,
                ServerConfig.stepInvisibleTicks(), 0, false, false, false));

        if (sp.level() instanceof ServerLevel lvl) {
            // Quick Step: START burst now, then the trail runs until ARRIVE
            // fires when invisibility ends.
            if (step) {
                spawnFx(lvl, QUICK_STEP_START, sp, 0.30);
                // Same length as the invisibility, so the arrive burst fires as the player
                // reappears.
                ARRIVE_AT.put(id, gt + ServerConfig.stepInvisibleTicks());
            } else {
                lvl.sendParticles(ParticleTypes.CLOUD, sp.getX(), sp.getY() + 0.1, sp.getZ(),
                        6, 0.25, 0.05, 0.25, 0.02);
            }
            lvl.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
                    0.6F, step ? 1.9F : 1.4F);
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new DashAnimPacket(sp.getId(), dir, step));
        ZenkaiTriggers.MILESTONE.get().trigger(sp, step ? "quick_step_used" : "dash_used");
        return true;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        UUID id = e.getEntity().getUUID();
        READY_AT.remove(id);
        STEP_READY_AT.remove(id);
        IFRAMES_UNTIL.remove(id);
        ARRIVE_AT.remove(id);
    }
}
