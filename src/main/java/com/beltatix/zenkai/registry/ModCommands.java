package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.registry.commands.FaceCommands;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Registra los comandos del mod. */
@EventBusSubscriber(modid = "zenkai")
public final class ModCommands {
    private ModCommands() {}

    /** Sugerencias de tipos de técnica ki ({@link KiTechniqueType#id()}). */
    public static final SuggestionProvider<CommandSourceStack> KI_TYPE_IDS = (c, b) ->
            SharedSuggestionProvider.suggest(Arrays.stream(KiTechniqueType.values()).map(KiTechniqueType::id), b);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        d.register(FaceCommands.build());
        // /zenkai (debug, rage): se registra aquí.
    }
}
