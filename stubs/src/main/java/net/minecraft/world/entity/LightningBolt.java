// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A lightning strike, gone after its short flash (LIFE ticks); a visual-only one starts no fire and hurts no one. */
public class LightningBolt extends Entity {
    private static final int LIFE = 3;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        if (tickCount >= LIFE) discard();
    }
}
