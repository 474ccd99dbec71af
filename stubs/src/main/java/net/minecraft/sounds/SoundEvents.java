// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Holder.direct wraps the event outside any registry, while Minecraft's note block, explosion
     * and equip sound holders are references into the sound event registry.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_FLUTE = Holder.direct(event("block.note_block.flute"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(event("block.note_block.bell"));
    public static final SoundEvent ANVIL_PLACE = event("block.anvil.place");
    public static final SoundEvent VILLAGER_AMBIENT = event("entity.villager.ambient");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = event("block.enchantment_table.use");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = event("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = event("entity.player.attack.knockback");
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = event("block.amethyst_block.resonate");
    public static final SoundEvent SHIELD_BREAK = event("item.shield.break");
    public static final SoundEvent GENERIC_BURN = event("entity.generic.burn");
    public static final SoundEvent SLIME_SQUISH = event("entity.slime.squish");
    public static final SoundEvent BEACON_ACTIVATE = event("block.beacon.activate");
    public static final SoundEvent TOTEM_USE = event("item.totem.use");
    public static final SoundEvent HONEY_BLOCK_SLIDE = event("block.honey_block.slide");
    public static final SoundEvent SLIME_BLOCK_HIT = event("block.slime_block.hit");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = event("entity.lightning_bolt.impact");
    public static final SoundEvent BEACON_POWER_SELECT = event("block.beacon.power_select");
    public static final SoundEvent STONE_BUTTON_CLICK_ON = event("block.stone_button.click_on");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(event("entity.generic.explode"));
    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = Holder.direct(event("item.armor.equip_generic"));
    public static final SoundEvent SHIELD_BLOCK = event("item.shield.block");
    public static final SoundEvent LAVA_EXTINGUISH = event("block.lava.extinguish");
    public static final SoundEvent DYE_USE = event("item.dye.use");

    /**
     * Only builds the event; Minecraft also registers each one in the sound event registry.
     */
    private static SoundEvent event(String name) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name)); }
}
