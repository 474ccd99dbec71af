/*
 * Registers a Brigadier command tree under "zenkaiface mark" whose four subcommands read or edit
 * the facial markings stored in the calling player's visual data attachment. The add and remove
 * subcommands take the rest of the input as a greedy string, suggest SHIPPED but accept any text,
 * and normalise it through id(). Each successful edit is followed by syncVisualToTrackersAndSelf
 * so the change is sent out, while list only reads. Every handler needs a player source and
 * otherwise fails through getPlayerOrException.
 */
package com.beltatix.zenkai.registry.commands;

import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * /zenkaiface mark add|remove|clear|list — gestiona las marcas faciales del
 * jugador (máximo 3). Los IDs sugeridos son los shipeados; se puede escribir
 * cualquier otro manualmente.
 */
public final class FaceCommands {
    private FaceCommands() {}

    /** IDs de marcas shipeados, ofrecidos como sugerencia. */
    public static final List<String> SHIPPED = List.of(
            "scar_left_eye", "scar_cheek", "cross_scar", "war_paint", "forehead_dot");

    /**
     * A greedy string lets the id contain spaces, so id() is where bad input is caught rather than
     * the argument parser.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("zenkaiface")
                .then(Commands.literal("mark")
                        .then(Commands.literal("add").then(Commands.argument("id", StringArgumentType.greedyString())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(SHIPPED, b))
                                .executes(c -> add(c, StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("remove").then(Commands.argument("id", StringArgumentType.greedyString())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(SHIPPED, b))
                                .executes(c -> remove(c, StringArgumentType.getString(c, "id")))))
                        .then(Commands.literal("clear").executes(FaceCommands::clear))
                        .then(Commands.literal("list").executes(FaceCommands::list)));
    }

    /** Sin namespace se asume "zenkai"; devuelve null si el id no es válido. */
    private static ResourceLocation id(String raw) {
        // A raw id without a colon gets the "zenkai" namespace: "scar_cheek" becomes
        // zenkai:scar_cheek. "other:mark" is parsed as written. "Bad Id" has characters
        // ResourceLocation rejects, so the result is null.
        return raw.contains(":") ? ResourceLocation.tryParse(raw)
                : ResourceLocation.tryBuild("zenkai", raw);
    }

    private static int add(CommandContext<CommandSourceStack> c, String raw) throws CommandSyntaxException {
        ServerPlayer sp = c.getSource().getPlayerOrException();
        ResourceLocation id = id(raw);
        // Returning 0 reports the command as failed, and the attachment has not been touched at
        // this point.
        if (id == null) { c.getSource().sendFailure(Component.literal("[Zenkai] id de marca inválido: " + raw)); return 0; }
        PlayerVisualAttachment vis = sp.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get());
        // The attachment decides whether the marking is accepted. On false nothing is synced and
        // the player gets the failure message.
        if (!vis.addMarking(id)) {
            c.getSource().sendFailure(Component.literal("[Zenkai] ya la tienes o llegaste al máximo de 3 marcas"));
            return 0;
        }
        // Syncing only after a change succeeded means rejected attempts send nothing.
        PlayerLifeCycle.syncVisualToTrackersAndSelf(sp);
        c.getSource().sendSuccess(() -> Component.literal("[Zenkai] marca añadida: " + id), false);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> c, String raw) throws CommandSyntaxException {
        ServerPlayer sp = c.getSource().getPlayerOrException();
        ResourceLocation id = id(raw);
        PlayerVisualAttachment vis = sp.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get());
        // The null check comes first, so removeMarking never receives null. An invalid id and a
        // marking the player lacks both produce the same message.
        if (id == null || !vis.removeMarking(id)) {
            c.getSource().sendFailure(Component.literal("[Zenkai] no tienes esa marca"));
            return 0;
        }
        PlayerLifeCycle.syncVisualToTrackersAndSelf(sp);
        c.getSource().sendSuccess(() -> Component.literal("[Zenkai] marca quitada: " + id), false);
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer sp = c.getSource().getPlayerOrException();
        // Clear has no failure path and syncs even when the list was already empty.
        sp.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get()).clearMarkings();
        PlayerLifeCycle.syncVisualToTrackersAndSelf(sp);
        c.getSource().sendSuccess(() -> Component.literal("[Zenkai] marcas borradas"), false);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer sp = c.getSource().getPlayerOrException();
        List<ResourceLocation> m = sp.getData(ZenkaiDataAttachments.PLAYER_VISUAL.get()).getMarkings();
        c.getSource().sendSuccess(() -> Component.literal(
                "[Zenkai] tus marcas: " + (m.isEmpty() ? "(ninguna)" : m)
                        + " | disponibles: " + SHIPPED), false);
        // The command result is the number of markings, so an empty list returns 0 even though the
        // message is sent as a success.
        return m.size();
    }
}
