// Stand-in of NeoForge FML: only the members this mod calls, with plain bodies.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
