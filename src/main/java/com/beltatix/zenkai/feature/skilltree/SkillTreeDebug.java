package com.beltatix.zenkai.feature.skilltree;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Comandos de depuración del árbol de skills sobre el jugador que los ejecuta. */
public final class SkillTreeDebug {

    private SkillTreeDebug() {}

    /**
     * Comprueba que, por cada forma de compra de la raza del jugador, "usable" y "tiene el nodo"
     * vayan a la par. Una forma usable sin nodo es un error; un nodo poseído sin forma usable
     * solo se informa (condición pendiente).
     */
    public static int verify(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        Race race = att.getRace();
        List<String> errors = new ArrayList<>();
        List<String> info = new ArrayList<>();
        int checked = 0;
        for (FormDef d : FormDef.all()) {
            if (!d.allows(race)) continue;
            // solo formas de compra, más las divinas que no son de endgame.
            Boolean byPurchase = SkillTreeMigration.ownedByPurchase(att.skills(), race, d);
            // When ownedByPurchase returns null, the form is skipped, unless it is divine tier and
            // not on the endgame path.
            if (byPurchase == null && !(d.divineTier() && !d.endgamePath())) continue;
            checked++;
            boolean usable = SuperForms.unlocked(sp, d.id());
            boolean owned = att.skillTree().owns(d.id());
            // Only "usable but not owned" counts as an error. "Owned but not usable" is reported
            // in gray and does not fail the command.
            if (usable && !owned) errors.add(d.id().getPath());
            else if (owned && !usable) info.add(d.id().getPath()); // condición pendiente
        }
        // The copy is needed because the lambda requires an effectively final value, and checked
        // changes inside the loop.
        int n = checked;
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[tree] raza " + race + ": " + n + " formas por compra comprobadas, "
                        + att.skillTree().all().size() + " nodos, versión "
                        + att.skillTree().version()), false);
        if (!errors.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "[tree] ERROR usables sin nodo: " + errors).withStyle(ChatFormatting.RED), false);
        }
        if (!info.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "[tree] poseídas pero aún no usables (condición pendiente): " + info)
                    .withStyle(ChatFormatting.GRAY), false);
        }
        // The OK line depends only on errors, so it can appear together with the pending-condition
        // list.
        if (errors.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "[tree] OK: cada forma usable por compra tiene su nodo").withStyle(ChatFormatting.GREEN), false);
        }
        // The command result is 1 when there are no errors and 0 otherwise.
        return errors.isEmpty() ? 1 : 0;
    }

    /** Lista los nodos poseídos y su nivel. */
    public static int nodes(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        Map<ResourceLocation, Integer> all =
                PlayerStatsAttachment.get(sp).skillTree().all();
        ctx.getSource().sendSuccess(() -> Component.literal("[tree] nodos: " + all), false);
        // The command result is the number of owned nodes.
        return all.size();
    }

    /** Re-evalúa el árbol del jugador, lo sincroniza al cliente y ejecuta {@link #verify}. */
    public static int refresh(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // Refresh runs before the sync so the client receives the updated tree, and verify then
        // checks the refreshed state.
        SkillTreeMigration.refresh(PlayerStatsAttachment.get(sp));
        PlayerLifeCycle.sync(sp);
        return verify(ctx);
    }

    /** Conmuta la audiencia divina del jugador y la sincroniza. */
    public static int audience(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // This toggles the flag, and each run flips it again. The sync lets the client see the new
        // value.
        att.setGodKiAudience(!att.hasGodKiAudience());
        PlayerLifeCycle.sync(sp);
        ctx.getSource().sendSuccess(
                () -> Component.literal("[tree] audiencia divina: " + att.hasGodKiAudience()), false);
        return 1;
    }

    /** Inicia la prueba de God Ki. */
    public static int trial(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        boolean ok = GodKi.startTrial(sp);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[tree] prueba de God Ki: " + (ok ? "en marcha" : "no se pudo (¿ya hay una sombra?)")), false);
        return ok ? 1 : 0;
    }

    /** Crea los muñecos del ritual e informa de si el jugador es candidato. */
    public static int ritualDummies(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // The command result is the number of dummies created, so 0 when none were spawned.
        int n = GodKi.debugSpawnRitualDummies(sp);
        boolean cand = GodKi.ritualCandidate(sp);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[tree] ritual: " + n + " muñecos creados. "
                        + (cand ? "Mantén la carga de ki hasta que termine."
                                : "Aún NO eres candidato (cadena mortal/requisitos de la primera forma divina, o ya tienes God Ki).")),
                false);
        return n;
    }

    /** Completa el ritual al instante; solo candidatos, si no lo eres avisa. */
    public static int ritual(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        boolean ok = GodKi.debugCompleteRitual(sp);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[tree] ritual: " + (ok ? "completado" : "no es candidato (ya tiene God Ki, le falta la cadena mortal o un requisito)")), false);
        return ok ? 1 : 0;
    }

    /** Reinicia el árbol (sin reembolso). */
    public static int reset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // The tree is cleared without returning TP, as the message says.
        SkillTree.resetTree(sp);
        ctx.getSource().sendSuccess(
                () -> Component.literal("[tree] árbol reiniciado (sin reembolso)"), false);
        return 1;
    }
}
