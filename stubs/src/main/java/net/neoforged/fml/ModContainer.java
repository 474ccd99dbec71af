// Stand-in of NeoForge FML: only the members this mod calls, with plain bodies.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;

/** One loaded mod: its id, its bus and the configs it registered. */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }

    /** Loads the spec from its file under the config folder (written with the defaults if there is none). */
    public void registerConfig(ModConfig.Type type, Object spec) {
        configs.put(type, new ModConfig(type, (net.neoforged.neoforge.common.ModConfigSpec) spec, modId));
    }
}
