// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.effect;

/** A status effect kind. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
}
