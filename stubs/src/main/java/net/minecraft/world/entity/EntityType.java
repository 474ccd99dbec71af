// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A kind of entity: makes new ones and knows their size. */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final boolean fireImmune;
    private final int clientTrackingRange;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune, int clientTrackingRange) {
        this.factory = factory;
        this.clientTrackingRange = clientTrackingRange;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
    }

    /** A new entity of this kind in the level, not yet added to it. */
    public T create(Level level) { return factory.create(this, level); }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public EntityDimensions getDimensions() { return new EntityDimensions(width, height); }
    public boolean fireImmune() { return fireImmune; }
    /** How far, in chunks, players see entities of this kind. */
    public int clientTrackingRange() { return clientTrackingRange; }
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) { return tag.contains(getKey(this)); }
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM =
            vanilla(Builder.<net.minecraft.world.entity.item.ItemEntity>of(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(6).build("item"), "item");
    /**
     * No tracking range is set, so this takes the builder's 5 chunks, while the game's lightning
     * bolt uses 16.
     */
    public static final EntityType<LightningBolt> LIGHTNING_BOLT =
            vanilla(Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0F, 0F).build("lightning_bolt"), "lightning_bolt");

    /** Players are made by the server's login, never by their kind. */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER =
            vanilla(Builder.<net.minecraft.world.entity.player.Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).clientTrackingRange(32).build("player"), "player");
    /**
     * Pig, wolf, iron golem, zombie and villager keep the builder's default tracking range of 5
     * chunks here. The game gives zombies 8 and the others 10.
     */
    public static final EntityType<net.minecraft.world.entity.animal.Pig> PIG =
            vanilla(Builder.<net.minecraft.world.entity.animal.Pig>of(net.minecraft.world.entity.animal.Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F).build("pig"), "pig");
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> WOLF =
            vanilla(Builder.<net.minecraft.world.entity.animal.Wolf>of(net.minecraft.world.entity.animal.Wolf::new, MobCategory.CREATURE)
                    .sized(0.6F, 0.85F).build("wolf"), "wolf");
    public static final EntityType<net.minecraft.world.entity.animal.IronGolem> IRON_GOLEM =
            vanilla(Builder.<net.minecraft.world.entity.animal.IronGolem>of(net.minecraft.world.entity.animal.IronGolem::new, MobCategory.MISC)
                    .sized(1.4F, 2.7F).build("iron_golem"), "iron_golem");
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> ZOMBIE =
            vanilla(Builder.<net.minecraft.world.entity.monster.Zombie>of(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F).build("zombie"), "zombie");

    public static final EntityType<net.minecraft.world.entity.npc.Villager> VILLAGER =
            vanilla(Builder.<net.minecraft.world.entity.npc.Villager>of(net.minecraft.world.entity.npc.Villager::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F).build("villager"), "villager");

    /** The game's own kinds are in the registry under their minecraft: ids. */
    private static <T extends Entity> EntityType<T> vanilla(EntityType<T> type, String id) {
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(id), type);
        return type;
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    /** The kind's name key, from its id: {@code entity.<namespace>.<path>}. */
    public String getDescriptionId() { return "entity." + getKey(this).getNamespace() + "." + getKey(this).getPath(); }
    public net.minecraft.network.chat.Component getDescription() { return net.minecraft.network.chat.Component.translatable(getDescriptionId()); }

    /** A new entity of the kind named by the tag's "id", loaded from the tag; empty for an unknown id. */
    public static java.util.Optional<Entity> create(net.minecraft.nbt.CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
        if (type == null) return java.util.Optional.empty();
        Entity entity = type.create(level);
        entity.load(tag);
        return java.util.Optional.of(entity);
    }
    @Override public String toString() { return String.valueOf(getKey(this)); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private boolean fireImmune;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> clientTrackingRange(int range) { clientTrackingRange = range; return this; }
        /**
         * The interval is dropped here, while the game's builder keeps it as how often tracking
         * players get updates for the entity.
         */
        public Builder<T> updateInterval(int ticks) { return this; }

        public EntityType<T> build(String id) { return new EntityType<>(factory, category, width, height, fireImmune, clientTrackingRange); }
    }
}
