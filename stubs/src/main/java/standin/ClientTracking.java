// Stand-in of the game's entity tracking: the server's trackers and the client's add, update and remove entity packets.
package standin;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Keeps, in the client's level, a copy of each server entity that the player's client would track: same id, UUID,
 * type, position, rotation, synced data, attributes, health and riding. The player's own entity is the local player.
 */
final class ClientTracking {
    /** The server's view distance, in chunks: no entity is tracked farther. */
    private static final int VIEW_DISTANCE = 10;

    /** Each tracked server entity and its client copy. */
    private final Map<Entity, Entity> copies = new IdentityHashMap<>();
    private ClientLevel level;
    /** Set during a pass, so a payload sent from within it does not start another. */
    private boolean updating;

    /** One pass: copies for entities that came into range, updates for the others, removal of the ones gone. */
    void update(ServerPlayer player, ClientLevel clientLevel, LocalPlayer local) {
        if (updating) return;
        updating = true;
        try {
            pass(player, clientLevel, local);
        } finally {
            updating = false;
        }
    }

    private void pass(ServerPlayer player, ClientLevel clientLevel, LocalPlayer local) {
        if (clientLevel != level) {
            copies.clear(); // a new client level starts with no other entity
            level = clientLevel;
        }
        Set<Entity> tracked = Collections.newSetFromMap(new IdentityHashMap<>());
        if (clientLevel != null && clientLevel.dimension() == player.level().dimension()) {
            for (Entity e : player.level().getAllEntities()) {
                if (e == player || e.isRemoved() || !inRange(player, e)) continue;
                Entity copy = copies.get(e);
                if (copy == null) {
                    copy = e instanceof ServerPlayer other ? new RemotePlayer(clientLevel, other.getGameProfile())
                            : e.getType() == null ? null : e.getType().create(clientLevel);
                    if (copy == null) continue;
                    copy.setId(e.getId());
                    copy.setUUID(e.getUUID());
                    sync(e, copy);
                    clientLevel.addFreshEntity(copy);
                    copies.put(e, copy);
                } else sync(e, copy);
                tracked.add(e);
            }
        }
        for (Iterator<Map.Entry<Entity, Entity>> it = copies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Entity, Entity> entry = it.next();
            if (tracked.contains(entry.getKey())) continue;
            entry.getValue().discard();
            it.remove();
        }
        // Riding, once every copy exists: the local player rides the copy of the player's vehicle.
        for (Map.Entry<Entity, Entity> entry : copies.entrySet()) ride(entry.getKey(), entry.getValue(), player, local);
        if (local != null) ride(player, local, player, local);
    }

    private static boolean inRange(ServerPlayer player, Entity e) {
        int chunks = e instanceof ServerPlayer || e.getType() == null ? VIEW_DISTANCE : Math.min(e.getType().clientTrackingRange(), VIEW_DISTANCE);
        double range = chunks * 16.0, dx = e.getX() - player.getX(), dz = e.getZ() - player.getZ();
        return dx * dx + dz * dz <= range * range;
    }

    private static void sync(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setOnGround(from.onGround());
        to.setShiftKeyDown(from.isShiftKeyDown());
        to.getEntityData().assignValues(from.getEntityData());
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) {
            b.getAttributes().assignAllValues(a.getAttributes());
            b.setHealth(a.getHealth());
            b.setYHeadRot(a.getYHeadRot());
            b.setYBodyRot(a.yBodyRot);
        }
    }

    /** Puts the copy on the client copy of the server entity's vehicle, or off its own. */
    private void ride(Entity server, Entity client, ServerPlayer player, LocalPlayer local) {
        Entity vehicle = server.getVehicle();
        Entity clientVehicle = vehicle == null ? null : vehicle == player ? local : copies.get(vehicle);
        if (client.getVehicle() == clientVehicle) return;
        if (clientVehicle == null) client.stopRiding();
        else client.startRiding(clientVehicle);
    }
}
