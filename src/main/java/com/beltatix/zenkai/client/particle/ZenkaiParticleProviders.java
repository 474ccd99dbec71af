/*
 * Connects the mod's particle types to their client providers when NeoForge fires the provider
 * registration event. ARC and both aura rock types each get a single provider instance through
 * registerSpecial. STUN_STAR is registered with a sprite set, so its provider is built from the
 * atlas sprites.
 */
package com.beltatix.zenkai.client.particle;

import com.beltatix.zenkai.registry.ModParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Proveedores de las partículas de Zenkai que tienen clase propia en el cliente. */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class ZenkaiParticleProviders {
    private ZenkaiParticleProviders() {}

    @SubscribeEvent
    public static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        event.registerSpecial(ModParticles.ARC.get(), new KiArcParticle.Provider());
        event.registerSpriteSet(ModParticles.STUN_STAR.get(), StunStarParticle.Provider::new);
        // Both rock types use the same provider class; the flag passed is false for AURA_ROCK and
        // true for AURA_ROCK_FLOAT.
        event.registerSpecial(ModParticles.AURA_ROCK.get(), new AuraRockParticle.Provider(false));
        event.registerSpecial(ModParticles.AURA_ROCK_FLOAT.get(), new AuraRockParticle.Provider(true));
    }
}
