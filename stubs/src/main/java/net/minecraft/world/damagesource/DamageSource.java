// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    /** The damage type, when the source was made from one. */
    private net.minecraft.resources.ResourceKey<DamageType> type;

    public DamageSource(net.minecraft.resources.ResourceKey<DamageType> type, Entity direct, Entity causing) {
        this(type.location().getPath(), direct, causing);
        this.type = type;
    }

    public boolean is(net.minecraft.resources.ResourceKey<DamageType> key) { return type == key; }
    public boolean is(net.minecraft.tags.TagKey<DamageType> tag) {
        return type != null && net.minecraft.tags.DamageTypeTags.has(tag, type.location());
    }
    private final String msgId;
    private final Entity causing;
    private final Entity direct;

    public DamageSource(String msgId, Entity direct, Entity causing) {
        this.msgId = msgId;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(String msgId) { this(msgId, null, null); }

    public Entity getEntity() { return causing; }
    public Entity getDirectEntity() { return direct; }

    /** The death message: {@code death.attack.<msgId>} with the dead's name and, when an entity caused it, the killer's. */
    public net.minecraft.network.chat.Component getLocalizedDeathMessage(net.minecraft.world.entity.LivingEntity dead) {
        Entity killer = causing != null ? causing : direct;
        String key = "death.attack." + msgId;
        return killer == null ? net.minecraft.network.chat.Component.translatable(key, dead.getDisplayName())
                : net.minecraft.network.chat.Component.translatable(key, dead.getDisplayName(), killer.getDisplayName());
    }
}
