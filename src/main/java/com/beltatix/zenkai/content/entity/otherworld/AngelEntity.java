package com.beltatix.zenkai.content.entity.otherworld;

import com.beltatix.zenkai.content.entity.ZenkaiDefaultMob;
import com.beltatix.zenkai.registry.ModItems;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * A tiny Angel that circles its orbit point in a slow ring, bobbing at a fixed
 * height above it. It plays a repeating melody on a flute, with a bell on the
 * first note of each phrase and a faint note particle. Keeps its halo equipped.
 */
public class AngelEntity extends ZenkaiDefaultMob {
    /**
     * The orbit point is stored under its own key and written only when it is set; phase and voice
     * are always written.
     */
    private static final String HOME_TAG = "OrbitCenter";
    private static final String PHASE_TAG = "OrbitPhase";
    private static final String VOICE_TAG = "Voice";

    /** The flight ring: a slow loop this far out and this far above the orbit point. */
    public static final double ORBIT_RADIUS = 4.5;
    public static final double ORBIT_HEIGHT = 3.0;
    private static final double ORBIT_SPEED = 2 * Math.PI / 240.0; // one lap per 12 s

    /** The melody in note-block semitones (12 = normal pitch); -1 is a rest. */
    private static final int NOTE_TICKS = 5;
    private static final int REST_STEPS = 12; // a bar of silence between plays
    private static final int[] MELODY = {
            13, 17, 20, 20, -1, 17, 20, 22, 20, -1, 17, 15, 13, -1, -1, -1,
            15, 17, 18, 20, -1, 18, 17, 15, 17, -1, 13, 15, 13, -1, -1, -1
    };

    private static final RawAnimation PLAY = RawAnimation.begin().thenLoop("angel.play");

    @Nullable
    private BlockPos orbitCenter;
    /**
     * The entity's random source is ready by the time field initialisers run. A saved phase
     * overwrites this value on load.
     */
    private double orbitPhase = random.nextDouble() * Math.PI * 2; // spread the flock around the ring
    /** Which register of the melody to play: 0 = as written, 1 = an octave down. */
    private int voice;

    public AngelEntity(EntityType<? extends ZenkaiDefaultMob> type, Level level) {
        super(type, level);
    }

    /** Sets this angel's ring: the orbit point, a starting angle, and a register. */
    public void orbit(BlockPos center, double phase, int voice) {
        this.orbitCenter = center;
        this.orbitPhase = phase;
        this.voice = voice;
    }

