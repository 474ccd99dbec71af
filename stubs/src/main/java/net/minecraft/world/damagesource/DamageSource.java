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
}
