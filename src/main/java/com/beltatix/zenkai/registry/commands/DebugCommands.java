/*
 * Static Brigadier handlers behind the debug commands: spawning and clearing player bodies,
 * forcing Earth visits, filling the party with fake companions, toggling stat flags, inspecting
 * the targeted entity, setting a connector's socket, and spawning shadow-clone dummies to test ki
 * spam, beam clashes, grabs and stun. Each handler gets the executing player from the command
 * source, calls the relevant service, reports through sendSuccess or sendFailure, and returns a
 * count or 1/0 as the command result. The set, join and clear handlers find dummies only by the
 * "zenkai_debug_dummy" tag within DUMMY_SEARCH_RADIUS of the player's box. The stun handler skips
 * that tag check.
 */
package com.beltatix.zenkai.registry.commands;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.blockentity.PieceConnectorBlockEntity;
import com.beltatix.zenkai.content.effect.MajinEffect;
import com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity;
import com.beltatix.zenkai.content.entity.misc.ShadowDebugMode;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.player.EarthVisit;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;
import com.beltatix.zenkai.feature.technique.TechniqueEffect;
import com.beltatix.zenkai.feature.technique.clash.ClashManager;
import com.beltatix.zenkai.registry.ModCommands;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Comandos /zenkai debug* y utilidades de cuerpos.
 */
public final class DebugCommands {

    private static final double DEBUG_KIVFX_DISTANCE = 6.0;
    private static final double DEBUG_KIVFX_ROW_GAP = 2.0;
    /** Mitad de la separación entre los dos muñecos del choque. */
    private static final double CLASH_DUMMY_SIDE = 4.5;
    /** Distancia frontal del par a los pies del jugador. */
    private static final double CLASH_DUMMY_AHEAD = 3.0;

    /** Distancia del muñeco al jugador en el spawn por defecto. */
    private static final double DUMMY_SPAWN_DISTANCE = 10.0;
    /** Radio en el que "/zenkai debug dummy set/clear" alcanza a los muñecos. */
    private static final double DUMMY_SEARCH_RADIUS = 128.0;
    /** Tamaño y ritmo por defecto del spam de ataques. */
    private static final int DUMMY_DEFAULT_SIZE = 3;
    /**
     * Zero is outside the 1–400 range the interval argument accepts, so this value only reaches
     * setDebugScript through the shorter command forms that leave the interval out.
     */
    private static final int DUMMY_DEFAULT_INTERVAL = 0;

    /**
     * Holds only static handlers and is never instantiated.
     */
    private DebugCommands() {}

    // ── Cuerpos ────────────────────────────────────

