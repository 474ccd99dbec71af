/*
 * Keeps the set of player UUIDs in combat mode and keeps an attack-speed modifier in step with it.
 * update changes membership and then reapplies the modifier, which is present only while the
 * player is in the set and the main hand is empty. Logging out drops the UUID.
 */
package com.beltatix.zenkai.feature.combat;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Quién está en modo combate (servidor). Con el modo activo y las manos libres, los golpes los
 * ritma {@link ComboTracker}, así que se quita la espera del ataque vanilla.
 */
@EventBusSubscriber(modid = "zenkai")
public final class CombatModeServerState {
    private CombatModeServerState() {}

    /**
     * Keyed by UUID, so adding an id twice collapses into one entry, and removing an absent id
     * does nothing.
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("zenkai", "combat_mode_speed");

    public static boolean isActive(UUID id) { return ACTIVE.contains(id); }

    public static void update(ServerPlayer sp, boolean active) {
        if (active) ACTIVE.add(sp.getUUID()); else ACTIVE.remove(sp.getUUID());
        refreshAttackSpeed(sp);
    }

    public static void refreshAttackSpeed(ServerPlayer sp) {
        AttributeInstance speed = sp.getAttribute(Attributes.ATTACK_SPEED);
        if (speed == null) return;
        // Removing by the fixed id first means repeated calls never stack the bonus or clash with
        // a modifier already held under that id.
        speed.removeModifier(SPEED_ID);
        // ADD_MULTIPLIED_TOTAL with 1.0 doubles the final attack speed, so 4.0 becomes 8.0; a
        // transient modifier is not saved with the player.
        if (isActive(sp.getUUID()) && sp.getMainHandItem().isEmpty())
            speed.addTransientModifier(new AttributeModifier(SPEED_ID, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { ACTIVE.remove(e.getEntity().getUUID()); }
}
