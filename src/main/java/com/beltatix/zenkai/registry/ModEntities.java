/*
 * Registers every entity type of the mod in one deferred register and supplies attribute sets for
 * the living ones once registration is done. Each entry pairs a constructor reference with a mob
 * category, a width-by-height hitbox and, for most MISC entries, fire immunity. The ki projectile
 * is the only type that changes tracking: it is sent to clients up to 8 chunks away and updated
 * every tick, while the rest keep the builder's defaults. onAttributes reads the holders with
 * get(), which only works because the attribute event fires after the registry event has filled
 * them.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.content.entity.otherworld.AngelEntity;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.content.entity.otherworld.UranaiBabaEntity;
import com.beltatix.zenkai.content.entity.misc.MasterEntity;
import com.beltatix.zenkai.content.entity.misc.SpacePodEntity;
import com.beltatix.zenkai.content.entity.overworld.ShenLongEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Tipos de entidad del mod y sus atributos. */
@EventBusSubscriber(modid = Zenkai.MODID)
public final class ModEntities {
    /**
     * Every holder below is filled when this register's registry event runs; calling get() on one
     * before then throws.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, Zenkai.MODID);

    // --- Otherworld ---
    public static final DeferredHolder<EntityType<?>, EntityType<AngelEntity>> ANGEL = ENTITIES.register("angel",
            () -> EntityType.Builder.<AngelEntity>of(AngelEntity::new, MobCategory.CREATURE).sized(0.6f, 1.8f).build("angel"));
    /**
     * Red and blue ogres share the OgreEntity class, its constructor and the 0.7 by 2.0 hitbox;
     * the colour is carried only by which of the two EntityTypes an ogre was created with.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OgreEntity>> RED_OGRE = ENTITIES.register("red_ogre",
            () -> EntityType.Builder.<OgreEntity>of(OgreEntity::new, MobCategory.CREATURE).sized(0.7f, 2.0f).build("red_ogre"));
    public static final DeferredHolder<EntityType<?>, EntityType<OgreEntity>> BLUE_OGRE = ENTITIES.register("blue_ogre",
            () -> EntityType.Builder.<OgreEntity>of(OgreEntity::new, MobCategory.CREATURE).sized(0.7f, 2.0f).build("blue_ogre"));
    public static final DeferredHolder<EntityType<?>, EntityType<UranaiBabaEntity>> URANAI_BABA = ENTITIES.register("uranai_baba",
            () -> EntityType.Builder.<UranaiBabaEntity>of(UranaiBabaEntity::new, MobCategory.CREATURE).sized(0.6f, 1.2f).build("uranai_baba"));
    public static final DeferredHolder<EntityType<?>, EntityType<MasterEntity>> MASTER = ENTITIES.register("master",
            () -> EntityType.Builder.<MasterEntity>of(MasterEntity::new, MobCategory.CREATURE).sized(0.6f, 1.8f).build("master"));

    /**
     * sized takes width then height in blocks, so Shenlong's box is 4 wide and 12 tall; fireImmune
     * stops fire and lava from hurting it, and MISC keeps it out of natural spawning.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShenLongEntity>> SHENLONG = ENTITIES.register("shenlong",
            () -> EntityType.Builder.<ShenLongEntity>of(ShenLongEntity::new, MobCategory.MISC).sized(4.0f, 12.0f).fireImmune().build("shenlong"));
    public static final DeferredHolder<EntityType<?>, EntityType<SpacePodEntity>> SPACE_POD = ENTITIES.register("space_pod",
            () -> EntityType.Builder.<SpacePodEntity>of(SpacePodEntity::new, MobCategory.MISC).sized(1.6f, 1.8f).fireImmune().build("space_pod"));

    /**
     * A low 0.9 by 0.5 box for the body left behind on death; like the other fire-immune entries
     * it takes no harm from fire or lava.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity>> PLAYER_BODY = ENTITIES.register("player_body",
            () -> EntityType.Builder.<com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity>of(com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity::new, MobCategory.MISC).sized(0.9f, 0.5f).fireImmune().build("player_body"));

    // --- Técnicas ---
    public static final DeferredHolder<EntityType<?>, EntityType<com.beltatix.zenkai.content.entity.technique.KiProjectileEntity>> KI_PROJECTILE = ENTITIES.register("ki_projectile",
            () -> EntityType.Builder.<com.beltatix.zenkai.content.entity.technique.KiProjectileEntity>of(com.beltatix.zenkai.content.entity.technique.KiProjectileEntity::new, MobCategory.MISC).sized(0.5f, 0.5f).fireImmune().clientTrackingRange(8).updateInterval(1).build("ki_projectile"));
    public static final DeferredHolder<EntityType<?>, EntityType<com.beltatix.zenkai.content.entity.technique.ClashOrbEntity>> CLASH_ORB = ENTITIES.register("clash_orb",
            () -> EntityType.Builder.<com.beltatix.zenkai.content.entity.technique.ClashOrbEntity>of(com.beltatix.zenkai.content.entity.technique.ClashOrbEntity::new, MobCategory.MISC).sized(1.0f, 1.0f).fireImmune().build("clash_orb"));
    /**
     * The box is wide and flat, 1.5 across by 0.5 high, so the wave covers a horizontal strip
     * rather than a cube.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<com.beltatix.zenkai.content.entity.technique.SwordWaveEntity>> SWORD_WAVE = ENTITIES.register("sword_wave",
            () -> EntityType.Builder.<com.beltatix.zenkai.content.entity.technique.SwordWaveEntity>of(com.beltatix.zenkai.content.entity.technique.SwordWaveEntity::new, MobCategory.MISC).sized(1.5f, 0.5f).fireImmune().build("sword_wave"));
    public static final DeferredHolder<EntityType<?>, EntityType<com.beltatix.zenkai.content.entity.technique.AbsorbMassEntity>> ABSORB_MASS = ENTITIES.register("absorb_mass",
            () -> EntityType.Builder.<com.beltatix.zenkai.content.entity.technique.AbsorbMassEntity>of(com.beltatix.zenkai.content.entity.technique.AbsorbMassEntity::new, MobCategory.MISC).sized(0.8f, 0.8f).fireImmune().build("absorb_mass"));
    /**
     * The only MISC entry here without fireImmune, and the only MISC entry that onAttributes gives
     * an attribute set.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity>> SHADOW_CLONE = ENTITIES.register("shadow_clone",
            () -> EntityType.Builder.<com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity>of(com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity::new, MobCategory.MISC).sized(0.6f, 1.8f).build("shadow_clone"));

    private ModEntities() {}

    /**
     * Each build() call makes its own AttributeSupplier, so even the two ogre types, which start
     * from the same OgreEntity.createAttributes(), get separate instances.
     */
    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(ANGEL.get(), AngelEntity.createAttributes().build());
        event.put(RED_OGRE.get(), OgreEntity.createAttributes().build());
        event.put(BLUE_OGRE.get(), OgreEntity.createAttributes().build());
        event.put(URANAI_BABA.get(), UranaiBabaEntity.createAttributes().build());
        event.put(MASTER.get(), UranaiBabaEntity.createAttributes().build());
        // Starts from the base mob attributes and adds ATTACK_DAMAGE at 2.0, which that base set
        // does not include.
        event.put(SHADOW_CLONE.get(), net.minecraft.world.entity.Mob.createMobAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 2.0).build());
    }
}
