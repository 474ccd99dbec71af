// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.world.item;

import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** A piece of armour for one slot, giving armour and toughness while worn there. */
public class ArmorItem extends Item {
    private final EquipmentSlot slot;
    private final double defense, toughness;

    public ArmorItem(EquipmentSlot slot, double defense, double toughness, Properties properties) {
        super(properties);
        this.slot = slot;
        this.defense = defense;
        this.toughness = toughness;
    }

    /** The material: one undyed texture layer named after the item. */
    public net.minecraft.core.Holder<ArmorMaterial> getMaterial() {
        return net.minecraft.core.Holder.direct(new ArmorMaterial(java.util.List.of(new ArmorMaterial.Layer(id(), "", false))));
    }

    public EquipmentSlot getEquipmentSlot() { return slot; }

    void forEachModifier(EquipmentSlot worn, BiConsumer<Holder<Attribute>, AttributeModifier> out) {
        if (worn != slot) return;
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + slot.name().toLowerCase());
        out.accept(Attributes.ARMOR, new AttributeModifier(id, defense, AttributeModifier.Operation.ADD_VALUE));
        out.accept(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, toughness, AttributeModifier.Operation.ADD_VALUE));
    }
}
