package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.compose.component.AuraComponentTypes;
import com.beltatix.zenkai.client.aura.flame.AuraSystemDispatcher;
import com.beltatix.zenkai.client.aura.flame.AuraSystemMode;
import com.beltatix.zenkai.feature.aura.AuraSignatureRegistry;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.util.profiling.InactiveProfiler;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Comando de cliente {@code /zenkaiaura} para probar el aura compuesta. Montado sobre
 * {@link AuraDebug}: cada comando fija un campo global de la sesión.
 *
 * <pre>
 *   /zenkaiaura system auto|composed|legacy|config   modo {@link AuraSystemDispatcher} para esta sesión
 *   /zenkaiaura type <id>|clear                fuerza el aura_type
 *                                              — sin estilo JSON cae a la familia flame desnuda
 *   /zenkaiaura family <familia>|clear         fuerza un id de familia del registro {@link AuraFamilies}
 *   /zenkaiaura layer <capa> on|off|solo       encender/apagar/aislar UNA capa
 *   /zenkaiaura layer all                      todas las capas activas
 *   /zenkaiaura state <estado> on|off|auto     forzar estados de {@link AuraDynamics}
 *   /zenkaiaura state reset                    estados reales
 *   /zenkaiaura transform                      pide la secuencia de transformación
 *   /zenkaiaura look reset                     vuelve al look por defecto
 *   /zenkaiaura look topfill <0..1>            relleno por arriba (0 = apagado)
 *   /zenkaiaura look fps <0..60>               movimiento a saltos; 0 = movimiento continuo
 *   /zenkaiaura look bands3 on|off             3 bandas o las bandas de siempre
 *   /zenkaiaura look whitecap <0..1>           tope de blanco (0 = blanco de siempre)
 *   /zenkaiaura dummies <forma...>|clear       muñecos con esas formas delante de ti
 *   /zenkaiaura debug on|off                   overlay de depuración
 *   /zenkaiaura compare <tipo>|off             aura fantasma a tu derecha con otro aura_type
 *   /zenkaiaura reload                         relee los JSON de estilo
 * </pre>
 */
@EventBusSubscriber(modid = "zenkai", value = Dist.CLIENT)
public final class AuraComposeCommand {

    private AuraComposeCommand() {}

