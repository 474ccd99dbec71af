// Stand-in of NeoForge FML: only the members this mod calls, with plain bodies.
package net.neoforged.fml.event;

/** Marks the events that go on a mod's own bus rather than the game bus. */
public interface IModBusEvent {
}
