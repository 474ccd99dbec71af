// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.advancements.critereon;

/** Conditions on the player a criterion is checked for. */
public class ContextAwarePredicate {}
