package com.beltatix.zenkai.registry.commands;

import com.beltatix.zenkai.api.event.CriticalSurvivalEvent;
import com.beltatix.zenkai.api.event.PlayerDownedEvent;
import com.beltatix.zenkai.api.event.PlayerRescuedEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.event.tick.DownedSystem;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.death.PlayerBodyManager;
import com.beltatix.zenkai.feature.rage.RageChronicle;
import com.beltatix.zenkai.feature.rage.RageListeners;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Rutas de prueba de los CINCO hechos que canalizan la furia: {@code /rage <escena>} simula
 * el evento y deja leer el resultado desde el mismo chat (lo que anotó la crónica, o que el
 * detector no anotó nada).
 *
 * <p>En lugar de esperar el hecho real en el mundo, se dispara el evento correspondiente
 * directamente en {@link RageListeners}.
 *
 * <p><b>Entorno controlado:</b> las escenas con aliado crean un aliado de prueba (un
 * <i>fake player</i> Humano) en la misma party, a 2 bloques frente al jugador. Cierra y limpia
 * solo.
 *
 * <ul>
 *   <li>{@code /rage ally_death} — el aliado muere por el ataque de un zombi.</li>
 *   <li>{@code /rage ally_dies_while_downed} — el aliado muere mientras YO estoy abatido.</li>
 *   <li>{@code /rage ally_downed} — el aliado cae abatido.</li>
 *   <li>{@code /rage ally_rescued} — rescato al aliado abatido reviviéndolo.</li>
 *   <li>{@code /rage critical_survival} — dispara una supervivencia crítica mía.</li>
 * </ul>
 *
 * <p>Y las trampas:
 *
 * <ul>
 *   <li>{@code /rage pet} — un lobo mío muere por un zombi. DEBE contar.</li>
 *   <li>{@code /rage pet env} — mi lobo muere en lava (entorno). NO debe contar.</li>
 *   <li>{@code /rage reset} — borra los enfriamientos para repetir al instante.</li>
 *   <li>{@code /rage status} — cuánto falta para que los hechos vuelvan a contar.</li>
 * </ul>
 */
public final class RageDebugCommands {

    private RageDebugCommands() {}

    /** UUID fijo del aliado de prueba. */
    private static final UUID ALLY_ID = UUID.fromString("00000000-0000-4000-8000-0000000a11e5");

    private enum Scene { ALLY_DEATH, ALLY_DIES_WHILE_DOWNED, ALLY_DOWNED, ALLY_RESCUED, CRITICAL_SURVIVAL }

