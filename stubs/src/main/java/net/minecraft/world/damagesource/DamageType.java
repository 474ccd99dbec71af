// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.damagesource;

/** A damage type as read from data/<ns>/damage_type/<name>.json. */
public record DamageType(String msgId, float exhaustion) {
}
