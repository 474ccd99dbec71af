/*
 * Declares the mod's menu types in a deferred register under the mod id. Each holder resolves to
 * its MenuType only after MENUS has been attached to the mod event bus and registration has run,
 * so calling get() earlier fails.
 */
package com.beltatix.zenkai.client.gui;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.client.gui.menu.PlayerBodyMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Tipos de menú del mod; el registro se engancha en el constructor de {@link Zenkai}. */
public final class ModMenuTypes {
    private ModMenuTypes() {}

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, Zenkai.MODID);

    /**
     * IMenuTypeExtension.create makes a type whose client factory also receives the extra buffer
     * the server writes when opening, so the constructor reference takes id, inventory and buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PlayerBodyMenu>> PLAYER_BODY =
            MENUS.register("player_body", () -> IMenuTypeExtension.create(PlayerBodyMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.beltatix.zenkai.client.gui.menu.ScouterBenchMenu>> SCOUTER_BENCH =
            MENUS.register("scouter_bench", () -> IMenuTypeExtension.create(com.beltatix.zenkai.client.gui.menu.ScouterBenchMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<com.beltatix.zenkai.client.gui.menu.EnergyGeneratorMenu>> ENERGY_GENERATOR =
            MENUS.register("energy_generator", () -> IMenuTypeExtension.create(com.beltatix.zenkai.client.gui.menu.EnergyGeneratorMenu::new));

    /**
     * The lambda drops the extra buffer, so the stack wish menu is built from the window id and
     * inventory alone.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.beltatix.zenkai.client.gui.menu.StackWishMenu>> STACK_WISH =
            MENUS.register("stack_wish", () -> IMenuTypeExtension.create((id, inv, buf) -> new com.beltatix.zenkai.client.gui.menu.StackWishMenu(id, inv)));
}
