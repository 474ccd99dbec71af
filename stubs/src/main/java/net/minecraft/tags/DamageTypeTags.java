// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Vanilla damage-type tags; their vanilla members are listed here, datapack members come from the class path. */
public final class DamageTypeTags {
    private DamageTypeTags() {}

    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion");

    private static final Map<TagKey<DamageType>, Set<ResourceLocation>> VANILLA = Map.of(
            BYPASSES_INVULNERABILITY, Set.of(ResourceLocation.withDefaultNamespace("out_of_world"),
                    ResourceLocation.withDefaultNamespace("generic_kill")),
            IS_EXPLOSION, Set.of(ResourceLocation.withDefaultNamespace("explosion"),
                    ResourceLocation.withDefaultNamespace("player_explosion")));

    /** Whether the damage type with this id is in the tag. */
    public static boolean has(TagKey<DamageType> tag, ResourceLocation id) {
        return VANILLA.getOrDefault(tag, Set.of()).contains(id) || tag.contains(id);
    }

    private static TagKey<DamageType> create(String name) { return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }
}
