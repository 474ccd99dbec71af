/*
 * Builds the server command tree when RegisterCommandsEvent fires. A face command comes from
 * FaceCommands. A /zenkai root gated at permission level 2 has branches that hand off to
 * DebugCommands, RageDebugCommands, SkillTreeDebug and CharacterReset, or edit
 * PlayerStatsAttachment directly. The branches that edit the attachment here call
 * PlayerLifeCycle.sync afterwards. The target() and value() helpers make fresh argument nodes
 * whose names the executes lambdas read back.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.CharacterReset;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skilltree.SkillTreeDebug;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.registry.commands.DebugCommands;
import com.beltatix.zenkai.registry.commands.FaceCommands;
import com.beltatix.zenkai.registry.commands.RageDebugCommands;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registra los comandos del mod: {@code /zenkaiface} y {@code /zenkai} (debug, rage, tree, body, reset, race, tp, skill;
 * solo operadores).
 * Los de cliente ({@code /zenkaiaura}, {@code /zenkaiweapon}) se registran solos en RegisterClientCommandsEvent.
 */
@EventBusSubscriber(modid = "zenkai")
public final class ModCommands {
    private ModCommands() {}

    /** Sugerencias de tipos de técnica ki ({@link KiTechniqueType#id()}). */
    public static final SuggestionProvider<CommandSourceStack> KI_TYPE_IDS = (c, b) ->
            SharedSuggestionProvider.suggest(Arrays.stream(KiTechniqueType.values()).map(KiTechniqueType::id), b);

    /**
     * Static handler picked up through the class's EventBusSubscriber annotation, so no manual bus
     * registration is needed.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // Registered as its own root outside /zenkai, so it carries none of that root's permission
        // check.
        d.register(FaceCommands.build());
        // requires on the root applies to every child, so sources below permission level 2 can
        // neither run nor see any /zenkai subcommand.
        d.register(Commands.literal("zenkai")
                .requires(s -> s.hasPermission(2))
                .then(debug())
                .then(RageDebugCommands.node())
                .then(tree())
                .then(Commands.literal("body")
                        .then(Commands.literal("kill_all").executes(c -> DebugCommands.bodyKillAll(c, false))
                                .then(Commands.literal("spill").executes(c -> DebugCommands.bodyKillAll(c, true)))))
                // Los que usan las herramientas de capturas (client/dev): reset total, raza, TP y skills.
                .then(Commands.literal("reset").then(Commands.literal("full").then(target().executes(c -> {
                    // The reset is handed whole to CharacterReset; this branch makes no sync call
                    // of its own.
                    CharacterReset.perform(EntityArgument.getPlayer(c, "target"));
                    // Brigadier counts the returned 1 as one successful result.
                    return 1;
                }))))
                .then(Commands.literal("race").then(Commands.literal("set")
                        .then(Commands.argument("race", StringArgumentType.word()).executes(ModCommands::setRace))))
                .then(Commands.literal("tp").then(Commands.literal("add").then(target()
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(c -> {
                            ServerPlayer sp = EntityArgument.getPlayer(c, "target");
                            // integer(1) rejects amounts below 1 at parse time, so addTP never
                            // gets zero or a negative number from this command.
                            PlayerStatsAttachment.get(sp).addTP(IntegerArgumentType.getInteger(c, "amount"));
                            // Sync after the change so the client copy shows the new TP.
                            PlayerLifeCycle.sync(sp);
                            return 1;
                        })))))
                .then(Commands.literal("skill").then(Commands.literal("revoke").then(target()
                        .then(Commands.argument("skill", StringArgumentType.word()).executes(c -> {
                            ServerPlayer sp = EntityArgument.getPlayer(c, "target");
                            // The skill id is passed on as typed, with no suggestions or checks at
                            // this level.
                            PlayerStatsAttachment.get(sp).skills().revoke(StringArgumentType.getString(c, "skill"));
                            // Synced after the revoke, the same way as in the tp branch.
                            PlayerLifeCycle.sync(sp);
                            return 1;
                        }))))));
    }

    /** /zenkai race set &lt;raza&gt;: fija la raza del propio jugador sin pasar por la reencarnación. */
    private static int setRace(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Throws for a non-player source such as the console, so this only ever sets the caller's
        // own race.
        ServerPlayer sp = c.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(c, "race");
        // Compares the word with each Race constant's name ignoring case, so any capitalisation of
        // a constant name matches.
        Race race = Arrays.stream(Race.values()).filter(r -> r.name().equalsIgnoreCase(name)).findFirst().orElse(null);
        // An unknown name sends a failure and returns 0 before anything is changed.
        if (race == null) {
            c.getSource().sendFailure(Component.literal("[Zenkai] Raza desconocida: " + name));
            return 0;
        }
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setRace(race);
        // Marks the race as chosen, which is the flag ChooseStylePacket checks before it accepts a
        // style.
        att.setRaceChosen(true);
        att.refillOnRespawn();
        // Runs after all three changes so the synced state includes each of them.
        PlayerLifeCycle.sync(sp);
        return 1;
    }

