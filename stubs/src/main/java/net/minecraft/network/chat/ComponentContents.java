// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.network.chat;

/** What a component holds: plain text or a translation. */
public interface ComponentContents {}
