/*
 * Runs a rideable pod on the server. Right-clicking an empty pod seats the player. Right-clicking
 * while seated asks that player's client to open the destination menu. A chosen destination
 * arrives through beginLaunch, which arms a countdown. Each server tick then lifts the pod a fixed
 * step until the countdown ends, and arrive moves it into the destination's dimension, onto the
 * surface at the same x/z. Outside a launch, the up/down flags set through setVerticalInput move
 * it while it carries a passenger. The destination and the remaining ticks are saved with the
 * entity, so a launch in progress can continue after a reload.
 */
package com.beltatix.zenkai.content.entity.misc;

import com.beltatix.zenkai.feature.spacepod.OpenGalacticMenuPayload;
import com.beltatix.zenkai.feature.spacepod.SpacePodDestination;
import com.beltatix.zenkai.network.vehicle.VerticalControlVehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * La nave espacial. Se monta con clic derecho; montado, otro clic abre el menú galáctico.
 * El piloto la sube y baja ({@link VerticalControlVehicle}); al elegir destino despega
 * ({@link #beginLaunch}) y, tras {@link #LAUNCH_TICKS}, aterriza en la superficie del planeta
 * con el piloto dentro.
 */
public class SpacePodEntity extends Entity implements VerticalControlVehicle, software.bernie.geckolib.animatable.GeoEntity {
    /**
     * Per-entity GeckoLib instance cache, returned by getAnimatableInstanceCache;
     * registerControllers adds no controllers.
     */
    private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache geoCache =
            software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public software.bernie.geckolib.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    /** Duración del despegue antes del salto (3 s). */
    public static final int LAUNCH_TICKS = 60;
    /**
     * Blocks climbed per tick while launching: 60 ticks × 0.6 gives 36 blocks of rise before
     * arrive runs.
     */
    private static final double CLIMB_SPEED = 0.6;
    /**
     * Blocks moved per tick when the passenger holds exactly one of up or down.
     */
    private static final double VERTICAL_SPEED = 0.3;

    /**
     * Non-null exactly while a launch is under way; isLaunching and the first branch of tick both
     * depend on it.
     */
    private @Nullable SpacePodDestination destination;
    /**
     * Countdown to arrive, armed to LAUNCH_TICKS by beginLaunch and decremented once per server
     * tick.
     */
    private int launchTicks;
    /**
     * Last vertical input received; it stays set until the next setVerticalInput call.
     */
    private boolean up, down;

    public SpacePodEntity(EntityType<? extends SpacePodEntity> type, Level level) {
        super(type, level);
        // Turns off block collision in vanilla entity movement.
        this.noPhysics = true;
    }

    public boolean isLaunching() { return destination != null; }

    /** Despega hacia {@code dest}; si ya está despegando no cambia de rumbo. */
    public void beginLaunch(ServerPlayer rider, SpacePodDestination dest) {
        // A second destination chosen mid-launch is ignored, so the countdown is never reset or
        // redirected.
        if (destination != null) return;
        destination = dest;
        launchTicks = LAUNCH_TICKS;
        // The overlay flag true puts this on the action bar; the planet name comes from a
        // translation key built from the destination id.
        rider.displayClientMessage(Component.translatable("messages.zenkai.space_pod.launch",
                Component.translatable("zenkai.planet." + dest.id())), true);
    }

    @Override
    public void setVerticalInput(boolean up, boolean down) {
        this.up = up;
        this.down = down;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Only the server acts; the client just reports the interaction as handled.
        if (player instanceof ServerPlayer sp) {
            if (sp.getVehicle() == this) {
                // The menu packet goes out only if the client registered that payload channel;
                // otherwise a click while seated does nothing.
                if (sp.connection.hasChannel(OpenGalacticMenuPayload.TYPE)) {
                    PacketDistributor.sendToPlayer(sp, new OpenGalacticMenuPayload());
                }
            } else if (getPassengers().isEmpty()) {
                sp.startRiding(this);
            }
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public boolean isPickable() { return true; }

    @Override
    public void tick() {
        super.tick();
        // All movement happens on the server; on the client the tick stops here.
        if (level().isClientSide()) return;
        if (destination != null) {
            setPos(getX(), getY() + CLIMB_SPEED, getZ());
            // Pre-decrement: from 60 the pod climbs on 60 ticks, and arrive runs on the 60th, when
            // the count reaches 0.
            if (--launchTicks <= 0) arrive();
        } else if (up != down && getFirstPassenger() != null) {
            setPos(getX(), getY() + (up ? VERTICAL_SPEED : -VERTICAL_SPEED), getZ());
        }
    }

    /** Salta a la dimensión del destino y aterriza sobre el suelo, en la misma x/z. */
    private void arrive() {
        // The destination is cleared first, so an unknown dimension ends the launch where the pod
        // is instead of retrying on every tick.
        SpacePodDestination dest = destination;
        destination = null;
        ServerLevel target = getServer() == null ? null : getServer().getLevel(dest.dimension());
        if (target == null) return;
        // The MOTION_BLOCKING heightmap at the pod's current block x/z gives the landing spot on
        // top of that column; the pod's own y plays no part.
        BlockPos landing = target.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, blockPosition());
        // Lands at the bottom centre of that block with zero velocity, keeps the current yaw and
        // pitch, and runs no follow-up action.
        changeDimension(new DimensionTransition(target, Vec3.atBottomCenterOf(landing), Vec3.ZERO,
                getYRot(), getXRot(), DimensionTransition.DO_NOTHING));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing key means no launch was in progress when saved.
        destination = tag.contains("destination") ? SpacePodDestination.byId(tag.getString("destination")) : null;
        launchTicks = tag.getInt("launch_ticks");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Written only during a launch, which matches the contains check on read.
        if (destination != null) tag.putString("destination", destination.id());
        tag.putInt("launch_ticks", launchTicks);
    }
}
