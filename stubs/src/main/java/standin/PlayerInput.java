// Stand-in of the game client's handling of its player's hands, aim and camera (Minecraft's crosshair pick, its attack and use clicks and its perspective key).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The crosshair and the attack and use clicks of the client's player, and the console lines that aim. */
final class PlayerInput {
    /** Ticks until a held use key uses again. */
    private int rightClickDelay;

    /** The client tick's part: the crosshair pick, then (no screen open) the perspective key and the clicks of the attack and use keys. */
    void tick(Minecraft mc, ServerPlayer player) {
        if (rightClickDelay > 0) rightClickDelay--;
        if (mc.player == null) return;
        pick(mc, player);
        if (mc.screen != null) return;
        // F5: the camera steps from the head to behind the player, to in front of it, and back; out of the head the frame draws the player.
        while (mc.options.keyTogglePerspective.consumeClick()) {
            mc.options.setCameraType(mc.options.getCameraType().cycle());
            System.out.println("[host] Camera " + mc.options.getCameraType().name().toLowerCase(Locale.ROOT));
        }
        while (mc.options.keyAttack.consumeClick()) startAttack(mc, player);
        while (mc.options.keyUse.consumeClick()) startUseItem(mc, player);
        continueAttack(mc, player, mc.options.keyAttack.isDown());
        // A held use key uses again every 4 ticks.
        if (mc.options.keyUse.isDown() && rightClickDelay == 0) startUseItem(mc, player);
    }