    public static LiteralArgumentBuilder<CommandSourceStack> node() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("rage");
        root.then(Commands.literal("ally_death").executes(c -> run(c, Scene.ALLY_DEATH)));
        root.then(Commands.literal("ally_dies_while_downed").executes(c -> run(c, Scene.ALLY_DIES_WHILE_DOWNED)));
        root.then(Commands.literal("ally_downed").executes(c -> run(c, Scene.ALLY_DOWNED)));
        root.then(Commands.literal("ally_rescued").executes(c -> run(c, Scene.ALLY_RESCUED)));
        root.then(Commands.literal("critical_survival").executes(c -> run(c, Scene.CRITICAL_SURVIVAL)));
        root.then(Commands.literal("pet").executes(c -> pet(c, false))
                .then(Commands.literal("env").executes(c -> pet(c, true))));
        root.then(Commands.literal("reset").executes(RageDebugCommands::reset));
        root.then(Commands.literal("status").executes(RageDebugCommands::status));
        return root;
    }

    // ---------------------------------------------------------------- escenas con aliado

    private static int run(CommandContext<CommandSourceStack> ctx, Scene scene)
            throws CommandSyntaxException {
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        // The scenes need a server level. Returning 0 reports the command as failed without
        // touching anything.
        if (!(me.level() instanceof ServerLevel level)) return 0;
        MinecraftServer server = level.getServer();

        // Aliado de prueba: fake player Humano, a 2 bloques frente a mí. Queda en mi party.
        FakePlayer ally = FakePlayerFactory.get(level, new GameProfile(ALLY_ID, "Aliado-Prueba"));
        Vec3 look = me.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal component, and normalizing that
        // would give no usable direction. In that case the ally falls back to +Z. For example, a
        // look of (0,-1,0) gives lengthSqr 0, so the ally lands 2 blocks toward +Z.
        flat = flat.lengthSqr() < 1e-6 ? new Vec3(0, 0, 1) : flat.normalize();
        Vec3 spot = me.position().add(flat.scale(2.0));
        // Adding 180 degrees to my yaw turns the ally to face back toward me.
        ally.moveTo(spot.x, spot.y, spot.z, me.getYRot() + 180.0F, 0);
        PlayerStatsAttachment allyAtt = PlayerStatsAttachment.get(ally);
        allyAtt.setRace(Race.HUMAN);
        allyAtt.setRaceChosen(true);

        PartyManager pm = PartyManager.get(server);
        PartyManager.Party party = pm.partyOf(me.getUUID());
        // This records whether the party was created here. Only a party made for this test is
        // disbanded afterwards. An existing party just loses the ally again.
        boolean madeParty = false;
        if (party == null) {
            party = pm.createFor(me.getUUID());
            party.members.add(me.getUUID());
            madeParty = true;
        }
        pm.addMember(party, ally.getUUID());

        // Registro del aliado en el mapa de jugadores en línea del PlayerList, antes de
        // cualquier escena, para que se resuelva como jugador en línea. Se quita en el finally.
        Map<UUID, ServerPlayer> online;
        try {
            online = playersByUuid(server);
        } catch (ReflectiveOperationException ex) {
            ctx.getSource().sendFailure(Component.literal("[Zenkai] No pude registrar al aliado de prueba: " + ex));
            pm.removeMember(party, ally.getUUID());
            if (madeParty) pm.disband(party);
            return 0;
        }
        // This put must stay paired with the remove in the finally block. Otherwise the fake
        // player stays listed as online after the command.
        online.put(ally.getUUID(), ally);

        // The report step treats any growth in my chronicle beyond this count as the result of
        // this scene.
        int before = RageChronicle.get(me).entries().size();
        PlayerStatsAttachment meAtt = PlayerStatsAttachment.get(me);
        // The downed timers below end DownedSystem.WINDOW_TICKS (100 ticks) from now, which is 5 s
        // at 20 ticks per second.
        long now = level.getGameTime();
        try {
            switch (scene) {
                case ALLY_DEATH -> kill(level, ally);
                case ALLY_DIES_WHILE_DOWNED -> {
                    // Yo estoy sin cuerpo y abatido; el aliado muere en ese mismo instante.
                    meAtt.setBody(0);
                    meAtt.flags().setDowned(true);
                    meAtt.flags().setDownedUntil(now + DownedSystem.WINDOW_TICKS);
                    kill(level, ally);
                }
                case ALLY_DOWNED -> {
                    allyAtt.flags().setDowned(true);
                    allyAtt.flags().setDownedUntil(now + DownedSystem.WINDOW_TICKS);
                    RageListeners.onDowned(new PlayerDownedEvent(ally, PlayerBodyManager.partyWitnesses(ally), now + DownedSystem.WINDOW_TICKS));
                }
                case ALLY_RESCUED -> {
                    allyAtt.flags().setDowned(true);
                    allyAtt.flags().setDownedUntil(now + DownedSystem.WINDOW_TICKS);
                    RageListeners.onRescued(new PlayerRescuedEvent(me, ally, PlayerRescuedEvent.Method.REVIVE, 80));
                }
                case CRITICAL_SURVIVAL -> {
                    allyAtt.flags().setDowned(true);
                    allyAtt.flags().setDownedUntil(now + DownedSystem.WINDOW_TICKS);
                    RageListeners.onCriticalSurvival(new CriticalSurvivalEvent(me, true));
                }
            }
        } finally {
            // Siempre vuelve a sano, sale del mapa y de la party, pase lo que pase.
            allyAtt.flags().setDowned(false);
            allyAtt.flags().setDownedUntil(0);
            online.remove(ally.getUUID());
            pm.removeMember(party, ally.getUUID());
            if (madeParty) pm.disband(party);
        }
        // The report runs after cleanup. By then the ally is out of the party and the online map,
        // and only my chronicle is read.
        report(ctx, me, before, scene.name().toLowerCase(Locale.ROOT));
        return 1;
    }

    /** Avisa a los detectores de la muerte del aliado por el ataque de un zombi. */
    private static void kill(ServerLevel level, ServerPlayer ally) {
        // The zombie is created but never added to the world. It only serves as the attacker
        // recorded in the damage source.
        DamageSource src = ally.damageSources().mobAttack(EntityType.ZOMBIE.create(level));
        // The event goes straight to RageListeners instead of being posted on the bus, so only the
        // rage detectors see this death.
        RageListeners.onDeath(new LivingDeathEvent(ally, src));
    }

    // ---------------------------------------------------------------- escenas con mascota

    /** Crea un lobo domesticado mío, lo mata con un zombi (o de lava) y reporta el resultado. */
    private static int pet(CommandContext<CommandSourceStack> ctx, boolean env)
            throws CommandSyntaxException {
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        if (!(me.level() instanceof ServerLevel level)) return 0;

        Wolf wolf = EntityType.WOLF.create(level);
        if (wolf == null) return 0;
        Vec3 look = me.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        flat = flat.lengthSqr() < 1e-6 ? new Vec3(0, 0, 1) : flat.normalize();
        Vec3 spot = me.position().add(flat.scale(2.0));
        wolf.moveTo(spot.x, spot.y, spot.z, me.getYRot() + 180.0F, 0);
        // Taming makes me the owner, and the pet scenes rely on that owner link.
        wolf.tame(me);
        // Unlike the ally scenes, no listener is called directly here. The chronicle grows only if
        // the death raised by die() reaches the detectors.
        level.addFreshEntity(wolf);

        int before = RageChronicle.get(me).entries().size();
        // Lava gives an environmental source with no attacker, while the zombie source carries
        // one. This difference is what the env variant exercises.
        DamageSource src = env
                ? wolf.damageSources().lava()
                : wolf.damageSources().mobAttack(EntityType.ZOMBIE.create(level));
        wolf.die(src);
        wolf.discard();
        report(ctx, me, before, env ? "pet (por lava: no debe contar)" : "pet (por un zombi: debe contar)");
        return 1;
    }

    // ---------------------------------------------------------------- reportes

    /** Compara la crónica antes/después y dice qué se anotó, o que no se anotó nada. */
    private static void report(CommandContext<CommandSourceStack> ctx, ServerPlayer me,
                               int before, String name) {
        List<RageChronicle.Entry> after = RageChronicle.get(me).entries();
        // Only the newest entry is shown, even if a scene added more than one.
        String result = after.size() > before
                ? "→ " + fmt(after.get(after.size() - 1))
                : "→ el detector NO anotó nada (condición no cumplida o hecho repetido)";
        ctx.getSource().sendSuccess(() -> Component.literal("[Zenkai] " + name + " " + result), false);
    }

    /** Borra los enfriamientos de aliados y de hechos menores para repetir las pruebas al instante. */
    private static int reset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(ctx.getSource().getPlayerOrException());
        // -1 is the "never happened" value, and left() reports it as free.
        att.flags().setRageAllyEventTick(-1);
        att.flags().setRageMinorEventTick(-1);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[Zenkai] Enfriamientos de furia borrados (aliados y hechos menores)"), false);
        return 1;
    }

    /** Muestra los enfriamientos restantes y el último hecho registrado. */
    private static int status(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer me = ctx.getSource().getPlayerOrException();
        PlayerStatsAttachment att = PlayerStatsAttachment.get(me);
        long now = me.level().getGameTime();

        String allyCd = left(now, att.flags().getRageAllyEventTick(),
                ServerConfig.RAGE_ALLY_EVENT_COOLDOWN.get());
        String minorCd = left(now, att.flags().getRageMinorEventTick(),
                ServerConfig.RAGE_MINOR_EVENT_COOLDOWN.get());
        List<RageChronicle.Entry> entries = RageChronicle.get(me).entries();
        String last = entries.isEmpty() ? "(crónica vacía)" : fmt(entries.get(entries.size() - 1));

        ctx.getSource().sendSuccess(() -> Component.literal(
                "[Zenkai] Enfriamiento de aliados: " + allyCd
                        + " | de hechos menores: " + minorCd
                        + "\n  Último hecho: " + last), false);
        return 1;
    }

    /**
     * Cooldowns are in ticks and are shown in whole seconds. Integer division truncates, so 19
     * remaining ticks show as "faltan 0 s". For example, cooldown 600, now 1000 and last 700 leave
     * 300 ticks, shown as "faltan 15 s".
     */
    private static String left(long now, long last, int cooldown) {
        // A negative last tick means the fact never happened or was reset, so nothing is pending.
        if (last < 0) return "libre";
        long remaining = cooldown - (now - last);
        return remaining <= 0 ? "libre" : "faltan " + (remaining / 20) + " s";
    }

    /** Una línea legible: hecho → resultado, con la maestría y el motivo si fue ignorado. */
    private static String fmt(RageChronicle.Entry e) {
        // The form and the mastery change are appended only when the entry names a target form.
        return e.trigger() + " → " + e.result()
                + (e.targetForm().isEmpty() ? ""
                : " " + e.targetForm() + String.format(" (maestría %.1f→%.1f)", e.masteryBefore(), e.masteryAfter()))
                + (e.ignoredByCooldown() ? " [ignorado por enfriamiento]" : "");
    }

    /**
     * Mapa {@code UUID → ServerPlayer} de los jugadores en línea del {@link PlayerList},
     * leído por reflexión del campo {@code playersByUUID}. Se usa para registrar y quitar al
     * aliado de prueba.
     */
    private static Map<UUID, ServerPlayer> playersByUuid(MinecraftServer server)
            throws ReflectiveOperationException {
        // The field name must match PlayerList's declared field at runtime. If it does not, run()
        // reports the failure and stops before any scene fires.
        Field f = PlayerList.class.getDeclaredField("playersByUUID");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<UUID, ServerPlayer> map = (Map<UUID, ServerPlayer>) f.get(server.getPlayerList());
        return map;
    }
}