    /** /zenkai debug ... */
    private static LiteralArgumentBuilder<CommandSourceStack> debug() {
        // visit takes any integer, zero and negatives included, while the stun ticks and the party
        // count must be at least 1.
        return Commands.literal("debug")
                .then(Commands.literal("body").executes(c -> DebugCommands.debugBody(c, false))
                        .then(Commands.literal("fill").executes(c -> DebugCommands.debugBody(c, true)))
                        .then(Commands.literal("clear").executes(DebugCommands::debugBodyClear)))
                .then(Commands.literal("visit").then(Commands.argument("ticks", IntegerArgumentType.integer())
                        .executes(c -> DebugCommands.debugVisit(c, IntegerArgumentType.getInteger(c, "ticks")))))
                .then(Commands.literal("party")
                        .then(Commands.literal("clear").executes(DebugCommands::debugPartyClear))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                .executes(c -> DebugCommands.debugParty(c, IntegerArgumentType.getInteger(c, "count")))))
                .then(Commands.literal("entity").executes(DebugCommands::debugEntity))
                .then(Commands.literal("stun").then(Commands.argument("ticks", IntegerArgumentType.integer(1))
                        .executes(c -> DebugCommands.debugStun(c, IntegerArgumentType.getInteger(c, "ticks")))))
                .then(Commands.literal("socket").then(Commands.argument("socket", ResourceLocationArgument.id())
                        .executes(c -> DebugCommands.debugSetConnectorSocket(c, ResourceLocationArgument.getId(c, "socket")))))
                .then(specialState("legendary", "isLegendary", PlayerStatsAttachment::setLegendary))
                .then(specialState("divine", "isDivine", PlayerStatsAttachment::setDivine))
                .then(Commands.literal("majin_controlled").then(target().then(value()
                        .executes(c -> DebugCommands.debugSetMajinControlled(c,
                                EntityArgument.getPlayer(c, "target"), BoolArgumentType.getBool(c, "value"))))))
                .then(Commands.literal("dummy")
                        .then(DebugCommands.dummyModes(true))
                        .then(DebugCommands.dummyModes(false))
                        .then(Commands.literal("clash").then(Commands.argument("type", StringArgumentType.word())
                                .suggests(KI_TYPE_IDS)
                                .executes(c -> DebugCommands.debugDummyClash(c, StringArgumentType.getString(c, "type")))))
                        .then(Commands.literal("join")
                                .then(Commands.literal("ally").executes(c -> DebugCommands.debugDummyJoin(c, true)))
                                .then(Commands.literal("rival").executes(c -> DebugCommands.debugDummyJoin(c, false))))
                        .then(Commands.literal("grab").executes(DebugCommands::debugDummyGrab))
                        .then(Commands.literal("clear").executes(DebugCommands::debugClearDummies)));
    }

    /** /zenkai tree ...: la depuración del árbol de skills y del God Ki ({@link SkillTreeDebug}). */
    private static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // Each leaf hands its context straight to a SkillTreeDebug method; ritual runs on its own
        // or with the dummies literal.
        return Commands.literal("tree")
                .then(Commands.literal("verify").executes(SkillTreeDebug::verify))
                .then(Commands.literal("nodes").executes(SkillTreeDebug::nodes))
                .then(Commands.literal("refresh").executes(SkillTreeDebug::refresh))
                .then(Commands.literal("audience").executes(SkillTreeDebug::audience))
                .then(Commands.literal("trial").executes(SkillTreeDebug::trial))
                .then(Commands.literal("ritual").executes(SkillTreeDebug::ritual)
                        .then(Commands.literal("dummies").executes(SkillTreeDebug::ritualDummies)))
                .then(Commands.literal("reset").executes(SkillTreeDebug::reset));
    }

    /** {@code <name> <target> <true|false>}: una bandera especial del jugador. */
    private static LiteralArgumentBuilder<CommandSourceStack> specialState(String name, String label,
                                                                           BiConsumer<PlayerStatsAttachment, Boolean> setter) {
        // Builds <name> <target> <bool> under debug. For example, specialState("divine",
        // "isDivine", PlayerStatsAttachment::setDivine) gives /zenkai debug divine <target>
        // true|false. The label and setter go unchanged to DebugCommands.debugSetSpecialState.
        return Commands.literal(name).then(target().then(value().executes(c -> DebugCommands.debugSetSpecialState(c,
                EntityArgument.getPlayer(c, "target"), label, setter, BoolArgumentType.getBool(c, "value")))));
    }

    /**
     * A new builder on each call, so each branch gets its own node; the name target must match
     * every EntityArgument.getPlayer lookup.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, ?> target() {
        // player() accepts a selector that resolves to exactly one player.
        return Commands.argument("target", EntityArgument.player());
    }

    private static RequiredArgumentBuilder<CommandSourceStack, ?> value() {
        // Named value to match the BoolArgumentType.getBool lookups.
        return Commands.argument("value", BoolArgumentType.bool());
    }
}
