package com.beltatix.zenkai.feature.technique.clash;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.technique.ClashOrbEntity;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.action.ActionResolver;
import com.beltatix.zenkai.feature.advancement.ZenkaiTriggers;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.KiTechnique;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.TechniqueEffect;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ModParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side ki-clash coordinator: pairs two opposing ki projectiles into a
 * clash, lets allies join either side (up to {@link ServerConfig#clashTeamMaxSize()}
 * per team) with one of their own unlocked travelling techniques, runs the
 * timed press minigame (with a ping-based grace window), resolves the team
 * scores and relaunches the winning lead projectile at the losing lead.
 *
 * <h3>Positioning</h3>
 * When a clash begins the two lead projectiles are placed just apart on
 * either side of the contact midpoint along the B→A axis and held there.
 * A {@link ClashOrbEntity} is spawned at the midpoint as the visual core.
 *
 * <h3>Joiners</h3>
 * Each joiner is moved next to their side's lead (fanned out sideways) and
 * turned toward the orb; if that spot is blocked they only turn in place.
 * They then fire a feeder projectile that flies to their side's lobe of the
 * orb and is held there.
 */
@EventBusSubscriber(modid = "zenkai")
public final class ClashManager {
    /** Distance of each lead projectile's centre from the contact midpoint. */
    private static final double TOUCH_GAP = 0.35;

    private ClashManager() {}

    private enum Phase { CONTACT, MINIGAME, RESOLVE }

    private static final class Participant {
        final UUID uuid;
        UUID proj; // the participant's clash projectile: the lead projectile for side leads, the feeder for joiners
        final float seed;
        final double damage; // this participant's contribution to the side's total damage
        final boolean wasNoAi;
        long barStart;
        int mobPress = -1; // precomputed press tick for mobs, -1 for players
        boolean pressed;
        double cursor;
        int stage = 2;
        Participant(LivingEntity e, KiProjectileEntity proj, double damage, long barStart) {
            this.uuid = e.getUUID();
            this.proj = proj != null ? proj.getUUID() : null;
            this.seed = e.getRandom().nextFloat();
            this.damage = damage;
            this.wasNoAi = e instanceof Mob m && m.isNoAi();
            this.barStart = barStart;
        }
    }

    private static final class Side {
        final List<Participant> members = new ArrayList<>(); // index 0 = lead
        Participant lead() { return members.get(0); }
        double totalDamage() { double d = 0; for (Participant p : members) d += p.damage; return d; }
    }

    private static final class Clash {
        final int id;
        final ResourceKey<Level> dim;
        final Side a = new Side();
        final Side b = new Side();
        final Vec3 mid;
        final long created; // tick the clash began
        final ClashRules.Params params;
        Phase phase = Phase.CONTACT;
        long minigameStart;
        long resolveStart;
        ClashRules.Outcome outcome = ClashRules.Outcome.TIE;
        UUID orb; // the ClashOrbEntity at the contact point (null if spawn failed)
        Vec3 axisToA = new Vec3(0, 0, 1); // B→A unit axis
        float lobeA = 1.5F, lobeB = 1.5F; // orb base lobe sizes (joiner growth = ×(1 + 0.25·(members - 1)))

        Clash(int id, ResourceKey<Level> dim, Vec3 mid, long now, ClashRules.Params params) {
            this.id = id; this.dim = dim; this.mid = mid; this.created = now;
            this.minigameStart = now + ServerConfig.clashContactTicks();
            this.params = params;
        }

        /** The side {@code u} stands on, or null. */
        Side sideOf(UUID u) {
            for (Participant p : a.members) if (p.uuid.equals(u)) return a;
            for (Participant p : b.members) if (p.uuid.equals(u)) return b;
            return null;
        }
        Participant find(UUID u) {
            for (Participant p : a.members) if (p.uuid.equals(u)) return p;
            for (Participant p : b.members) if (p.uuid.equals(u)) return p;
            return null;
        }
        Side other(Side s) { return s == a ? b : a; }

        List<Participant> all() {
            List<Participant> l = new ArrayList<>(a.members);
            l.addAll(b.members);
            return l;
        }

        /** Latest tick at which every bar has run out. */
        long deadline() {
            long d = minigameStart + params.duration();
            // Joiners' bars can start after minigameStart, so the deadline stretches until the
            // last bar has run its full duration.
            for (Participant p : all()) d = Math.max(d, p.barStart + params.duration());
            return d;
        }

        boolean allPressed() {
            for (Participant p : all()) if (!p.pressed) return false;
            return true;
        }
    }

    private static final List<Clash> ACTIVE = new ArrayList<>();
    private static final Map<UUID, Clash> BY_OWNER = new HashMap<>();

    private static int nextId = 1;

    /** Clamp for the orb's lobe diameters. */
    private static final double LOBE_MIN = 1.0;
    private static final double LOBE_MAX = 6.0;

    /** Maximum technique size of a feeder projectile. */
    private static final int FEEDER_MAX_SIZE = 2;
    /** Lateral spacing between stacked joiners on a side (blocks). */
    private static final double HELPER_SIDE_OFFSET = 1.6;
    /** Per-joiner growth of their side's orb lobe (diameter ×(1 + per member)). */
    private static final float LOBE_GROW_PER_MEMBER = 0.25F;

    public static boolean inClash(UUID owner) {
        return BY_OWNER.containsKey(owner);
    }

    /** True if {@code orb} belongs to an active clash. */
    public static boolean ownsOrb(ClashOrbEntity orb) {
        for (Clash c : ACTIVE) if (orb.getUUID().equals(c.orb)) return true;
        return false;
    }

    // ── Clash start ──────────────────────────────────────────────────────────

    /** True if {@code a} touched an opposing clashable projectile and a clash began. */
    public static boolean tryStart(KiProjectileEntity a) {
        if (!ServerConfig.clashEnabled() || !a.canClash()) return false;
        if (a.damage() < ServerConfig.clashMinDamage()) return false;
        if (!(a.level() instanceof ServerLevel lvl) || !(a.getOwner() instanceof LivingEntity ownerA)
                || !ownerA.isAlive() || BY_OWNER.containsKey(ownerA.getUUID())) return false;

        Vec3 va = a.getDeltaMovement();
        AABB sweep = a.getBoundingBox().expandTowards(va).inflate(2.0);
        for (KiProjectileEntity b : lvl.getEntitiesOfClass(KiProjectileEntity.class, sweep,
                p -> p != a && p.canClash())) {
            if (!(b.getOwner() instanceof LivingEntity ownerB) || !ownerB.isAlive()
                    || ownerB == ownerA || BY_OWNER.containsKey(ownerB.getUUID())
                    || b.damage() < ServerConfig.clashMinDamage()
                    || sameParty(lvl.getServer(), ownerA, ownerB)) continue;
            // Must be heading toward each other (reject same-direction chasers).
            Vec3 vb = b.getDeltaMovement();
            double la = va.length(), lb = vb.length();
            // Skipped when either projectile is nearly still, so a stationary projectile can be
            // clashed from any direction. Otherwise a cosine above 0.2 (an angle under about 78°)
            // counts as chasing and is rejected.
            if (la > 1.0E-6 && lb > 1.0E-6 && va.dot(vb) > 0.2 * la * lb) continue;
            // Closest approach during this tick must be within reach of their widths,
            // so fast or offset approaches that pass between ticks still count.
            Vec3 r0 = a.position().subtract(b.position());
            Vec3 rv = va.subtract(vb);
            double rvSq = rv.lengthSqr();
            // Closest approach between the two centres within this tick: the gap is r0 + rv·t, and
            // its minimum lies at t = -r0·rv / |rv|², clamped to [0, 1]. For example, r0 = (3,0,0)
            // and rv = (-4,0,0) give t = 0.75 and a gap of 0. When the relative speed is near
            // zero, the current gap is used.
            double t = rvSq < 1.0E-9 ? 0 : Math.max(0, Math.min(1, -r0.dot(rv) / rvSq));
            double dist = r0.add(rv.scale(t)).length();
            // Widths of 0.5 each give a reach of 1.0 × 0.75 + 0.5 = 1.25 blocks.
            double reach = (a.getBbWidth() + b.getBbWidth()) * 0.75 + 0.5;
            if (dist > reach) continue;

            begin(lvl, ownerA, ownerB, a, b);
            return true;
        }
        return false;
    }

    private static boolean sameParty(MinecraftServer server, LivingEntity x, LivingEntity y) {
        // Non-players are never treated as party members.
        if (!(x instanceof ServerPlayer) || !(y instanceof ServerPlayer)) return false;
        PartyManager mgr = PartyManager.get(server);
        PartyManager.Party px = mgr.partyOf(x.getUUID());
        PartyManager.Party py = mgr.partyOf(y.getUUID());
        return px != null && py != null && px.id.equals(py.id);
    }

    private static void begin(ServerLevel lvl, LivingEntity ownerA, LivingEntity ownerB,
                              KiProjectileEntity pa, KiProjectileEntity pb) {
        long now = lvl.getGameTime();
        Vec3 ca = pa.position().add(0, pa.getBbHeight() * 0.5, 0);
        Vec3 cb = pb.position().add(0, pb.getBbHeight() * 0.5, 0);
        // Centres are taken at half height, so tall and short projectiles meet at their middles.
        Vec3 mid = ca.add(cb).scale(0.5);

        int fixed = ServerConfig.clashFixedSpeed();
        // A negative fixed speed picks 0, 1 or 2 at random. Any value above 1 uses the fast
        // period.
        int speed = fixed >= 0 ? fixed : lvl.random.nextInt(3);
        int period = switch (speed) {
            case 0 -> ServerConfig.clashPeriodSlow();
            case 1 -> ServerConfig.clashPeriodMedium();
            default -> ServerConfig.clashPeriodFast();
        };
        ClashRules.Params params = new ClashRules.Params(ServerConfig.clashDurationTicks(), period, speed);

        Clash c = new Clash(nextId++, lvl.dimension(), mid, now, params);
        // Place the leads on either side of the midpoint along the B→A axis,
        // falling back to A's reversed motion or +Z if the centres coincide.
        Vec3 axis = ca.subtract(cb);
        // B→A falls back to A's reversed motion, which points from A back toward B's side. If that
        // is also zero, +Z is used.
        axis = axis.lengthSqr() < 1.0E-6 ? pa.getDeltaMovement().scale(-1) : axis;
        axis = axis.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : axis.normalize();
        Vec3 posA = mid.add(axis.scale(TOUCH_GAP));
        Vec3 posB = mid.subtract(axis.scale(TOUCH_GAP));
        // setPos takes the feet position, so half the height is subtracted to put the centre on
        // the computed point.
        pa.setPos(posA.x, posA.y - pa.getBbHeight() * 0.5, posA.z);
        pb.setPos(posB.x, posB.y - pb.getBbHeight() * 0.5, posB.z);
        // Hold both leads in place until the clash settles.
        pa.setClashHeld(true);
        pb.setClashHeld(true);
        c.axisToA = axis;

        // Leads are added first, so each one is index 0 of its side, as lead() assumes.
        addParticipant(c, c.a, ownerA, pa, pa.damage(), 0);
        addParticipant(c, c.b, ownerB, pb, pb.damage(), 0);
        ACTIVE.add(c);
        // The orb spawns at the midpoint, its lobes sized from each lead's technique.
        spawnOrb(lvl, c, pa, pb, axis);

        lvl.sendParticles(ModParticles.impact(pa.rgb(), 2.5F), mid.x, mid.y, mid.z,
                1, 0, 0, 0, 0);
        lvl.playSound(null, mid.x, mid.y, mid.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 1.0F, 1.6F);

        for (Participant p : c.all()) {
            if (!(lvl.getEntity(p.uuid) instanceof ServerPlayer sp)) continue;
            sendStart(sp, c, p);
            ZenkaiTriggers.MILESTONE.get().trigger(sp, "clash_started");
        }
        rosterChanged(lvl, c, false);
    }

    private static Participant addParticipant(Clash c, Side side, LivingEntity e,
                                              KiProjectileEntity proj, double damage, int visual) {
        // The constructor records wasNoAi before holdOwner forces NoAi on, so release can restore
        // a mob's own setting. Swapping these lines would leave every mob without AI after the
        // clash.
        Participant p = new Participant(e, proj, damage, c.minigameStart);
        side.members.add(p);
        // Freeze the owner for the duration of the clash.
        holdOwner(e, visual);
        if (!(e instanceof ServerPlayer)) {
            // Mobs get a precomputed press tick based on the configured mob skill.
            p.mobPress = ClashRules.mobPressTick(new Random(e.getRandom().nextLong()),
                    p.seed, ServerConfig.clashMobSkill(), c.params);
        }
        // One clash per entity: inClash, tryStart and join all refuse an owner already mapped
        // here.
        BY_OWNER.put(p.uuid, c);
        return p;
    }

    /**
     * Spawns the clash orb.  Lobe sizes are each lead's visual diameter
     * (clamped) — joiners grow them later via {@link #rosterChanged}.
     */
    private static void spawnOrb(ServerLevel lvl, Clash c, KiProjectileEntity pa,
                                 KiProjectileEntity pb, Vec3 axisToA) {
        ClashOrbEntity orb = ModEntities.CLASH_ORB.get().create(lvl);
        // Without an orb, c.orb stays null and the lobes keep their 1.5 defaults, which
        // feederTarget then uses.
        if (orb == null) return;
        // The diameter is clamped to [LOBE_MIN, LOBE_MAX]: a technique of diameter 8 shows a lobe
        // of 6.
        float dA = (float) Math.max(LOBE_MIN, Math.min(LOBE_MAX, pa.techniqueType().visualDiameter(pa.size())));
        float dB = (float) Math.max(LOBE_MIN, Math.min(LOBE_MAX, pb.techniqueType().visualDiameter(pb.size())));
        orb.configure(pa.rgb(), pa.rgb2(), pb.rgb(), pb.rgb2(), axisToA, dA, dB);
        c.lobeA = dA;
        c.lobeB = dB;
        orb.setPos(c.mid.x, c.mid.y, c.mid.z);
        // c.orb is set only if the orb actually entered the world. orbOf returns null otherwise.
        if (lvl.addFreshEntity(orb)) c.orb = orb.getUUID();
    }

    private static ClashOrbEntity orbOf(ServerLevel lvl, Clash c) {
        return c.orb != null && lvl.getEntity(c.orb) instanceof ClashOrbEntity o ? o : null;
    }

    private static void sendStart(ServerPlayer to, Clash c, Participant me) {
        Side mine = c.sideOf(me.uuid);
        Entity rival = to.serverLevel().getEntity(c.other(mine).lead().uuid);
        if (!(rival instanceof LivingEntity r)) return;
        boolean rivalIsPlayer = r instanceof ServerPlayer;
        PacketDistributor.sendToPlayer(to, new ClashStartPacket(c.id, r.getId(),
                r.getDisplayName().getString(), rivalIsPlayer,
                rivalIsPlayer ? r.getUUID() : new UUID(0, 0),
                me.seed, me.barStart, c.params.duration(), c.params.period(), c.params.speed(),
                c.mid.x, c.mid.y, c.mid.z));
    }

    // ── Owner hold (movement locked during the clash) ───────────────────────

    private static void holdOwner(LivingEntity e, int visual) {
        if (e instanceof ServerPlayer sp) {
            ActionResolver.beginClash(sp, visual);
        } else if (e instanceof Mob m) {
            m.setNoAi(true);
            m.getNavigation().stop();
        }
        stop(e);
    }

    private static void releaseOwner(LivingEntity e, boolean wasNoAi) {
        if (e instanceof ServerPlayer sp) {
            ActionResolver.endClash(sp);
        } else if (e instanceof Mob m) {
            m.setNoAi(wasNoAi);
        }
    }

    /**
     * Cancels horizontal and upward motion while keeping any downward motion,
     * and resets fall distance.
     */
    private static void stop(LivingEntity e) {
        e.setDeltaMovement(0, Math.min(0, e.getDeltaMovement().y), 0);
        e.fallDistance = 0;
        // Players need the velocity change pushed to their client.
        if (e instanceof ServerPlayer) e.hurtMarked = true;
    }

    // ── Minigame input ───────────────────────────────────────────────────────

    /** Handles a player's press on the timing bar, with a ping-based grace window. */
    public static void press(ServerPlayer sp, int clashId, long clientTick) {
        Clash c = BY_OWNER.get(sp.getUUID());
        // A press carrying a stale clash id, or sent outside MINIGAME, is ignored.
        if (c == null || c.id != clashId || c.phase != Phase.MINIGAME) return;
        Participant me = c.find(sp.getUUID());
        if (me == null || me.pressed) return;
        long now = sp.level().getGameTime();
        // A press sent before this player's bar opened is dropped and does not use up the press.
        if (now < me.barStart) return; // the bar has not opened yet for this player
        // Latency is in milliseconds and a tick is 50 ms, so 120 ms becomes 2 + 1 = 3 ticks. The
        // +1 means even zero latency gets a one-tick allowance.
        long pingTicks = sp.connection.latency() / 50 + 1;
        long grace = Math.min(ServerConfig.clashPingGraceTicks(), pingTicks);
        // Past press: rewind toward the client's tick, by at most the grace.
        // Future-dated input is judged at receive time.
        long evalTick = Math.max(now - grace, Math.min(now, clientTick));
        // A press is scored at a bar time clamped to [0, duration], so a late or rewound press
        // never falls outside the bar.
        double t = Math.max(0, Math.min(c.params.duration(), evalTick - me.barStart));
        me.pressed = true;
        me.cursor = ClashRules.cursor(t, me.seed, c.params);
        me.stage = ClashRules.stage(t, c.params);
        rosterChanged(sp.serverLevel(), c, false);
    }

    // ── Teammate joins the clash ─────────────────────────────────────────────

    /**
     * Joins {@code sp} to the side of the clashing entity {@code targetEntityId},
     * firing the technique bound to {@code position} as a feeder projectile and
     * giving them their own timing bar.  The technique's ki cost and cooldown
     * are paid.  Rejections are reported to the player.
     */
    public static void join(ServerPlayer sp, int targetEntityId, int position) {
        if (!ServerConfig.clashEnabled() || sp.isSpectator()
                || !sp.isAlive() || downed(sp)) return;
        if (BY_OWNER.containsKey(sp.getUUID())) return; // already in a clash — one at a time
        ServerLevel lvl = sp.serverLevel();
        // The target may be any member of a side, not just its lead.
        if (!(lvl.getEntity(targetEntityId) instanceof LivingEntity target)) return;
        Clash c = BY_OWNER.get(target.getUUID());
        if (c == null || c.phase == Phase.RESOLVE || !c.dim.equals(lvl.dimension())) return;
        Side side = c.sideOf(target.getUUID());
        if (side == null) return;
        if (sp.distanceTo(target) > ServerConfig.clashJoinRange()) {
            joinReject(sp, "far"); return;
        }

        // Cheap gates first (no ki spent), then technique / cost checks.
        if (side.members.size() >= ServerConfig.clashTeamMaxSize()) {
            joinReject(sp, "full"); return;
        }
        // Never join against a member of your own party.
        for (Participant p : c.other(side).members) {
            if (lvl.getEntity(p.uuid) instanceof LivingEntity foe
                    && sameParty(lvl.getServer(), sp, foe)) {
                joinReject(sp, "party");
                return;
            }
        }

        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        int slot = att.techniques().binding(position);
        KiTechnique tech = att.techniques().slot(slot);
        if (tech == null) { joinReject(sp, "no_technique"); return; }
        KiTechniqueType type = tech.type();
        // Only enabled, unlocked, travelling, non-defensive techniques (no disks).
        if (!type.enabled() || !att.techniques().isUnlocked(type) || type.defensive()
                || !type.travels() || type == KiTechniqueType.DISK) {
            joinReject(sp, "no_technique"); return;
        }
        if (!KiCombatServer.isReady(sp, slot)) { joinReject(sp, "cooldown"); return; }

        // Cost is rounded up and is never below 1.
        int cost = (int) Math.max(1, Math.ceil(KiCombatServer.computeCost(att, type, tech.size(), tech.effect())
                * KiCombatServer.chargeCostFactor(1.0) * att.powerFraction()
                * KiCombatServer.ueImbueCostMult(sp)));
        if (att.getEnergy() < cost) { joinReject(sp, "no_ki"); return; }

        // ── Commit ──
        if (!KiCombatServer.tryFire(sp, slot, KiCombatServer.cooldownTicksFor(type, tech.size()))) {
            joinReject(sp, "cooldown"); return;
        }
        att.addEnergy(-cost);
        PlayerLifeCycle.syncIfServer(sp);

        // The joiner's contribution to their side's total damage.
        double damage = KiCombatServer.computePlayerDamage(att.computeKiPowerFinal(), type, tech.size());
        long now = lvl.getGameTime();

        // If configured, joining during the minigame restarts every bar.
        boolean reset = ServerConfig.clashJoinResetsMinigame() && c.phase == Phase.MINIGAME;
        // The joiner starts with no projectile. placeAndFeed fills in p.proj only if the feeder
        // spawns.
        Participant joined = addParticipant(c, side, sp, null, damage, tech.visual());
        placeAndFeed(lvl, c, side, joined, sp, type, tech.rgb(), tech.rgb2(), tech.size(), damage);

        // A join during CONTACT starts the joiner's bar together with everyone's at minigameStart.
        // A later join starts it now.
        long start = Math.max(now, c.minigameStart);
        if (reset) {
            // All bars restart at the same tick; mob press ticks are re-rolled.
            c.minigameStart = start;
            for (Participant p : c.all()) {
                p.barStart = start;
                p.pressed = false;
                p.cursor = 0;
                // Only mobs (mobPress >= 0) are re-rolled. Players keep -1, and a mob no longer
                // found keeps its old press tick.
                if (p.mobPress >= 0 && lvl.getEntity(p.uuid) instanceof LivingEntity e) {
                    p.mobPress = ClashRules.mobPressTick(new Random(e.getRandom().nextLong()),
                            p.seed, ServerConfig.clashMobSkill(), c.params);
                }
            }
            for (Participant p : c.all()) {
                if (lvl.getEntity(p.uuid) instanceof ServerPlayer psp) sendStart(psp, c, p);
            }
        } else {
            joined.barStart = start;
            sendStart(sp, c, joined);
        }
        sp.displayClientMessage(Component.translatable("zenkai.clash.join.ok"), true);
        ZenkaiTriggers.MILESTONE.get().trigger(sp, "clash_started");
        lvl.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 0.7F, 1.6F);
        // The roster update also grows the joiner's side of the orb.
        rosterChanged(lvl, c, false);
    }

    /**
     * Debug helper: adds {@code mob} to either side of the player's current
     * clash through the same {@link #addParticipant}/{@link #placeAndFeed}/
     * {@link #rosterChanged} path a player joiner uses, without ki cost,
     * cooldown, minigame reset or party check.  Returns null on success or a
     * failure reason.
     */
    public static String debugJoinMob(ServerPlayer player, LivingEntity mob, boolean ally) {
        Clash c = BY_OWNER.get(player.getUUID());
        if (c == null || c.phase == Phase.RESOLVE) return "no_clash";
        if (BY_OWNER.containsKey(mob.getUUID())) return "busy";
        Side mine = c.sideOf(player.getUUID());
        Side side = ally ? mine : c.other(mine);
        if (side.members.size() >= ServerConfig.clashTeamMaxSize()) return "full";

        ServerLevel lvl = player.serverLevel();
        // A debug mob contributes the same damage as its side's lead.
        Participant joined = addParticipant(c, side, mob, null, side.lead().damage, 0);
        KiProjectileEntity leadProj = projectile(lvl, side.lead().proj);
        // If the lead's projectile is gone, the mob still joins but fires no feeder.
        if (leadProj != null) {
            placeAndFeed(lvl, c, side, joined, mob, leadProj.techniqueType(), leadProj.rgb(),
                    leadProj.rgb2(), leadProj.size(), side.lead().damage);
        }
        joined.barStart = Math.max(lvl.getGameTime(), c.minigameStart);
        rosterChanged(lvl, c, false);
        return null;
    }

    /**
     * Moves {@code e} next to {@code side}'s lead, facing the clash centre,
     * then fires a feeder projectile of the given technique that flies to the
     * side's orb lobe and is held there.  Used for both player and mob joiners.
     */
    private static void placeAndFeed(ServerLevel lvl, Clash c, Side side, Participant p,
                                     LivingEntity e, KiTechniqueType type, int rgb, int rgb2,
                                     int size, double damage) {
        // If the lead is dead or downed there is no relocation, but the feeder is still fired from
        // where the joiner stands.
        LivingEntity lead = living(lvl, side.lead().uuid);

        // ── Relocate beside the lead ────────────────────────────────────────
        // Offset sideways from the lead, alternating sides so stacked joiners
        // fan out, aiming at the orb centre.  If that spot is collision-blocked,
        // stay in place and just turn to face the orb.
        Vec3 axis = side == c.a ? c.axisToA : c.axisToA.scale(-1);        // mid → this side
        // This is horizontal and perpendicular to the clash axis. When the axis is vertical the
        // cross product vanishes and +X is used.
        Vec3 perp = axis.cross(new Vec3(0, 1, 0));
        perp = perp.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : perp.normalize();
        int idx = side.members.indexOf(p);
        double sign = (idx % 2 == 1) ? 1 : -1;
        if (lead != null) {
            Vec3 spot = lead.position().add(perp.scale(
                    sign * HELPER_SIDE_OFFSET * ((idx + 1) / 2)));
            AABB box = e.getDimensions(e.getPose()).makeBoundingBox(spot);
            if (lvl.noCollision(e, box)) {
                float[] yp = yawPitch(spot.add(0, e.getEyeHeight(), 0), c.mid);
                if (e instanceof ServerPlayer sp) {
                    // Players are moved through their connection so the client follows. Mobs are
                    // moved directly.
                    sp.connection.teleport(spot.x, spot.y, spot.z, yp[0], yp[1]);
                } else {
                    e.moveTo(spot.x, spot.y, spot.z, yp[0], yp[1]);
                    e.setYHeadRot(yp[0]);
                }
            } else {
                float[] yp = yawPitch(e.getEyePosition(), c.mid);
                e.setYRot(yp[0]);
                e.setXRot(yp[1]);
                e.setYHeadRot(yp[0]);
                // A player's turn-in-place is pushed to the client by teleporting to the current
                // spot.
                if (e instanceof ServerPlayer sp) sp.connection.teleport(sp.getX(), sp.getY(), sp.getZ(), yp[0], yp[1]);
            }
        }

        // ── Fire the feeder projectile from the new position ────────────────
        // It flies to the side's lobe point and is held there — see tickFeeders.
        Vec3 eye = e.getEyePosition();
        Vec3 target = feederTarget(c, side);
        Vec3 dir = target.subtract(eye);
        // If the eye is already at the target, the feeder is aimed from this side toward the
        // midpoint.
        dir = dir.lengthSqr() < 1.0E-6 ? axis.scale(-1) : dir.normalize();

        KiProjectileEntity proj = new KiProjectileEntity(ModEntities.KI_PROJECTILE.get(), lvl);
        // Feeders are capped at FEEDER_MAX_SIZE whatever the technique's size.
        proj.configure(e, type, rgb, Math.min(size, FEEDER_MAX_SIZE), damage, 100, TechniqueEffect.NONE);
        proj.setRgb2(rgb2);
        // This flag is what discardFeeder and abort test to tell feeders from leads.
        proj.markClashFeeder();
        Vec3 spawn = eye.add(dir.scale(0.9));
        proj.setPos(spawn.x, spawn.y - proj.getBbHeight() * 0.5, spawn.z);
        // The launch speed is at least 0.6, the same step tickFeeders uses for arrival.
        proj.setDeltaMovement(dir.scale(Math.max(0.6, type.speed())));
        if (lvl.addFreshEntity(proj)) p.proj = proj.getUUID();
    }

    /**
     * The resting point for {@code side}'s feeders: from the midpoint toward
     * that side, at 30% of the side's base lobe size.
     */
    private static Vec3 feederTarget(Clash c, Side side) {
        // This uses the base lobe, not the grown size, so joiners do not move the resting point. A
        // lobe of 2.0 rests feeders 0.6 blocks from the midpoint.
        double r = (side == c.a ? c.lobeA : c.lobeB) * 0.3;
        return c.mid.add((side == c.a ? c.axisToA : c.axisToA.scale(-1)).scale(r));
    }

    /** {@code [yaw, pitch]} (degrees) that makes an entity at {@code from} look at {@code to}. */
    private static float[] yawPitch(Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        double h = Math.sqrt(d.x * d.x + d.z * d.z);
        // Minecraft yaw is 0 when facing +Z, hence the -90°. A direction of (0,0,1) gives
        // atan2(1,0) = 90°, so the yaw is 0. Pitch is negated because looking up is negative
        // pitch.
        float yaw = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, h));
        return new float[]{yaw, pitch};
    }

    /** Snaps each in-flight feeder to its lobe point once it arrives, then holds it there. */
    private static void tickFeeders(ServerLevel lvl, Clash c) {
        for (Side s : new Side[] { c.a, c.b }) {
            for (int i = 1; i < s.members.size(); i++) { // i==0 is the lead — not a feeder
                KiProjectileEntity k = projectile(lvl, s.members.get(i).proj);
                if (k == null || k.isClashHeld()) continue; // already arrived and held
                Vec3 target = feederTarget(c, s);
                Vec3 center = k.position().add(0, k.getBbHeight() * 0.5, 0);
                // At least 0.6, so a slow feeder still snaps once it is close.
                double step = Math.max(0.6, k.getDeltaMovement().length());
                // Arrived (within one step) or already past the target.
                if (center.distanceTo(target) <= step || center.subtract(target).dot(k.getDeltaMovement()) > 0) {
                    k.setPos(target.x, target.y - k.getBbHeight() * 0.5, target.z);
                    k.setClashHeld(true); // same hold as the leads
                }
            }
        }
    }

    /** Discards {@code p}'s projectile if it is a feeder (never a lead). */
    private static void discardFeeder(ServerLevel lvl, Participant p) {
        KiProjectileEntity k = projectile(lvl, p.proj);
        // Leads are never discarded here. Only feeders carry the feeder flag.
        if (k != null && k.isClashFeeder()) k.discard();
    }

    private static void joinReject(ServerPlayer sp, String why) {
        sp.displayClientMessage(Component.translatable("zenkai.clash.join." + why), true);
    }

    /**
     * Pushes the current clash state: the orb gets both sides' entity ids,
     * whether joining is still open, and its grown lobe sizes; every player
     * participant gets a roster packet with both sides.  Cursor values are
     * only sent when {@code reveal} is set; "pressed" is always sent.
     */
    private static void rosterChanged(ServerLevel lvl, Clash c, boolean reveal) {
        ClashOrbEntity orb = orbOf(lvl, c);
        if (orb != null) {
            // Joining is reported closed once the clash reaches RESOLVE.
            orb.setRoster(ids(lvl, c.a), ids(lvl, c.b),
                    c.phase != Phase.RESOLVE, ServerConfig.clashTeamMaxSize(),
                    (float) ServerConfig.clashJoinRange());
            // Each extra member adds 25%: a base lobe of 2.0 with three members is shown at 2.0 ×
            // 1.5 = 3.0.
            orb.setLobeSizes(c.lobeA * (1 + LOBE_GROW_PER_MEMBER * (c.a.members.size() - 1)),
                    c.lobeB * (1 + LOBE_GROW_PER_MEMBER * (c.b.members.size() - 1)));
        }
        // Both sides' multipliers are computed once and shared by every roster packet this call
        // sends.
        float multA = (float) multOf(c, c.a); // same multiplier the resolve uses
        float multB = (float) multOf(c, c.b);
        List<ClashRosterPacket.Member> la = members(lvl, c.a, multA, reveal);
        List<ClashRosterPacket.Member> lb = members(lvl, c.b, multB, reveal);
        for (Participant p : c.all()) {
            if (!(lvl.getEntity(p.uuid) instanceof ServerPlayer sp)) continue;
            // Each player receives their own side first, then the opposing side.
            boolean onA = c.sideOf(p.uuid) == c.a;
            PacketDistributor.sendToPlayer(sp, new ClashRosterPacket(c.id,
                    onA ? la : lb, onA ? lb : la,
                    onA ? multA : multB, onA ? multB : multA));
        }
    }

    private static int[] ids(ServerLevel lvl, Side s) {
        int[] out = new int[s.members.size()];
        for (int i = 0; i < out.length; i++) {
            Entity e = lvl.getEntity(s.members.get(i).uuid);
            // Unloaded members appear as -1 so the array stays aligned with member order.
            out[i] = e != null ? e.getId() : -1;
        }
        return out;
    }

    private static List<ClashRosterPacket.Member> members(ServerLevel lvl, Side s,
                                                          float mult, boolean reveal) {
        List<ClashRosterPacket.Member> out = new ArrayList<>();
        for (Participant p : s.members) {
            Entity e = lvl.getEntity(p.uuid);
            // Unloaded members are left out, so this list can be shorter than ids().
            if (e == null) continue;
            boolean isPlayer = e instanceof ServerPlayer;
            out.add(new ClashRosterPacket.Member(e.getId(), e.getDisplayName().getString(),
                    isPlayer, isPlayer ? e.getUUID() : new UUID(0, 0), p.pressed,
                    // shown value = raw cursor × side multiplier
                    reveal ? (int) Math.max(0, Math.round(p.cursor * mult)) : -1));
        }
        return out;
    }

    private static double multOf(Clash c, Side s) {
        return ClashRules.outnumberedMultiplier(s.members.size(), c.other(s).members.size(),
                ServerConfig.clashOutnumberedBonus());
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Clash> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Clash c = it.next();
            if (!tickOne(server, c)) {
                it.remove();
                // Every participant of a finished clash is unmapped. Dropped helpers were already
                // removed.
                for (Participant p : c.all()) BY_OWNER.remove(p.uuid);
            }
        }
    }

    /** @return false once the clash has finished or been aborted. */
    private static boolean tickOne(MinecraftServer server, Clash c) {
        ServerLevel lvl = server.getLevel(c.dim);
        // The clash's level is no longer loaded. abort gets a null level and searches every loaded
        // level instead.
        if (lvl == null) { abort(server, c, null); return false; }
        LivingEntity a = living(lvl, c.a.lead().uuid);
        LivingEntity b = living(lvl, c.b.lead().uuid);
        KiProjectileEntity ka = projectile(lvl, c.a.lead().proj);
        KiProjectileEntity kb = projectile(lvl, c.b.lead().proj);
        // Losing either lead, or either lead's projectile, ends the whole clash. Only helpers can
        // leave without aborting it.
        if (a == null || b == null || ka == null || kb == null) {
            abort(server, c, lvl);
            return false;
        }
        // Helpers who died or went down leave; the clash continues.
        dropLostHelpers(lvl, c);

        long now = lvl.getGameTime();

        // Keep every participant still, every phase.
        for (Participant p : c.all()) {
            LivingEntity e = living(lvl, p.uuid);
            if (e != null) stop(e);
        }
        tickFeeders(lvl, c);

        // Sparks at the contact point every other tick.
        if ((now - c.created) % 2 == 0) {
            lvl.sendParticles(ModParticles.spark(ka.rgb(), 1.0F), c.mid.x, c.mid.y, c.mid.z,
                    3, 0.35, 0.35, 0.35, 0.15);
        }

        switch (c.phase) {
            // The switch leaves after this case, so minigame processing begins on the following
            // tick.
            case CONTACT -> { if (now >= c.minigameStart) c.phase = Phase.MINIGAME; }
            case MINIGAME -> {
                for (Participant p : c.all()) {
                    long t = now - p.barStart;
                    // Before barStart, t is negative, so a mob whose bar has not opened cannot
                    // press.
                    if (p.mobPress >= 0 && !p.pressed && t >= p.mobPress) {
                        p.pressed = true;
                        p.cursor = ClashRules.cursor(t, p.seed, c.params);
                        p.stage = ClashRules.stage(t, c.params);
                        rosterChanged(lvl, c, false); // presses are public
                    }
                }
                // The clash resolves early once everyone has pressed, otherwise at the latest
                // bar's end.
                if (c.allPressed() || now >= c.deadline()) resolve(lvl, c);
            }
            case RESOLVE -> {
                // RESOLVE lasts clashResolveTicks, then the outcome is applied.
                if (now - c.resolveStart >= ServerConfig.clashResolveTicks()) {
                    finish(lvl, c, ka, kb);
                    return false;
                }
            }
        }
        return true;
    }

    private static LivingEntity living(ServerLevel lvl, UUID u) {
        // Downed players count as absent, so a downed lead aborts the clash and a downed helper is
        // dropped.
        return lvl.getEntity(u) instanceof LivingEntity e && e.isAlive() && !downed(e) ? e : null;
    }

    private static KiProjectileEntity projectile(ServerLevel lvl, UUID u) {
        return u != null && lvl.getEntity(u) instanceof KiProjectileEntity k && !k.isRemoved() ? k : null;
    }

    /**
     * Removes non-lead members who are no longer alive and standing: they
     * leave their side, their feeder is discarded, their hold is released and
     * players get an abort result.  The clash continues with the rest.
     */
    private static void dropLostHelpers(ServerLevel lvl, Clash c) {
        boolean changed = false;
        for (Side s : new Side[] { c.a, c.b }) {
            // This iterates backwards so that removing by index does not skip the next member. It
            // stops at 1, so leads are never dropped here.
            for (int i = s.members.size() - 1; i >= 1; i--) { // never the lead (0)
                Participant p = s.members.get(i);
                if (living(lvl, p.uuid) != null) continue;
                // The member is unmapped and their feeder removed first. The hold is then released
                // only if the entity can still be found.
                s.members.remove(i);
                BY_OWNER.remove(p.uuid);
                discardFeeder(lvl, p);
                changed = true;
                if (lvl.getEntity(p.uuid) instanceof LivingEntity e) {
                    releaseOwner(e, p.wasNoAi);
                    if (e instanceof ServerPlayer sp) {
                        PacketDistributor.sendToPlayer(sp,
                                new ClashResultPacket(c.id, ClashResultPacket.ABORT, 0, 0, 0, 0));
                    }
                }
            }
        }
        if (changed) rosterChanged(lvl, c, false); // one resend for the pruned sides
    }

    private static boolean downed(LivingEntity e) {
        return e instanceof ServerPlayer sp
                && PlayerStatsAttachment.get(sp).flags().isDowned();
    }

    /** Team score from the members' cursors, outnumbered multiplier and damage ratio (see {@link ClashRules#teamScore}). */
    private static double scoreOf(Clash c, Side s) {
        Side o = c.other(s);
        double[] values = new double[s.members.size()];
        for (int i = 0; i < values.length; i++) {
            Participant p = s.members.get(i);
            // The no-press value is written into cursor so the revealed roster shows what was
            // scored. Because pressed stays false, it never counts toward clash_perfect.
            if (!p.pressed) {
                // Members who never pressed get the configured no-press value,
                // stored so the result HUD can show it.
                p.cursor = ClashRules.noPressValue(p.seed, c.params,
                        ServerConfig.clashNoPressMultiplier());
            }
            values[i] = p.cursor;
        }
        double dOther = o.totalDamage();
        // A side with 40 total damage against 20 gets 2.0. If the other side's total is about
        // zero, the ratio is 1.0.
        double rel = dOther > 1.0E-6 ? s.totalDamage() / dOther : 1.0; // damage ratio against the other side
        double mult = ClashRules.outnumberedMultiplier(s.members.size(), o.members.size(),
                ServerConfig.clashOutnumberedBonus());
        return ClashRules.teamScore(values, mult, rel, ServerConfig.clashStatBonusCap());
    }

    private static void resolve(ServerLevel lvl, Clash c) {
        double scoreA = scoreOf(c, c.a);
        double scoreB = scoreOf(c, c.b);
        // Scores within the configured tie margin count as a tie.
        c.outcome = ClashRules.compare(scoreA, scoreB, ServerConfig.clashTieMargin());
        c.phase = Phase.RESOLVE;
        c.resolveStart = lvl.getGameTime();
        // Tell the orb the outcome.
        ClashOrbEntity orb = orbOf(lvl, c);
        // Orb outcome codes: 1 means A won, 2 B won, 3 a tie.
        if (orb != null) orb.resolve((byte) (switch (c.outcome) {
            case A_WINS -> ClashOrbEntity.OUTCOME_A; case B_WINS -> ClashOrbEntity.OUTCOME_B; case TIE -> ClashOrbEntity.OUTCOME_TIE;
        }));

        // Award milestones and send every player the result and both scores.
        int shownA = (int) Math.max(0, Math.round(scoreA));
        int shownB = (int) Math.max(0, Math.round(scoreB));
        for (Participant p : c.all()) {
            boolean onA = c.sideOf(p.uuid) == c.a;
            boolean won = c.outcome == (onA ? ClashRules.Outcome.A_WINS : ClashRules.Outcome.B_WINS);
            if (!(lvl.getEntity(p.uuid) instanceof ServerPlayer sp)) continue;
            // A perfect needs an actual press with a cursor of at least 950.
            awardClash(sp, won, p.pressed && p.cursor >= ClashRules.PERFECT_FROM);
            PacketDistributor.sendToPlayer(sp, new ClashResultPacket(c.id, resultFor(c, onA),
                    onA ? shownA : shownB, onA ? shownB : shownA,
                    p.stage, c.other(c.sideOf(p.uuid)).lead().stage));
        }
        rosterChanged(lvl, c, true); // reveal the cursors
    }

    /** Clash milestones: clash_won for a win, clash_perfect for a press with a cursor of at least 950. */
    private static void awardClash(ServerPlayer sp, boolean won, boolean perfect) {
        if (won) ZenkaiTriggers.MILESTONE.get().trigger(sp, "clash_won");
        if (perfect) ZenkaiTriggers.MILESTONE.get().trigger(sp, "clash_perfect");
    }

    /**
     * 0 means the player's side won, 1 that it lost, 2 a tie.
     */
    private static int resultFor(Clash c, boolean forA) {
        return switch (c.outcome) {
            case TIE -> ClashResultPacket.TIE;
            case A_WINS -> forA ? ClashResultPacket.WIN : ClashResultPacket.LOSE;
            case B_WINS -> forA ? ClashResultPacket.LOSE : ClashResultPacket.WIN;
        };
    }

    private static void finish(ServerLevel lvl, Clash c, KiProjectileEntity ka, KiProjectileEntity kb) {
        // Holds are released before projectiles move, so owners are free when the outcome lands.
        for (Participant p : c.all()) {
            if (lvl.getEntity(p.uuid) instanceof LivingEntity e) releaseOwner(e, p.wasNoAi);
        }
        // Remove the orb and all feeders before the outcome is applied.
        ClashOrbEntity orb = orbOf(lvl, c);
        if (orb != null) orb.discard();
        for (Participant p : c.all()) discardFeeder(lvl, p);

        if (c.outcome == ClashRules.Outcome.TIE) {
            // Tie: both lead projectiles detonate with the configured damage fraction.
            double f = ServerConfig.clashTieDamageFraction();
            ka.clashDetonate(f);
            kb.clashDetonate(f);
            return;
        }
        boolean aWins = c.outcome == ClashRules.Outcome.A_WINS;
        Side win = aWins ? c.a : c.b;
        Side lose = aWins ? c.b : c.a;
        KiProjectileEntity winner = aWins ? ka : kb;
        KiProjectileEntity loserProj = aWins ? kb : ka;

        LivingEntity loser = living(lvl, lose.lead().uuid);
        // A dead or downed loser is still used as the aim point while the entity exists. Only when
        // it is gone entirely is there no relaunch.
        if (loser == null && lvl.getEntity(lose.lead().uuid) instanceof LivingEntity le) loser = le; // still aim at a dead or downed loser
        // The losing projectile is dissipated even when there is no target.
        loserProj.clashDissipate();
        if (loser == null) return; // no target to relaunch at

        Vec3 from = winner.position().add(0, winner.getBbHeight() * 0.5, 0);
        Vec3 to = loser.position().add(0, loser.getBbHeight() * 0.5, 0);
        // Relaunch damage is the winners' total plus a fraction of the losers'. With 30, 20 and a
        // fraction of 0.5, that is 30 + 10 = 40.
        winner.clashRelaunch(to.subtract(from), ServerConfig.clashReturnSpeedMultiplier(),
                win.totalDamage() + lose.totalDamage() * ServerConfig.clashDamageSumFraction(),
                loser, ServerConfig.clashReturnHoming(), ServerConfig.clashReturnHomingRange());
        lvl.playSound(null, from.x, from.y, from.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.9F, 1.8F);
    }

    private static void abort(MinecraftServer server, Clash c, ServerLevel lvl) {
        for (ServerLevel l : server.getAllLevels()) {
            for (Participant p : c.all()) {
                Entity e = l.getEntity(p.uuid);
                if (e instanceof LivingEntity le) releaseOwner(le, p.wasNoAi);
                // Participants and projectiles are searched in every level.
                if (p.proj != null && l.getEntity(p.proj) instanceof KiProjectileEntity k) {
                    if (k.isClashFeeder()) k.discard();
                    else k.setClashHeld(false); // a lead projectile is released
                }
                if (e instanceof ServerPlayer sp) {
                    PacketDistributor.sendToPlayer(sp, new ClashResultPacket(c.id, ClashResultPacket.ABORT, 0, 0, 0, 0));
                }
            }
            if (c.orb != null && l.getEntity(c.orb) instanceof ClashOrbEntity orb) orb.discard();
        }
    }
}
