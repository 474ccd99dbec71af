/*
 * Registers the mod's sound events, all through one helper that builds a variable-range event from
 * the registry id. The names are grouped by feature with a dot, flight and rage, and each becomes
 * the path of a zenkai id.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Sonidos del mod. */
public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, Zenkai.MODID);

    public static final DeferredHolder<SoundEvent, SoundEvent> FLIGHT_SONIC_BOOM = sound("flight.sonic_boom");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLIGHT_LANDING = sound("flight.landing");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAGE_HEARTBEAT = sound("rage.heartbeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAGE_RISE = sound("rage.rise");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAGE_BURST = sound("rage.burst");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAGE_NOTE_RESCUE = sound("rage.note_rescue");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAGE_NOTE_PET = sound("rage.note_pet");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAGE_NOTE_LOSS = sound("rage.note_loss");

    private ModSounds() {}

    /**
     * The register passes the full id to the factory, so sound("rage.burst") yields
     * zenkai:rage.burst, which must match a key in the mod's sounds.json. Variable range means the
     * sound is heard farther away the louder it is played.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, id -> SoundEvent.createVariableRangeEvent(id));
    }
}
