// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.advancements;

/** Something that happens in the game and that advancement criteria can listen for. */
public interface CriterionTrigger<T> {}
