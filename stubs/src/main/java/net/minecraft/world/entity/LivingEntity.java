// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20f;
    private float maxHealth = 20f;
    private boolean dead;
    private DamageSource lastDamageSource;
    public int hurtTime;
    public int deathTime;

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getScale() { return 1.0F; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(health, maxHealth)); }
    public float getMaxHealth() { return maxHealth; }
    public void setMaxHealth(float maxHealth) { this.maxHealth = maxHealth; if (health > maxHealth) health = maxHealth; }
    public void heal(float amount) { if (!dead) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0f; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
    public DamageSource getLastDamageSource() { return lastDamageSource; }

    /** Takes damage; at zero health the entity dies. */
    public boolean hurt(DamageSource source, float amount) {
        if (dead || amount <= 0f || isRemoved()) return false;
        lastDamageSource = source;
        hurtTime = 10;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        health = 0f;
    }

    public boolean isDead() { return dead; }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) deathTime++;
    }
}
