// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.client;

/** How many particles the player asked for. */
public enum ParticleStatus { ALL, DECREASED, MINIMAL }
