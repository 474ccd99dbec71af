// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of a level. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void addEntity(Entity entity) { addFreshEntity(entity); }
    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
                            double dx, double dy, double dz) {
        net.minecraft.client.Minecraft.getInstance().particleEngine.createParticle(particle, this, x, y, z, dx, dy, dz);
    }

    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean force, double x, double y, double z,
                            double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) entity.discard();
    }
}
