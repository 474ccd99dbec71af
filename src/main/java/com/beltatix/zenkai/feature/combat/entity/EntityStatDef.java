package com.beltatix.zenkai.feature.combat.entity;

import com.beltatix.zenkai.feature.ZenkaiAttributes;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Definición estadística de una entidad "con poder": su nivel de combate, el arquetipo
 * (reparto de forma + multiplicadores) y los datos de su moveset.
 *
 * @param entity                  id de la entidad objetivo.
 * @param powerLevel              nivel de combate de la entidad.
 * @param displayOnly             true si solo se muestra el poder.
 * @param archetype               id del arquetipo ({@link EntityArchetypeManager}).
 * @param alignment               alineamiento de la entidad; null = sin alineamiento.
 * @param attributeOverrides      overrides por atributo.
 * @param bodyMultOverride        override crudo del multiplicador de cuerpo.
 * @param kiMultOverride          override crudo del multiplicador de reservas de ki.
 * @param kiAttacks               ataques de ki del mob.
 * @param movesetMelee            indica si el mob usa moveset cuerpo a cuerpo.
 * @param rewardTp                TP que da al morir, en forma textual.
 * @param physicalAttacks         ataques físicos del mob.
 * @param canFly                  permite al mob volar.
 * @param canBlock                permite al mob bloquear.
 * @param transformations         capas de transformación del mob.
 */
public record EntityStatDef(ResourceLocation entity,
                            long powerLevel,
                            boolean displayOnly,
                            String archetype,
                            Integer alignment,
                            EnumMap<ZenkaiAttributes, AttrOverride> attributeOverrides,
                            double bodyMultOverride,
                            double kiMultOverride,
                            List<EntityKiAttack> kiAttacks,
                            boolean movesetMelee,
                            String rewardTp,
                            List<EntityPhysicalAttack> physicalAttacks,
                            boolean canFly,
                            boolean canBlock,
                            List<EntityTransformation> transformations) {

    /** Constructor sin transformaciones (lista vacía). */
    public EntityStatDef(ResourceLocation entity, long powerLevel, boolean displayOnly, String archetype,
                         Integer alignment, EnumMap<ZenkaiAttributes, AttrOverride> attributeOverrides,
                         double bodyMultOverride, double kiMultOverride, List<EntityKiAttack> kiAttacks,
                         boolean movesetMelee, String rewardTp, List<EntityPhysicalAttack> physicalAttacks,
                         boolean canFly, boolean canBlock) {
        // Passes an immutable empty list, so hasTransformation() returns false for defs built this
        // way.
        this(entity, powerLevel, displayOnly, archetype, alignment, attributeOverrides, bodyMultOverride,
                kiMultOverride, kiAttacks, movesetMelee, rewardTp, physicalAttacks, canFly, canBlock, List.of());
    }

    /** Override de un atributo: {@code percent} indica si {@code value} es relativo o fijo. */
    public record AttrOverride(boolean percent, double value) {}

    /**
     * The canonical constructor accepts null lists. The has* checks treat null and empty the same,
     * so callers must use them rather than reading the list directly.
     */
    public boolean hasTransformation() { return transformations != null && !transformations.isEmpty(); }

    /**
     * A null or empty list both mean the mob has no ki attacks.
     */
    public boolean hasKiAttacks() { return kiAttacks != null && !kiAttacks.isEmpty(); }

    /**
     * A null or empty list both mean the mob has no physical attacks.
     */
    public boolean hasPhysicalAttacks() { return physicalAttacks != null && !physicalAttacks.isEmpty(); }

    /**
     * alignment is a boxed Integer where null means unset. Unboxing it without this check throws
     * NullPointerException.
     */
    public boolean hasAlignment() { return alignment != null; }
}
