// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 0x5A6C81) {});
    public static final Holder<MobEffect> INVISIBILITY = Holder.direct(new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6) {});
}