    public static int debugBody(CommandContext<CommandSourceStack> c, boolean fill) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when a non-player source such as the
        // console runs the command, and Brigadier reports that as a command error.
        ServerPlayer sp = c.getSource().getPlayerOrException();
        List<ItemStack> items = new java.util.ArrayList<>();
        // The inventory is read only when fill is true, and each stack is copied, so the player
        // keeps their own items and the body gets separate stacks.
        if (fill) {
            for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
                ItemStack s = sp.getInventory().getItem(i);
                if (!s.isEmpty()) items.add(s.copy());
            }
        }
        // The snapshot is captured only in fill mode and is null otherwise. A null body means
        // spawnFor could not create one, so the command fails with result 0.
        com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity body =
                com.beltatix.zenkai.feature.player.death.PlayerBodyManager.spawnFor(sp, sp.serverLevel(), items,
                        fill ? com.beltatix.zenkai.feature.player.death.PlayerBodyManager.Snapshot.capture(sp) : null);
        if (body == null) {
            c.getSource().sendFailure(Component.literal("No se pudo crear el cuerpo."));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.literal("Cuerpo creado" + (fill ? " con una copia de tu inventario." : " vacío.")), false);
        return 1;
    }

    public static int bodyKillAll(CommandContext<CommandSourceStack> c, boolean spill) {
        // Every resting body on the server is affected, not just the caller's, and spill is passed
        // through unchanged. The count is the command result, and the true flag also broadcasts
        // the message to operators.
        int n = com.beltatix.zenkai.feature.player.death.PlayerBodyManager.killAll(c.getSource().getServer(), spill);
        c.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.translatable("zenkai.body.kill_all", n), true);
        return n;
    }

    // ══════════════════════════════════════════════════════════════
    //  /zenkai debug*
    // ══════════════════════════════════════════════════════════════

    /** Fuerza (o termina) una visita a la Tierra para probarla. */
    public static int debugVisit(CommandContext<CommandSourceStack> c, int ticks) throws CommandSyntaxException {
        ServerPlayer sp = c.getSource().getPlayerOrException();
        // Zero or negative ticks ends the current visit instead of starting one. Ending fails with
        // result 0 when the player has no visit running.
        if (ticks <= 0) {
            if (!EarthVisit.isOnVisit(sp)) {
                c.getSource().sendFailure(Component.literal("No estás en una visita."));
                return 0;
            }
            EarthVisit.end(sp, false);
            return 1;
        }
        // forceStart takes the raw tick count, and remainingLabel turns the same number into the
        // readable duration shown in chat.
        EarthVisit.forceStart(sp, ticks);
        c.getSource().sendSuccess(
                () -> Component.literal("Visita a la Tierra: " + ticks + " ticks (" + EarthVisit.remainingLabel(ticks) + ")."), false);
        return 1;
    }

    /** Borra SIN soltar el contenido de todos tus cuerpos descansando. */
    public static int debugBodyClear(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer sp = c.getSource().getPlayerOrException();
        // Iterates over every registry entry for the caller's UUID. An entry counts toward the
        // result only when its entity is actually found and discarded.
        var reg = com.beltatix.zenkai.feature.player.death.PlayerBodyRegistry.get(c.getSource().getServer());
        int n = 0;
        for (var e : reg.of(sp.getUUID())) {
            // getLevel returns null for an unknown dimension key. The entry then skips the entity
            // lookup and drops straight to registry removal.
            ServerLevel lvl = c.getSource().getServer().getLevel(e.dimension());
            if (lvl != null) {
                // Loading the chunk at the stored position gives getEntity a chance to see a body
                // that sits in an unloaded area.
                lvl.getChunkAt(e.pos());
                // A live body is discarded and counted. The continue skips removing its registry
                // entry here.
                if (lvl.getEntity(e.bodyId()) != null) {
                    lvl.getEntity(e.bodyId()).discard();
                    n++;
                    continue;
                }
            }
            // Reached when the dimension is missing or the body entity is not found. Only the
            // registry entry is removed, and it is not counted in the result.
            reg.remove(e.bodyId());
        }
        // Copied into an effectively final local so the message lambda can capture it.
        int removed = n;
        c.getSource().sendSuccess(() -> Component.literal("Cuerpos borrados: " + removed + " (sin soltar su contenido)."), false);
        return removed;
    }

    /** Rellena la party con compañeros falsos de prueba. */
    public static int debugParty(CommandContext<CommandSourceStack> c, int n) throws CommandSyntaxException {
        ServerPlayer sp = c.getSource().getPlayerOrException();
        // The result is the number PartyService reports as added, which the command returns and
        // shows.
        int added = com.beltatix.zenkai.feature.party.PartyService.debugFill(c.getSource().getServer(), sp, n);
        c.getSource().sendSuccess(
                () -> Component.literal("Party de prueba: +" + added + " compañeros falsos. Elígelos con el diamante en la pestaña Party."), false);
        return added;
    }

    /** Borra los compañeros falsos de debug de la party. */
    public static int debugPartyClear(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer sp = c.getSource().getPlayerOrException();
        int removed = com.beltatix.zenkai.feature.party.PartyService.debugClear(c.getSource().getServer(), sp);
        c.getSource().sendSuccess(() -> Component.literal("Quitados " + removed + " compañeros falsos."), false);
        return removed;
    }

    /**
     * The caller supplies the flag's setter and label, so one handler serves every boolean on
     * PlayerStatsAttachment. The value is written into the player's stats attachment before
     * anything else runs.
     */
    public static int debugSetSpecialState(CommandContext<CommandSourceStack> ctx, ServerPlayer sp,
                                           String label, java.util.function.BiConsumer<PlayerStatsAttachment, Boolean> setter,
                                           boolean value) {
        PlayerStatsAttachment att = sp.getData(ZenkaiDataAttachments.PLAYER_STATS.get());
        setter.accept(att, value);
        // Quien pasa a ser divino recibe el Ki Divino.
        com.beltatix.zenkai.feature.skilltree.SkillTree.ensureDivineGodKi(sp);
        // Syncs after both the flag change and the Divine Ki grant, so the update carries both.
        PlayerLifeCycle.sync(sp);
        // The true flag broadcasts the change to operators as well.
        ctx.getSource().sendSuccess(() ->
                Component.literal("[Zenkai] " + label + " = " + value + " → " + sp.getGameProfile().getName()), true);
        return 1;
    }

    /**
     * Goes through MajinEffect rather than writing the attachment directly, so the effect's own
     * handling applies.
     */
    public static int debugSetMajinControlled(CommandContext<CommandSourceStack> ctx, ServerPlayer sp, boolean value) {
        MajinEffect.setControlled(sp, value);
        ctx.getSource().sendSuccess(() ->
                Component.literal("[Zenkai] isMajinControlled = " + value + " → " + sp.getGameProfile().getName()), true);
        return 1;
    }

    /**
     * Casts a 64-block ray from the player's eyes along the look direction. The search box is the
     * player's box stretched along that ray and grown by one block, so entities whose boxes touch
     * the ray are considered.
     */
    public static int debugEntity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        Vec3 start = sp.getEyePosition();
        Vec3 end = start.add(sp.getLookAngle().scale(64.0));
        net.minecraft.world.phys.AABB sweep = sp.getBoundingBox()
                .expandTowards(sp.getLookAngle().scale(64.0)).inflate(1.0);
        net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(
                sp.level(), sp, start, end, sweep, x -> x instanceof LivingEntity le && le.isAlive() && x != sp);
        if (hit != null && hit.getEntity() instanceof LivingEntity le) {
            com.beltatix.zenkai.feature.combat.entity.EntityStats st = com.beltatix.zenkai.feature.combat.ZenkaiStats.entityStats(le);
            // A null stats object means the entity is outside the Zenkai stats pipeline, and only
            // its vanilla health is shown. Example: body 50 of 200 prints "50 / 200 (25.00%)".
            // Math.max(1, bodyMax) keeps a zero maximum from dividing by zero.
            String body = st == null ? "SIN STATS ZENKAI (fuera del pipeline)"
                    : st.getBody() + " / " + st.getBodyMax() + " ("
                    + String.format("%.2f", 100.0 * st.getBody() / Math.max(1, st.getBodyMax())) + "%)"
                    + " | PL " + st.getPowerLevel()
                    + " | STR " + Math.round(st.computeMeleeFinal())
                    + " | DEF " + Math.round(st.computeDefenseFinal())
                    + " | PL " + st.getPowerLevel() + " (ap " + st.getApparentPowerLevel() + ")";
            // Health uses the same percentage rule, with Math.max(1f, maxHealth) guarding a zero
            // maximum.
            ctx.getSource().sendSuccess(() -> Component.literal(
                    le.getName().getString()
                            + "\n  vida  : " + String.format("%.2f", le.getHealth())
                            + " / " + String.format("%.2f", le.getMaxHealth())
                            + " (" + String.format("%.2f", 100.0 * le.getHealth() / Math.max(1f, le.getMaxHealth())) + "%)"
                            + "\n  body  : " + body).withStyle(ChatFormatting.AQUA), false);
            return 1;
        }
        // Reached when the ray hits nothing living within 64 blocks.
        ctx.getSource().sendFailure(Component.literal("Sin entidad en el punto de mira (64 bloques)."));
        return 0;
    }

    public static int debugSetConnectorSocket(CommandContext<CommandSourceStack> ctx, net.minecraft.resources.ResourceLocation socket)
            throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // Picks one block past the player's interaction range, and the false argument ignores
        // fluids.
        net.minecraft.world.phys.HitResult hit = sp.pick(sp.blockInteractionRange() + 1.0, 1.0f, false);
        // pick also returns a BlockHitResult when nothing was hit, with type MISS. The type check
        // keeps that case out of the block lookup.
        if (hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                && hit instanceof net.minecraft.world.phys.BlockHitResult blockHit) {
            BlockPos pos = blockHit.getBlockPos();
            // Only a PieceConnectorBlockEntity gets the socket, and the change is broadcast to
            // operators. Any other block fails with result 0.
            if (sp.level().getBlockEntity(pos) instanceof PieceConnectorBlockEntity be) {
                be.setSocket(socket);
                ctx.getSource().sendSuccess(() -> Component.literal(
                        "[Zenkai] Socket de " + pos.toShortString() + " -> " + socket), true);
                return 1;
            }
            ctx.getSource().sendFailure(Component.literal("[Zenkai] Eso no es un piece_connector."));
            return 0;
        }
        ctx.getSource().sendFailure(Component.literal("[Zenkai] Sin piece_connector en el punto de mira."));
        return 0;
    }

    // ── /zenkai debug dummy ───────────────────────────────────

    /** `spawn <modo>` (nuevo muñeco) o `set <modo>` (cambia los existentes cerca). */
    public static LiteralArgumentBuilder<CommandSourceStack> dummyModes(boolean spawn) {
        // Builds either the spawn or the set subtree. Each mode except SPAM_KI becomes a bare
        // literal that runs with the default size and interval.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(spawn ? "spawn" : "set");
        for (ShadowDebugMode m : ShadowDebugMode.values()) {
            // SPAM_KI is skipped here because it needs a technique type argument and gets its own
            // branch below.
            if (m == ShadowDebugMode.SPAM_KI) continue;
            root.then(Commands.literal(m.id())
                    .executes(c -> debugDummy(c, spawn, m, null,
                            DUMMY_DEFAULT_SIZE, DUMMY_DEFAULT_INTERVAL)));
        }
        // The form is spam_ki <type> [size [interval]], where size is 1–10 and interval is 1–400.
        // Each shorter form falls back to the defaults for the arguments it leaves out.
        root.then(Commands.literal("spam_ki")
                .then(Commands.argument("type", StringArgumentType.word())
                        .suggests(ModCommands.KI_TYPE_IDS)
                        .executes(c -> debugDummy(c, spawn, ShadowDebugMode.SPAM_KI,
                                StringArgumentType.getString(c, "type"),
                                DUMMY_DEFAULT_SIZE, DUMMY_DEFAULT_INTERVAL))
                        .then(Commands.argument("size", IntegerArgumentType.integer(1, 10))
                                .executes(c -> debugDummy(c, spawn, ShadowDebugMode.SPAM_KI,
                                        StringArgumentType.getString(c, "type"),
                                        IntegerArgumentType.getInteger(c, "size"),
                                        DUMMY_DEFAULT_INTERVAL))
                                .then(Commands.argument("interval", IntegerArgumentType.integer(1, 400))
                                        .executes(c -> debugDummy(c, spawn, ShadowDebugMode.SPAM_KI,
                                                StringArgumentType.getString(c, "type"),
                                                IntegerArgumentType.getInteger(c, "size"),
                                                IntegerArgumentType.getInteger(c, "interval")))))));
        return root;
    }

    public static int debugDummy(CommandContext<CommandSourceStack> ctx, boolean spawn,
                                 ShadowDebugMode mode, String typeId, int size, int interval)
            throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        // Binds the server level and returns 0 if the player's level is not a ServerLevel.
        if (!(sp.level() instanceof ServerLevel sl)) return 0;

        KiTechniqueType type = null;
        // A technique type is resolved only for SPAM_KI, and every other mode passes null. An
        // unknown name fails before anything is spawned or changed.
        if (mode == ShadowDebugMode.SPAM_KI) {
            type = KiTechniqueType.byName(typeId);
            if (type == null) {
                ctx.getSource().sendFailure(Component.literal("[Zenkai] Tipo de técnica desconocido: " + typeId));
                return 0;
            }
        }

        if (spawn) {
            // create can return null, and the command then returns 0 without a message.
            ShadowCloneEntity shadow = ModEntities.SHADOW_CLONE.get().create(sl);
            if (shadow == null) return 0;
            Vec3 look = sp.getLookAngle();
            // The look vector is flattened to the horizontal plane. Looking straight up gives
            // (0,0,0), with lengthSqr below 1.0E-6, so +Z is used instead of normalizing a zero
            // vector.
            Vec3 flat = new Vec3(look.x, 0, look.z);
            flat = flat.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : flat.normalize();
            // The dummy is placed 10 blocks ahead of the player's feet and one block up.
            Vec3 pos = sp.position().add(flat.scale(DUMMY_SPAWN_DISTANCE)).add(0, 1.0, 0);
            // yaw mirando al jugador: da la cara.
            shadow.moveTo(pos.x, pos.y, pos.z, sp.getYRot() + 180.0f, 0.0f);
            shadow.setOwner(sp);
            shadow.setFlightAllowed(false);
            // The script is set before the clone is added to the level, so it enters the world
            // already scripted.
            shadow.setDebugScript(mode, type, size, interval);
            sl.addFreshEntity(shadow);
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "[Zenkai] Muñeco creado: " + mode.id()
                    + ". \"/zenkai debug dummy set <modo>\" lo cambia, \"/zenkai debug dummy clear\" los borra."), false);
            return 1;
        }

        // set: cambia los muñecos-ensayo cercanos.
        List<ShadowCloneEntity> dummies = sl.getEntitiesOfClass(ShadowCloneEntity.class,
                sp.getBoundingBox().inflate(DUMMY_SEARCH_RADIUS),
                s -> s.getTags().contains("zenkai_debug_dummy"));
        for (ShadowCloneEntity d : dummies) d.setDebugScript(mode, type, size, interval);
        int n = dummies.size();
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[Zenkai] " + n + " muñeco(s) ahora en modo " + mode.id()), false);
        return n;
    }

    /**
     * Dos muñecos quietos, encarados y separados para probar un choque de haces
     * desde el chat. Los dos disparan; se puede meter mano con
     * "/zenkai debug dummy join ally|rival" o con clic derecho sobre uno.
     */
    public static int debugDummyClash(CommandContext<CommandSourceStack> ctx, String typeId)
            throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        if (!(sp.level() instanceof ServerLevel sl)) return 0;
        KiTechniqueType type = KiTechniqueType.byName(typeId);
        // Only travelling, non-defensive types other than DISK are accepted. Anything else,
        // including an unknown name, fails with result 0.
        if (type == null || !type.travels() || type.defensive() || type == KiTechniqueType.DISK) {
            ctx.getSource().sendFailure(Component.literal(
                    "[Zenkai] Tipo no válido para un choque (tiene que viajar y no ser DISK): " + typeId));
            return 0;
        }

        Vec3 look = sp.getLookAngle();
        Vec3 fwd = new Vec3(look.x, 0, look.z);
        fwd = fwd.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : fwd.normalize();
        // side is fwd turned 90° in the horizontal plane. Facing +Z gives fwd (0,0,1) and side
        // (-1,0,0).
        Vec3 side = new Vec3(-fwd.z, 0, fwd.x);
        Vec3 base = sp.position().add(fwd.scale(CLASH_DUMMY_AHEAD)).add(0, 1.0, 0);
        Vec3 pa = base.add(side.scale(CLASH_DUMMY_SIDE));
        // The pair sits 3 blocks ahead and one block up, 4.5 blocks to each side of that point and
        // 9 blocks apart. Facing +Z, they lie across the player's view.
        Vec3 pb = base.subtract(side.scale(CLASH_DUMMY_SIDE));

        ShadowCloneEntity a = ModEntities.SHADOW_CLONE.get().create(sl);
        ShadowCloneEntity b = ModEntities.SHADOW_CLONE.get().create(sl);
        if (a == null || b == null) return 0;
        // Cada uno mirando al otro.
        float yawA = (float) Math.toDegrees(Math.atan2(-(pb.x - pa.x), pb.z - pa.z));
        a.moveTo(pa.x, pa.y, pa.z, yawA, 0.0f);
        b.moveTo(pb.x, pb.y, pb.z, yawA + 180.0f, 0.0f);
        for (ShadowCloneEntity d : new ShadowCloneEntity[]{ a, b }) {
            d.setOwner(sp);
            d.setFlightAllowed(false);
            // IDLE keeps both dummies still, and the beams come from fireDebugBeam below rather
            // than from their scripts.
            d.setDebugScript(ShadowDebugMode.IDLE, null, DUMMY_DEFAULT_SIZE, DUMMY_DEFAULT_INTERVAL);
            sl.addFreshEntity(d);
        }

        // Los dos disparan a la vez.
        double dmg = Math.max(10.0, ServerConfig.clashMinDamage() + 5.0);
        // Each dummy fires at the other with its own colour, blue from a and red from b, so the
        // two beams travel head-on along the same line.
        fireDebugBeam(sl, a, b, type, 0x3FA9FF, dmg);
        fireDebugBeam(sl, b, a, type, 0xFF5533, dmg);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[Zenkai] Choque entre muñecos (" + type.name().toLowerCase(Locale.ROOT)
                + "). Apunta a uno y haz clic derecho para ayudarle; "
                + "\"/zenkai debug dummy join ally|rival\" mete más muñecos."), false);
        return 1;
    }

    /** Dispara un proyectil de ki desde los ojos de {@code from} hacia los de {@code to}. */
    public static void fireDebugBeam(ServerLevel sl, LivingEntity from, LivingEntity to,
                                     KiTechniqueType type, int rgb, double damage) {
        // Direction is the unit vector from the shooter's eyes to the target's eyes. The
        // projectile starts 0.9 blocks along it and moves at the technique's own speed.
        Vec3 eye = from.getEyePosition();
        Vec3 dir = to.getEyePosition().subtract(eye).normalize();
        KiProjectileEntity proj = new KiProjectileEntity(ModEntities.KI_PROJECTILE.get(), sl);
        proj.configure(from, type, rgb, 3, damage, 100, TechniqueEffect.NONE);
        Vec3 spawn = eye.add(dir.scale(0.9));
        proj.setPos(spawn.x, spawn.y, spawn.z);
        // Velocity is that direction scaled by type.speed(), so faster techniques cover the gap
        // between the dummies sooner.
        proj.setDeltaMovement(dir.scale(type.speed()));
        sl.addFreshEntity(proj);
    }

    /** Mete el muñeco libre más cercano en el choque del jugador. */
    public static int debugDummyJoin(CommandContext<CommandSourceStack> ctx, boolean ally)
            throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        if (!(sp.level() instanceof ServerLevel sl)) return 0;
        // Solo muñecos de debug que no estén ya en un choque.
        var dummies = sl.getEntitiesOfClass(ShadowCloneEntity.class,
                sp.getBoundingBox().inflate(DUMMY_SEARCH_RADIUS),
                d -> d.getTags().contains("zenkai_debug_dummy")
                        && !ClashManager.inClash(d.getUUID()));
        if (dummies.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal(
                    "[Zenkai] No hay ningún muñeco libre cerca (crea otro con /zenkai debug dummy)"));
            return 0;
        }
        // Sorting by squared distance puts the nearest free dummy first, and only that one is
        // offered to the clash.
        dummies.sort(java.util.Comparator.comparingDouble(d -> d.distanceToSqr(sp)));
        // debugJoinMob returns null on success, otherwise a reason code. "no_clash" and "full" get
        // their own messages, and any other code is reported as the dummy already being in a
        // clash.
        String why = ClashManager.debugJoinMob(sp, dummies.get(0), ally);
        if (why != null) {
            ctx.getSource().sendFailure(Component.literal("[Zenkai] No se pudo: " + switch (why) {
                case "no_clash" -> "no estás en un choque de haces (o ya se resolvió)";
                case "full" -> "ese equipo está lleno (clash.team_max_size)";
                default -> "ese muñeco ya está en un choque";
            }));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[Zenkai] Muñeco unido al choque (" + (ally ? "tu equipo" : "equipo rival") + ")"), false);
        return 1;
    }

    /** Agarrón de prueba: un muñeco te sujeta y toca la barra de forcejeo. */
    public static int debugDummyGrab(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        if (!(sp.level() instanceof ServerLevel sl)) return 0;
        // The clone is placed 2.6 blocks ahead and 0.2 up, facing the player, with the same
        // straight-up fallback to +Z as the spawn command.
        ShadowCloneEntity shadow = ModEntities.SHADOW_CLONE.get().create(sl);
        if (shadow == null) return 0;
        // Casi encima del jugador.
        Vec3 look = sp.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        flat = flat.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : flat.normalize();
        Vec3 pos = sp.position().add(flat.scale(2.6)).add(0, 0.2, 0);
        shadow.moveTo(pos.x, pos.y, pos.z, sp.getYRot() + 180.0f, 0.0f);
        shadow.setOwner(sp);
        shadow.setFlightAllowed(false);
        shadow.setDebugScript(ShadowDebugMode.IDLE, null,
                DUMMY_DEFAULT_SIZE, DUMMY_DEFAULT_INTERVAL);
        sl.addFreshEntity(shadow);
        // The grab starts only after the clone has been added to the level.
        PhysicalCombatServer.startDebugGrab(shadow, sp);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[Zenkai] Un muñeco te ha agarrado: acierta la barra (ESPACIO), usa Evasiva o Instant Transmission. "
                + "\"/zenkai debug dummy clear\" lo borra."), false);
        return 1;
    }

    /** Stun de prueba sobre el propio jugador y los clones de sombra cercanos. */
    public static int debugStun(CommandContext<CommandSourceStack> ctx, int ticks) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        if (!(sp.level() instanceof ServerLevel sl)) return 0;
        // apply returns the ticks it actually set on the player, and that number is shown in the
        // message.
        int self = com.beltatix.zenkai.feature.combat.StunState.apply(sp, ticks);
        int mobs = 0;
        // Every shadow clone in range is stunned, tagged or not. A clone counts only when apply
        // reports more than zero ticks.
        for (ShadowCloneEntity d : sl.getEntitiesOfClass(ShadowCloneEntity.class,
                sp.getBoundingBox().inflate(DUMMY_SEARCH_RADIUS))) {
            if (com.beltatix.zenkai.feature.combat.StunState.apply(d, ticks) > 0) mobs++;
        }
        int m = mobs;
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Stun: tú " + self + " ticks, " + m + " muñecos"), false);
        // Returns 1 even when no clone was stunned.
        return 1;
    }

    public static int debugClearDummies(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sp = ctx.getSource().getPlayerOrException();
        if (!(sp.level() instanceof ServerLevel sl)) return 0;
        // Only tagged clones within 128 blocks are discarded, and their count is the command
        // result.
        List<ShadowCloneEntity> dummies = sl.getEntitiesOfClass(ShadowCloneEntity.class,
                sp.getBoundingBox().inflate(DUMMY_SEARCH_RADIUS),
                s -> s.getTags().contains("zenkai_debug_dummy"));
        for (ShadowCloneEntity d : dummies) d.discard();
        int n = dummies.size();
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[Zenkai] " + n + " muñeco(s) borrado(s)"), false);
        return n;
    }
}
