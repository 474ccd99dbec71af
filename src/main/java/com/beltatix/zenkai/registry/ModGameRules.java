package com.beltatix.zenkai.registry;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

/** Reglas de juego del mod. */
public final class ModGameRules {
    private ModGameRules() {}

    /** Con las mejoras de raza las stats del mod mandan en el combate (cuerpo, derribo...). */
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_RACE_BOOSTS =
            GameRules.register("zenkaiEnableRaceBoosts", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
    /** Al morir queda un cuerpo con el inventario. */
    public static final GameRules.Key<GameRules.BooleanValue> ENABLE_PLAYER_BODIES =
            GameRules.register("zenkaiEnablePlayerBodies", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));

    /** Carga la clase al arrancar el mod, para que sus reglas queden registradas antes de crear el mundo. */
    public static void register() {}

    public static boolean enableRaceBoosts(MinecraftServer server) {
        return server.getGameRules().getBoolean(ENABLE_RACE_BOOSTS);
    }
}
