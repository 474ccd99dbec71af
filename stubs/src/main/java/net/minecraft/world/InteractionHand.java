// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
