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

    /** The biome at a position: in this one-process host, the one the server level's generator of the same dimension gives. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(net.minecraft.core.BlockPos pos) {
        var server = net.minecraft.client.Minecraft.getInstance().getSingleplayerServer();
        var level = server == null ? null : server.getLevel(dimension());
        var id = level == null ? null : level.getChunkSource().getGenerator().biomeAt(pos.getX(), pos.getZ());
        if (id == null) return net.minecraft.core.Holder.direct(null);
        return new net.minecraft.core.Holder.Reference<>(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BIOME, id),
                server.registryAccess().<net.minecraft.world.level.biome.Biome>registryOrThrow(net.minecraft.core.registries.Registries.BIOME).get(id));
    }

    /** The block at a position: in this one-process host, the one in the server level of the same dimension (the chunks the server sent). */
    @Override
    public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos pos) {
        var server = net.minecraft.client.Minecraft.getInstance().getSingleplayerServer();
        var level = server == null ? null : server.getLevel(dimension());
        return level == null ? super.getBlockState(pos) : level.getBlockState(pos);
    }

    /** The block entity at a position: in this one-process host, the one in the server level of the same dimension. */
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(net.minecraft.core.BlockPos pos) {
        var level = serverLevel();
        return level == null ? super.getBlockEntity(pos) : level.getBlockEntity(pos);
    }

    /** The block entities the client has loaded: those of the server level of the same dimension. */
    @Override
    public List<net.minecraft.world.level.block.entity.BlockEntity> blockEntities() {
        var level = serverLevel();
        return level == null ? super.blockEntities() : level.blockEntities();
    }

    private net.minecraft.server.level.ServerLevel serverLevel() {
        var server = net.minecraft.client.Minecraft.getInstance().getSingleplayerServer();
        return server == null ? null : server.getLevel(dimension());
    }

    /** The world spawn the server announced: in this one-process host, its level's of the same dimension. */
    public net.minecraft.core.BlockPos getSharedSpawnPos() {
        var server = net.minecraft.client.Minecraft.getInstance().getSingleplayerServer();
        var level = server == null ? null : server.getLevel(dimension());
        return level == null ? net.minecraft.core.BlockPos.ZERO : level.getSharedSpawnPos();
    }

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
