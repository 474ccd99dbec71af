// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.fml.config;

/** A mod's config file; only its type is used here. */
public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