    /**
     * The attack key held on a block: NeoForge's InteractionKeyMappingTriggered, then a tick of mining it; held at
     * nothing else, or let go, mining stops.
     */
    private static void continueAttack(Minecraft mc, ServerPlayer player, boolean down) {
        if (!down || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            mc.gameMode.stopDestroyBlock();
            return;
        }
        BlockPos pos = hit.getBlockPos();
        if (player.level().getBlockState(pos).isAir()) return;
        var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, mc.options.keyAttack, InteractionHand.MAIN_HAND));
        if (event.isCanceled()) {
            if (event.shouldSwingHand()) mc.player.swing(InteractionHand.MAIN_HAND);
            return;
        }
        if (mc.gameMode.continueDestroyBlock(pos, hit.getDirection())) mc.player.swing(InteractionHand.MAIN_HAND);
        reportBroken(player, pos);
    }

    /** A block the player's mining took away, as the player sees it go. */
    private static void reportBroken(ServerPlayer player, BlockPos pos) {
        if (player.level().getBlockState(pos).isAir()) System.out.println("[host] Broke the block at " + pos.toShortString().replace(",", ""));
    }

    /** What the crosshair is on, as the game picks it: the nearest entity in reach, else the block in reach. */
    private static void pick(Minecraft mc, ServerPlayer player) {
        LocalPlayer local = mc.player;
        double entityReach = player.entityInteractionRange(), blockReach = player.blockInteractionRange();
        Vec3 eye = local.getEyePosition(), view = local.getViewVector(1F);
        HitResult block = local.pick(blockReach, 1F, false);
        double maxSq = block.getType() == HitResult.Type.MISS ? entityReach * entityReach
                : Math.min(entityReach * entityReach, block.getLocation().distanceToSqr(eye));
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(local, eye, eye.add(view.scale(entityReach)),
                local.getBoundingBox().expandTowards(view.scale(entityReach)).inflate(1.0), e -> !e.isSpectator() && e.isPickable(), maxSq);
        mc.hitResult = entity != null ? entity : block;
    }

    /** An attack click: NeoForge's InteractionKeyMappingTriggered, then a hit on the entity at the crosshair, or mining the block there starts. */
    private static void startAttack(Minecraft mc, ServerPlayer player) {
        LocalPlayer local = mc.player;
        InteractionHand hand = InteractionHand.MAIN_HAND;
        var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, mc.options.keyAttack, hand));
        if (event.isCanceled()) {
            if (event.shouldSwingHand()) local.swing(hand);
            return;
        }
        if (mc.hitResult instanceof EntityHitResult hit) mc.gameMode.attack(local, hit.getEntity());
        else if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK && !player.level().getBlockState(hit.getBlockPos()).isAir()) {
            mc.gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
            reportBroken(player, hit.getBlockPos());
        } else local.resetAttackStrengthTicker(); // a swing at nothing
        local.swing(hand);
    }

    /** A use click, each hand in turn: NeoForge's InteractionKeyMappingTriggered, then the entity or block at the crosshair, then the item. */
    private void startUseItem(Minecraft mc, ServerPlayer player) {
        rightClickDelay = 4;
        LocalPlayer local = mc.player;
        for (InteractionHand hand : InteractionHand.values()) {
            var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, mc.options.keyUse, hand));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) local.swing(hand);
                return;
            }
            InteractionResult result = InteractionResult.PASS;
            if (mc.hitResult instanceof EntityHitResult hit) result = mc.gameMode.interact(local, hit.getEntity(), hand);
            else if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) result = mc.gameMode.useItemOn(local, hand, hit);
            if (result.consumesAction()) {
                local.swing(hand);
                return;
            }
            if (result == InteractionResult.FAIL) return;
            if (!player.getItemInHand(hand).isEmpty() && mc.gameMode.useItem(local, hand).consumesAction()) return;
        }
    }

    // ---- console lines ----

    /** {@code entities}: the entities within 32 blocks of the player, nearest first, with id, type, position and health. */
    void printEntities(ServerPlayer player) {
        List<Entity> near = new ArrayList<>(player.level().getEntities(player, player.getBoundingBox().inflate(32), e -> true));
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        if (near.isEmpty()) System.out.println("[host] No entities near " + player.getGameProfile().getName());
        for (Entity e : near) System.out.println("[host] " + describe(e) + String.format(Locale.ROOT, " at %.1f %.1f %.1f", e.getX(), e.getY(), e.getZ())
                + (e instanceof LivingEntity l ? String.format(Locale.ROOT, ", health %.1f/%.1f", l.getHealth(), l.getMaxHealth()) : ""));
    }

    /** {@code block <x> <y> <z>}: the block there and its state's values, as the game's debug screen shows the block aimed at. */
    void printBlock(ServerPlayer player, String arg) {
        String[] w = arg.split(" ");
        BlockPos pos;
        try {
            pos = new BlockPos(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]));
        } catch (RuntimeException e) {
            System.out.println("[host] Expected block <x> <y> <z> (whole numbers), found: " + arg);
            return;
        }
        BlockState state = player.level().getBlockState(pos);
        List<String> values = new ArrayList<>();
        state.getValues().forEach((p, v) -> values.add(p.getName() + "=" + name(p, v)));
        System.out.println("[host] Block at " + pos.toShortString().replace(",", "") + ": " + BuiltInRegistries.BLOCK.getKey(state.getBlock())
                + (values.isEmpty() ? "" : "[" + String.join(", ", values) + "]"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) { return property.getName(value); }

    /** {@code look <x> <y> <z>} or {@code look <id>}: turns the player (both sides, as the mouse would) to a point or an entity's middle. */
    void look(Minecraft mc, ServerPlayer player, String arg) {
        String[] w = arg.split(" ");
        Vec3 target;
        if (w.length == 1) {
            Entity e = player.level().getEntity(Integer.parseInt(w[0]));
            if (e == null || e == player) {
                System.out.println("[host] No entity #" + w[0] + " (see entities)");
                return;
            }
            target = e.getBoundingBox().getCenter();
        } else target = new Vec3(Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2]));
        player.lookAt(EntityAnchorArgument.Anchor.EYES, target);
        mc.player.setYRot(player.getYRot());
        mc.player.setXRot(player.getXRot());
        pick(mc, player);
        printCrosshair(mc);
    }

    /** Where the player faces and what the crosshair is on. */
    void printCrosshair(Minecraft mc) {
        String on = mc.hitResult instanceof EntityHitResult hit ? describe(hit.getEntity())
                : mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                ? "block " + hit.getBlockPos().toShortString().replace(",", "") : "nothing";
        System.out.println(String.format(Locale.ROOT, "[host] Facing yaw %.1f pitch %.1f; crosshair on %s",
                mc.player.getYRot(), mc.player.getXRot(), on));
    }

    private static String describe(Entity e) {
        return "#" + e.getId() + " " + (e instanceof net.minecraft.world.entity.player.Player p ? "player " + p.getGameProfile().getName()
                : String.valueOf(EntityType.getKey(e.getType())));
    }
}