    @Override
    protected void registerGoals() {
        registerCombatGoals(0.6);
        this.goalSelector.addGoal(5, new CircleHomeGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server equips the halo, fixes the orbit point and plays notes. Sounds played
        // with a null player reach every nearby client, so running this on clients too would play
        // each note twice.
        if (level().isClientSide()) {
            return;
        }
        // Any empty head slot gets a new halo. A drop chance of 0 means the halo never drops on
        // death.
        if (getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HALO.get()));
            setDropChance(EquipmentSlot.HEAD, 0.0f);
        }
        if (orbitCenter == null) {
            // Three blocks down matches ORBIT_HEIGHT, so the ring starts at about the angel's
            // current height. Until this runs, CircleHomeGoal cannot start.
            orbitCenter = blockPosition().below(3); // no orbit point yet: circle around the current spot
        }
        playMelody((ServerLevel) level());
    }

    /**
     * A soft flute on every beat of {@link #MELODY}, a bell with the first note of each
     * phrase, and a little note particle with it. Voice 1 plays the melody an octave
     * lower. The sound comes from just in front of the angel's face.
     */
    private void playMelody(ServerLevel level) {
        long t = level.getGameTime();
        if (t % NOTE_TICKS != 0) {
            return;
        }
        // One cycle is 32 melody steps plus 12 rest steps, or 44 × 5 = 220 ticks (11 s). It is
        // read from game time, so every angel in the level plays in step. For example, t = 165
        // gives step 33, which is past the melody and therefore silent.
        int step = (int) ((t / NOTE_TICKS) % (MELODY.length + REST_STEPS));
        if (step >= MELODY.length || MELODY[step] < 0) {
            return; // a rest
        }
        // Any voice other than 1 plays as written. The melody spans 13..22, so voice 1 plays
        // 1..10, giving pitches of about 0.53..0.94 instead of 1.06..1.78.
        int note = MELODY[step] - (voice == 1 ? 12 : 0);
        // Note block pitch: 2^((note-12)/12), 0.5..2.0 across the two octaves 0..24.
        float pitch = (float) Math.pow(2.0, (note - 12) / 12.0);
        // A pitch of 0 keeps the direction flat, so the sound sits 0.35 blocks in front at eye
        // height.
        Vec3 look = Vec3.directionFromRotation(0.0f, getYRot());
        double x = getX() + look.x * 0.35;
        double y = getEyeY();
        double z = getZ() + look.z * 0.35;
        level.playSound(null, x, y, z, SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.NEUTRAL, 0.6f, pitch);
        // Steps 0 and 16 open the two phrases, and both are notes, so the bell never falls on a
        // rest.
        if (step % 16 == 0) {
            level.playSound(null, x, y, z, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.NEUTRAL, 0.35f, pitch);
        }
        // With a count of 0, the offsets are sent as one particle's motion. The note particle
        // takes its colour from the x value, so note/24 colours it the way a note block would.
        level.sendParticles(ParticleTypes.NOTE, x, y + 0.3, z, 0, note / 24.0, 0.0, 0.0, 1.0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "Play", 5, state -> state.setAndContinue(PLAY)));
    }

    /**
     * Drives the orbit: a full ring around {@link #orbitCenter} at {@link #ORBIT_RADIUS},
     * {@link #ORBIT_HEIGHT} above it, bobbing slightly — flown via the move control,
     * facing the direction of travel.
     */
    static class CircleHomeGoal extends Goal {
        private final AngelEntity angel;

        CircleHomeGoal(AngelEntity angel) {
            this.angel = angel;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return angel.orbitCenter != null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Without this, the goal ticks every other tick. The target and the facing would then
            // lag on a moving ring.
            return true;
        }

        @Override
        public void tick() {
            BlockPos c = angel.orbitCenter;
            if (c == null) {
                return;
            }
            // The angle comes from game time rather than being added up each tick. The position on
            // the ring therefore stays the same across reloads and matches other angels that share
            // a phase.
            double a = angel.level().getGameTime() * ORBIT_SPEED + angel.orbitPhase;
            // Three bobs per lap, each reaching 0.4 blocks up and down.
            double bob = Math.sin(a * 3) * 0.4;
            double tx = c.getX() + 0.5 + Math.cos(a) * ORBIT_RADIUS;
            double ty = c.getY() + ORBIT_HEIGHT + bob;
            double tz = c.getZ() + 0.5 + Math.sin(a) * ORBIT_RADIUS;
            angel.getMoveControl().setWantedPosition(tx, ty, tz, 0.6);
            // Face the way it's travelling (the tangent of the ring).
            float yaw = Mth.wrapDegrees((float) (a * 57.2957763671875));
            angel.setYRot(yaw);
            angel.yBodyRot = yaw;
            angel.yHeadRot = yaw;
        }
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // A missing orbit point is rebuilt from the angel's position on its next tick.
        if (orbitCenter != null) {
            tag.put(HOME_TAG, NbtUtils.writeBlockPos(orbitCenter));
        }
        tag.putDouble(PHASE_TAG, orbitPhase);
        tag.putInt(VOICE_TAG, voice);
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        NbtUtils.readBlockPos(tag, HOME_TAG).ifPresent(p -> this.orbitCenter = p);
        // With no saved phase, the random starting angle is kept.
        if (tag.contains(PHASE_TAG)) {
            orbitPhase = tag.getDouble(PHASE_TAG);
        }
        // A missing voice reads as 0, which plays the melody as written.
        voice = tag.getInt(VOICE_TAG);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.SCALE,0.45);
    }
}
