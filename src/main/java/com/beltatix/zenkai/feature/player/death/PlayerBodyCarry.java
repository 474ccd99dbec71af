package com.beltatix.zenkai.feature.player.death;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Carrying a body: {@link #pickUp} moves a body entity into a
 * {@link CarriedBody} attachment on the carrying player (see
 * {@link com.beltatix.zenkai.registry.ZenkaiDataAttachments#CARRIED_BODY}); sneak +
 * right-click on a block places it back into the world. While carrying, the
 * listeners below restrict interaction if configured and apply slowness.
 */
@EventBusSubscriber(modid = "zenkai")
public final class PlayerBodyCarry {

    private PlayerBodyCarry() {
    }

    /** Whatever body a player is currently carrying, or {@link CarriedBody#NONE}. */
    public static CarriedBody carried(ServerPlayer p) {
        return p.getData(ZenkaiDataAttachments.CARRIED_BODY.get());
    }

    /** Picks {@code entity} up into {@code p}'s attachment and discards the
     *  entity, unless carrying is disabled or something is already carried. */
    public static void pickUp(ServerPlayer p, PlayerBodyEntity entity) {
        if (!ServerConfig.PERMADEATH_CARRY_ENABLED.get()) {
            p.displayClientMessage(Component.translatable("zenkai.body.carry_disabled"), true);
            return;
        }
        // Only one body can be carried at a time.
        if (!carried(p).isNone()) {
            p.displayClientMessage(Component.translatable("zenkai.body.already_carrying"), true);
            return;
        }
        // An ownerless body is stored with the NIL owner, so afterwards it reads as nothing
        // carried.
        p.setData(ZenkaiDataAttachments.CARRIED_BODY.get(), new CarriedBody(entity.saveForCarry(),
                entity.owner().orElse(CarriedBody.NIL), entity.ownerName(),
                entity.skinTextures(), entity.scale(), entity.gear()));
        // The attachment is filled before the entity is discarded, so the body always exists in
        // one of the two forms.
        entity.discard();
        CarriedBodySyncPacket.send(p);
        p.displayClientMessage(Component.translatable("zenkai.body.picked_up", entity.ownerName()), true);
    }

    /**
     * Places the carried body into the world at {@code (x, y, z)}, unless
     * something is already there ({@code noCollision} fails). A forced placement
     * (death or logout while carrying) skips the collision check. Returns whether
     * the body was placed.
     */
    public static boolean place(ServerPlayer p, double x, double y, double z, boolean force) {
        CarriedBody carried = carried(p);
        if (carried.isNone() || !(p.level() instanceof ServerLevel level)) return false;
        // A fresh entity gets the carried state from the saved nbt.
        PlayerBodyEntity entity = ModEntities.PLAYER_BODY.get().create(level);
        if (entity == null) return false;
        entity.loadFromCarry(carried.nbt());
        // Placed before the collision test so its bounding box sits at the target spot.
        entity.moveTo(x, y, z, p.getYRot(), 0f);
        AABB box = entity.getBoundingBox();
        // A forced placement (death, logout) skips the room check and places the body wherever the
        // player is.
        if (!force && !level.noCollision(entity, box)) {
            p.displayClientMessage(Component.translatable("zenkai.body.no_room"), true);
            return false;
        }
        // If spawning fails, the attachment stays, so the player still carries the body.
        if (!level.addFreshEntity(entity)) return false;
        PlayerBodyRegistry.get(p.server).put(new PlayerBodyRegistry.Entry(entity.getUUID(),
                carried.owner(), level.dimension(), entity.blockPosition(), entity.createdAt()));
        // The carried data is cleared only after the spawn and registry entry succeed. Slowness is
        // removed at once rather than left to run out.
        p.removeData(ZenkaiDataAttachments.CARRIED_BODY.get());
        CarriedBodySyncPacket.send(p);
        p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        return true;
    }

    /** Restriction gate: a carried body restricts only while
     *  PERMADEATH_CARRY_RESTRICTIONS is on. */
    public static boolean restricted(Player p) {
        return !p.getData(ZenkaiDataAttachments.CARRIED_BODY.get()).isNone()
                && ServerConfig.PERMADEATH_CARRY_RESTRICTIONS.get();
    }

    /** Action-bar feedback, throttled to once a second. */
    private static void busy(Player p) {
        // Shows the message at most once every 20 ticks, even when events fire every tick.
        if (p instanceof ServerPlayer sp && sp.tickCount % 20 == 0) {
            sp.displayClientMessage(Component.translatable("zenkai.body.hands_busy"), true);
        }
    }

    /** Either places the body (sneak + main-hand right-click on a block) or
     *  cancels the click while restrictions are on. */
    @SubscribeEvent
    public static void onPlaceClick(PlayerInteractEvent.RightClickBlock e) {
        Player p = e.getEntity();
        if (p.getData(ZenkaiDataAttachments.CARRIED_BODY.get()).isNone()) return;
        // Placing requires the main hand, so the off-hand event for the same click can't place a
        // second time.
        boolean place = p.isShiftKeyDown() && e.getHand() == InteractionHand.MAIN_HAND;
        // With restrictions off, any click other than a placement passes through untouched.
        if (!place && !restricted(p)) return;
        e.setCanceled(true);
        // Reported as handled so nothing else acts on the click.
        e.setCancellationResult(InteractionResult.SUCCESS);
        if (place && p instanceof ServerPlayer sp) {
            // Targets the block next to the clicked face, centred on x and z, at the block's base
            // height.
            BlockPos at = e.getPos().relative(e.getFace());
            place(sp, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, false);
        } else if (!place) busy(p);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent e) {
        if (restricted(e.getEntity())) { e.setCanceled(true); busy(e.getEntity()); }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
        if (restricted(e.getEntity())) { e.setCanceled(true); busy(e.getEntity()); }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        if (restricted(e.getPlayer())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed e) {
        // A zero break speed stops mining from progressing at all.
        if (restricted(e.getEntity())) e.setNewSpeed(0f);
    }

    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem e) {
        if (restricted(e.getEntity())) { e.setCanceled(true); busy(e.getEntity()); }
    }

    @SubscribeEvent
    public static void onStartUsing(LivingEntityUseItemEvent.Start e) {
        if (e.getEntity() instanceof Player p && restricted(p)) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract e) {
        Player p = e.getEntity();
        if (!restricted(p)) return;
        // Clicking a body while carrying one gives the "already carrying" message instead of
        // "hands busy".
        boolean body = e.getTarget() instanceof PlayerBodyEntity;
        e.setCanceled(true);
        if (body && p instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("zenkai.body.already_carrying"), true);
        } else busy(p);
    }

    /** Slowness while carrying, refreshed once a second. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Runs every 20 ticks, and the effect lasts 60 ticks, so it never lapses while carrying.
        if (sp.tickCount % 20 != 0 || carried(sp).isNone()) return;
        int level = ServerConfig.PERMADEATH_CARRY_SLOWNESS.get();
        if (level > 0) {
            // The amplifier is zero-based, so config 1 gives Slowness I. The effect is ambient,
            // with no particles and no icon.
            sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, level - 1, true, false, false));
        }
    }

    /** Forced placement on death, unless another handler cancelled the death. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent e) {
        // Lowest priority lets other handlers cancel first; the body is dropped only if the death
        // goes through.
        if (e.isCanceled() || !(e.getEntity() instanceof ServerPlayer sp) || carried(sp).isNone()) return;
        place(sp, sp.getX(), sp.getY(), sp.getZ(), true);
    }

    /** Forced placement on disconnect. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp) || carried(sp).isNone()) return;
        // Forced, so the body is placed even if the spot is blocked.
        place(sp, sp.getX(), sp.getY(), sp.getZ(), true);
    }
}
