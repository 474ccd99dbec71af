package com.beltatix.zenkai.content.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** Base de los NPC del mod: personajes que hablan, no combatientes. */
public abstract class ZenkaiDefaultNPC extends PathfinderMob {
    protected ZenkaiDefaultNPC(EntityType<? extends ZenkaiDefaultNPC> type, Level level) {
        super(type, level);
    }
}
