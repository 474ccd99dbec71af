// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import org.jetbrains.annotations.Nullable;

/** The client's live particles: made by the registered providers, ticked, and handed a buffer to render into. */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    /**
     * This list has no limit in this stub, unlike the game, which keeps each render type's
     * particles in a queue capped at 16384 and drops the oldest when it is full.
     */
    private final List<Particle> particles = new ArrayList<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }

    @Nullable
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, ClientLevel level, double x, double y, double z,
                                   double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null) return null;
        Particle p = provider.createParticle(options, level, x, y, z, xd, yd, zd);
        if (p != null) particles.add(p);
        return p;
    }

    public void tick() {
        for (Particle p : List.copyOf(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public int particleCount() { return particles.size(); }

    /** Gives each render type's particles one buffer and uploads it. */
    public void render(Camera camera, float partialTick) {
        Map<ParticleRenderType, List<Particle>> byType = new LinkedHashMap<>();
        for (Particle p : particles) byType.computeIfAbsent(p.getRenderType(), t -> new ArrayList<>()).add(p);
        for (Map.Entry<ParticleRenderType, List<Particle>> e : byType.entrySet()) {
            BufferBuilder builder = e.getKey().begin(Tesselator.getInstance(), Minecraft.getInstance().getTextureManager());
            if (builder == null) continue;
            for (Particle p : e.getValue()) p.render(builder, camera, partialTick);
            MeshData mesh = builder.build();
            if (mesh != null) BufferUploader.drawWithShader(mesh);
        }
    }
}
