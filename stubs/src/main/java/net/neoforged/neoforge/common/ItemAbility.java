// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.common;

/** Something an item can do (block, dig...), by name. */
public record ItemAbility(String name) {
    public static ItemAbility get(String name) { return new ItemAbility(name); }
}