    /**
     * Registered only on the client. Every subcommand writes static AuraDebug fields, so settings
     * last for the session and reach every aura that reads them.
     */
    @SubscribeEvent
    public static void onRegister(RegisterClientCommandsEvent event) {
        // Handlers return 1 on success and 0 when they reject input, except dummies, which returns
        // its spawn count.
        event.getDispatcher().register(
            Commands.literal("zenkaiaura")
                // modo del sistema de aura solo para esta sesión (config = el del config)
                .then(Commands.literal("system")
                    .then(Commands.literal("auto").executes(c -> system(c.getSource(), AuraSystemMode.AUTO)))
                    .then(Commands.literal("composed").executes(c -> system(c.getSource(), AuraSystemMode.COMPOSED)))
                    .then(Commands.literal("legacy").executes(c -> system(c.getSource(), AuraSystemMode.FORCE_LEGACY)))
                    .then(Commands.literal("config").executes(c -> system(c.getSource(), null))))
                // forzar el aura_type
                .then(Commands.literal("type")
                    .then(Commands.literal("clear").executes(c -> type(c.getSource(), null)))
                    .then(Commands.argument("aura_type", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(knownTypes(), b))
                        .executes(c -> type(c.getSource(), StringArgumentType.getString(c, "aura_type")))))
                // forzar un id de familia del registro AuraFamilies
                .then(Commands.literal("family")
                    .then(Commands.literal("clear").executes(c -> family(c.getSource(), null)))
                    .then(Commands.argument("family", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(AuraFamilies.ids(), b))
                        .executes(c -> family(c.getSource(), StringArgumentType.getString(c, "family")))))
                // overlay de depuración sobre el aura
                .then(Commands.literal("debug")
                    .then(Commands.literal("on").executes(c -> debug(c.getSource(), true)))
                    .then(Commands.literal("off").executes(c -> debug(c.getSource(), false))))
                // recargar los estilos JSON
                .then(Commands.literal("reload").executes(c -> reload(c.getSource())))
                // capas del pipeline: encender/apagar/aislar una y ver el resultado al instante
                .then(Commands.literal("layer")
                    // vuelve a encender TODAS las capas (quita off y solo)
                    .then(Commands.literal("all").executes(c -> layerAll(c.getSource())))
                    // capa = body, trail, o cualquiera de los id del registro {@link AuraComponentTypes}
                    .then(Commands.argument("layer", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(layerIds(), b))
                        .then(Commands.literal("on")
                            .executes(c -> layer(c.getSource(), StringArgumentType.getString(c, "layer"), "on")))
                        .then(Commands.literal("off")
                            .executes(c -> layer(c.getSource(), StringArgumentType.getString(c, "layer"), "off")))
                        .then(Commands.literal("solo")
                            .executes(c -> layer(c.getSource(), StringArgumentType.getString(c, "layer"), "solo")))))
                // forzar estados de AuraDynamics: on/off/auto
                .then(Commands.literal("state")
                    .then(Commands.literal("reset").executes(c -> stateReset(c.getSource())))
                    .then(Commands.argument("state", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                            java.util.Arrays.stream(AuraDynamics.State.values()).map(AuraDynamics.State::id), b))
                        .then(Commands.literal("on")
                            .executes(c -> state(c.getSource(), StringArgumentType.getString(c, "state"), Boolean.TRUE)))
                        .then(Commands.literal("off")
                            .executes(c -> state(c.getSource(), StringArgumentType.getString(c, "state"), Boolean.FALSE)))
                        .then(Commands.literal("auto")
                            .executes(c -> state(c.getSource(), StringArgumentType.getString(c, "state"), null)))))
                // pide la secuencia de transformación
                .then(Commands.literal("transform").executes(c -> transform(c.getSource())))
                // ajustes de look de la sesión (AuraDebug)
                .then(Commands.literal("look")
                    .then(Commands.literal("reset").executes(c -> { AuraDebug.lookTopFill = 0f; return look(c.getSource(), 60f, true, 0.1f); }))
                    // relleno por arriba (0 = apagado)
                    .then(Commands.literal("topfill")
                        .then(Commands.argument("fill", FloatArgumentType.floatArg(0f, 1f))
                            .executes(c -> { AuraDebug.lookTopFill = FloatArgumentType.getFloat(c, "fill"); return look(c.getSource(), AuraDebug.lookFps, AuraDebug.lookBands3, AuraDebug.lookWhiteCap); })))
                    // 0 = movimiento continuo; si no, `fps` pasos por segundo
                    .then(Commands.literal("fps")
                        .then(Commands.argument("fps", FloatArgumentType.floatArg(0f, 60f))
                            .executes(c -> look(c.getSource(), FloatArgumentType.getFloat(c, "fps"), AuraDebug.lookBands3, AuraDebug.lookWhiteCap))))
                    // 3 bandas o las bandas de siempre
                    .then(Commands.literal("bands3")
                        .then(Commands.literal("on").executes(c -> look(c.getSource(), AuraDebug.lookFps, true, AuraDebug.lookWhiteCap)))
                        .then(Commands.literal("off").executes(c -> look(c.getSource(), AuraDebug.lookFps, false, AuraDebug.lookWhiteCap))))
                    // tope de blanco; 0 = blanco de siempre
                    .then(Commands.literal("whitecap")
                        .then(Commands.argument("cap", FloatArgumentType.floatArg(0f, 1f))
                            .executes(c -> look(c.getSource(), AuraDebug.lookFps, AuraDebug.lookBands3, FloatArgumentType.getFloat(c, "cap"))))))
                // muñecos con el aura de esas formas delante de ti
                .then(Commands.literal("dummies")
                    .then(Commands.literal("clear").executes(c -> dummies(c.getSource(), null)))
                    .then(Commands.argument("forms", StringArgumentType.greedyString())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                            Stream.concat(AuraDummies.PRESETS.keySet().stream(),
                                Stream.of("ssj2", "ssj_god", "ssj_blue", "ultra_instinct")), b))
                        .executes(c -> dummies(c.getSource(), StringArgumentType.getString(c, "forms")))))
                // aura fantasma a tu derecha con otro aura_type
                .then(Commands.literal("compare")
                    .then(Commands.literal("off").executes(c -> compare(c.getSource(), null)))
                    .then(Commands.argument("aura_type", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(knownTypes(), b))
                        .executes(c -> compare(c.getSource(), StringArgumentType.getString(c, "aura_type")))))
        );
    }

    /** Tipos sugeribles: los estilos cargados, el registro de firmas y "default". */
    private static TreeSet<String> knownTypes() {
        // TreeSet removes duplicates between loaded styles and signatures and sorts suggestions
        // alphabetically. "default" is always offered, even with no styles loaded.
        TreeSet<String> all = new TreeSet<>(AuraStyleManager.loadedTypes());
        all.addAll(AuraSignatureRegistry.all().keySet());
        all.add("default");
        return all;
    }

    private static int system(CommandSourceStack src, @Nullable AuraSystemMode mode) {
        AuraSystemDispatcher.setSessionOverride(mode);
        // This is read after the override is set, so the message shows the resulting mode. A null
        // override means the config value applies again.
        String which = AuraSystemDispatcher.useComposed() ? "NUEVA (compuesta)" : "CLÁSICA (legacy)";
        src.sendSuccess(() -> Component.literal("[Aura] Modo " + AuraSystemDispatcher.effectiveMode()
            + (mode == null ? " (config)" : " (sesión)") + " -> " + which), false);
        return 1;
    }

    private static int type(CommandSourceStack src, @Nullable String t) {
        AuraDebug.typeOverride = t;
        // s is only read when t is non-null. For a type with no loaded JSON, the message reports
        // the family of whatever style get returns and adds the bare-flame note.
        AuraStyle s = AuraStyleManager.get(t);
        src.sendSuccess(() -> Component.literal(t == null ? "[Aura] aura_type: el de la forma"
            : "[Aura] aura_type forzado: " + t + " -> familia " + s.family().id()
                + (AuraStyleManager.loadedTypes().contains(t)
                    ? "" : " (sin estilo JSON: familia flame desnuda)")), false);
        return 1;
    }

    private static int family(CommandSourceStack src, @Nullable String id) {
        // A null id (clear) skips the lookup. A non-null id must exist before it is stored, so a
        // typo keeps the previous override.
        if (id != null && AuraFamilies.get(id) == null) {
            src.sendFailure(Component.literal("[Aura] Familia desconocida: " + id
                + " (existen: " + AuraFamilies.ids() + ")"));
            return 0;
        }
        AuraDebug.familyOverride = id;
        src.sendSuccess(() -> Component.literal(id == null
            ? "[Aura] familia: la del estilo" : "[Aura] familia forzada: " + id), false);
        return 1;
    }

    private static int debug(CommandSourceStack src, boolean on) {
        AuraDebug.hud = on;
        // Collected overlay lines are dropped on "off", so "on" starts from an empty list.
        if (!on) AuraDebug.LINES.clear();
        src.sendSuccess(() -> Component.literal("[Aura] overlay de depuración " + (on ? "activado" : "desactivado")), false);
        return 1;
    }

    /** Nombres disponibles para {@code /zenkaiaura layer}: body, trail y las del registro de capas. */
    private static TreeSet<String> layerIds() {
        // body and trail are always valid layer names. If the registry already has them, the set
        // keeps a single copy.
        TreeSet<String> ids = new TreeSet<>(AuraComponentTypes.ids());
        ids.add("body");
        ids.add("trail");
        return ids;
    }

    private static int layer(CommandSourceStack src, String layer, String mode) {
        // The name is checked before any field changes, so an unknown layer leaves DISABLED and
        // solo as they were. The set is rebuilt on every call, so newly registered component ids
        // are accepted without a restart.
        if (!layerIds().contains(layer)) {
            src.sendFailure(Component.literal("[Aura] Capa desconocida: " + layer
                + " (existen: " + layerIds() + ")"));
            return 0;
        }
        // Only "on", "off" and "solo" reach here from the command tree, so default means "on".
        switch (mode) {
            case "off" -> AuraDebug.DISABLED.add(layer);
            // There is a single solo slot, so soloing a new layer replaces the previous one.
            // DISABLED is left as is, so soloing a layer that is off keeps it listed as off.
            case "solo" -> AuraDebug.solo = layer;
            default -> {  // on
                AuraDebug.DISABLED.remove(layer);
                // "on" ends solo only when this same layer was the solo one; turning another layer
                // on leaves the current solo in place.
                if (layer.equals(AuraDebug.solo)) AuraDebug.solo = null;
            }
        }
        src.sendSuccess(() -> Component.literal("[Aura] capa " + layer + ": " + mode
            + (AuraDebug.solo != null ? "  (solo: " + AuraDebug.solo + ")" : "")
            + (AuraDebug.DISABLED.isEmpty() ? "" : "  apagadas: " + AuraDebug.DISABLED)), false);
        return 1;
    }

    /** Todas las capas a on y solo fuera. */
    private static int layerAll(CommandSourceStack src) {
        // Clears both the off list and solo, so every layer renders again.
        AuraDebug.DISABLED.clear();
        AuraDebug.solo = null;
        src.sendSuccess(() -> Component.literal("[Aura] todas las capas activas"), false);
        return 1;
    }

    private static int state(CommandSourceStack src, String id, @Nullable Boolean on) {
        AuraDynamics.State st = null;
        for (AuraDynamics.State s : AuraDynamics.State.values()) {
            // There is no break, so if two states shared an id the last one in values() would win.
            // Ids match case-sensitively.
            if (s.id().equals(id)) st = s;
        }
        if (st == null) {
            src.sendFailure(Component.literal("[Aura] Estado desconocido: " + id));
            return 0;
        }
        // "auto" removes the entry rather than storing a value, so the real state applies again.
        // Forcing the same state twice overwrites the earlier value.
        if (on == null) AuraDebug.FORCED.remove(st);
        else AuraDebug.FORCED.put(st, on);
        // The text is built here from FORCED as it stands after this change.
        String text = "[Aura] estado " + id + ": "
            + (on == null ? "real" : (on ? "forzado on" : "forzado off"))
            + "  forzados: " + AuraDebug.FORCED;
        src.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    private static int stateReset(CommandSourceStack src) {
        AuraDebug.FORCED.clear();
        src.sendSuccess(() -> Component.literal("[Aura] estados: los reales (ninguno forzado)"), false);
        return 1;
    }

    private static int transform(CommandSourceStack src) {
        // This only raises the request flag. The message tells the player the sequence shows while
        // the aura is on and charging ki.
        AuraDebug.burstRequested = true;
        src.sendSuccess(() -> Component.literal("[Aura] secuencia de transformación "
            + "(con el aura encendida: carga ki)"), false);
        return 1;
    }

    /**
     * All three look fields are written together, so each subcommand passes the current values of
     * the fields it doesn't change. lookTopFill is set by its caller before this. "reset" passes
     * 60 fps, three bands and cap 0.1 and zeroes topfill, so the default look is those values, not
     * all zeros.
     */
    private static int look(CommandSourceStack src, float fps, boolean bands3, float whiteCap) {
        AuraDebug.lookFps = fps;
        AuraDebug.lookBands3 = bands3;
        AuraDebug.lookWhiteCap = whiteCap;
        // fps 0 means continuous motion and any positive value means stepped motion. whiteCap 0
        // means the usual white. topfill is only shown when above 0.
        src.sendSuccess(() -> Component.literal("[Aura] look: "
                + (fps > 0 ? "a saltos " + fps + " fps" : "movimiento continuo") + ", "
                + (bands3 ? "3 bandas" : "bandas de siempre") + ", "
                + (whiteCap > 0 ? "tope de blanco " + whiteCap : "blanco de siempre")
                + (AuraDebug.lookTopFill > 0 ? ", relleno arriba " + AuraDebug.lookTopFill : "")), false);
        return 1;
    }

    private static int dummies(CommandSourceStack src, @Nullable String forms) {
        if (forms == null) {
            AuraDummies.clear();
            src.sendSuccess(() -> Component.literal("[Aura] muñecos de aura borrados"), false);
            return 1;
        }
        java.util.List<String> unknown = new java.util.ArrayList<>();
        // Leading and trailing spaces are trimmed and runs of whitespace count as one separator.
        // For example, " ssj2   ssj_god " gives [ssj2, ssj_god]. Forms that spawn doesn't
        // recognise are collected in unknown rather than failing the command.
        int n = AuraDummies.spawn(java.util.Arrays.asList(forms.trim().split("\\s+")), unknown);
        // A negative count is the no-world signal from spawn. It is reported as a failure with
        // result 0.
        if (n < 0) {
            src.sendFailure(Component.literal("[Aura] hace falta estar dentro de un mundo"));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("[Aura] " + n + " muñeco(s) cargando ki delante de ti"
            + (unknown.isEmpty() ? "" : " (formas desconocidas: " + unknown + ")")), false);
        // The command result is the number of dummies spawned, not a fixed 1.
        return n;
    }

    private static int compare(CommandSourceStack src, @Nullable String t) {
        AuraDebug.compareType = t;
        src.sendSuccess(() -> Component.literal(t == null ? "[Aura] comparación desactivada"
            : "[Aura] aura fantasma a tu derecha: " + t + " (familia "
                + AuraStyleManager.get(t).family().id() + ")"), false);
        return 1;
    }

    private static int reload(CommandSourceStack src) {
        // The reload runs immediately against the client's resource manager with a no-op profiler.
        // The list is read afterwards, so the message shows the types after the reload.
        AuraStyleManager.INSTANCE.reloadNow(Minecraft.getInstance().getResourceManager(), InactiveProfiler.INSTANCE);
        src.sendSuccess(() -> Component.literal("[Aura] Estilos recargados: "
            + AuraStyleManager.loadedTypes()), false);
        return 1;
    }
}
