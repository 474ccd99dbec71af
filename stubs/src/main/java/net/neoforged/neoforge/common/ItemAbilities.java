// Stand-in of NeoForge 21.1: only the members this mod calls, with plain bodies.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    private ItemAbilities() {}

    public static final ItemAbility SHIELD_BLOCK = ItemAbility.get("shield_block");
}
