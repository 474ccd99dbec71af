// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** Makes damage sources of a type. */
public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> type) { return new DamageSource(type, null, null); }
    public DamageSource source(ResourceKey<DamageType> type, Entity causing) { return new DamageSource(type, causing, causing); }
    public DamageSource source(ResourceKey<DamageType> type, Entity direct, Entity causing) { return new DamageSource(type, direct, causing); }
    /**
     * Each call makes a new source here, while the game's DamageSources returns one prebuilt
     * source each for generic, hot floor, generic kill and lava.
     */
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource mobAttack(net.minecraft.world.entity.LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
}
