package com.beltatix.zenkai.feature.technique;

import com.beltatix.zenkai.api.event.TechniqueFiredEvent;
import com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity;
import com.beltatix.zenkai.content.entity.technique.SwordWaveEntity;
import com.beltatix.zenkai.feature.action.ActionPhase;
import com.beltatix.zenkai.feature.action.ActionState;
import com.beltatix.zenkai.feature.action.ActionStateServer;
import com.beltatix.zenkai.feature.action.ActionType;
import com.beltatix.zenkai.feature.combat.GrabSkillCheck;
import com.beltatix.zenkai.feature.combat.GrabStatePacket;
import com.beltatix.zenkai.feature.combat.GuardHands;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.race.MajinAbsorption;
import com.beltatix.zenkai.feature.skills.UiDodgeChoice;
import com.beltatix.zenkai.feature.technique.sequence.SequenceContext;
import com.beltatix.zenkai.feature.technique.sequence.TechniqueSequence;
import com.beltatix.zenkai.registry.ModEntities;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Servidor de las técnicas físicas: el golpe cargado, el disparo de cada técnica (con su aguante,
 * enfriamiento y {@link TechniqueFiredEvent}), los golpes de la onda de espada y el agarre con su
 * barra de forcejeo.
 */
@EventBusSubscriber(modid = "zenkai")
public final class PhysicalCombatServer {

    private PhysicalCombatServer() {}

    /** Ticks que tarda en cargarse el golpe pesado. */
    public static final int HEAVY_CHARGE_TICKS = 20;

    private static final Map<UUID, Long> CHARGES = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<PhysicalTechnique, Long>> READY_AT = new ConcurrentHashMap<>();

    /**
     * Ticks que el jugador queda ocupado ({@code physBusy}) tras lanzar una técnica: lo que tarda el
     * empujón más largo (DIVE, 1.4 por tick en el aire, x0.91 por tick) en bajar a la velocidad del
     * vuelo (0.505 por tick).
     */
    public static final int BUSY_TICKS = 11;
    private static final Map<UUID, Long> BUSY_UNTIL = new ConcurrentHashMap<>();

    // ── Disparo ──────────────────────────────────────────────────────────────

    public static boolean isReady(ServerPlayer sp, PhysicalTechnique t) {
        Map<PhysicalTechnique, Long> m = READY_AT.get(sp.getUUID());
        Long at = m == null ? null : m.get(t);
        return at == null || sp.level().getGameTime() >= at;
    }

    /** Daño cuerpo a cuerpo del jugador: fuerza y voluntad escaladas por el % de poder. */
    static double meleeDamage(PlayerStatsAttachment att) {
        return Math.max(1.0, att.computeMeleeFinal());
    }

    /**
     * Lanza la técnica: desbloqueada, lista y con aguante; {@link TechniqueFiredEvent} puede
     * cancelarla antes de cobrar nada.
     */
    public static boolean fire(ServerPlayer sp, PhysicalTechnique t) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        if (t == null || !t.enabled() || !att.isRaceChosen() || att.flags().isDowned()
                || !att.techniques().isUnlocked(t) || !isReady(sp, t) || isHeld(sp)) return false;
        if (att.getStamina() < t.staminaCost() || !weaponFits(sp, t.weapon())) return false;
        if (t == PhysicalTechnique.ABSORB && !MajinAbsorption.canThrow(sp)) return false;
        if (NeoForge.EVENT_BUS.post(new TechniqueFiredEvent(sp, t.name().toLowerCase(java.util.Locale.ROOT), true, 1)).isCanceled()) {
            return false;
        }
        READY_AT.computeIfAbsent(sp.getUUID(), k -> new ConcurrentHashMap<>())
                .put(t, sp.level().getGameTime() + t.cooldownTicks());
        att.addStamina(-t.staminaCost());
        PlayerLifeCycle.syncIfServer(sp);
        UiDodgeChoice.notePhysical(sp, t);

        double damage = meleeDamage(att) * t.damageMult();
        Vec3 look = sp.getLookAngle();
        switch (t) {
            case LIGHT_BLADE -> {
                SwordWaveEntity wave = new SwordWaveEntity(ModEntities.SWORD_WAVE.get(), sp.level());
                Vec3 eye = sp.getEyePosition();
                wave.setPos(eye.x + look.x, eye.y - 0.4, eye.z + look.z);
                wave.configure(sp, damage, (int) Math.ceil(t.range() / 0.8), look.scale(0.8), 0x8FE8FF, 25);
                sp.level().addFreshEntity(wave);
            }
            case EVADE -> {
                sp.setDeltaMovement(look.scale(-1.2).add(0, 0.2, 0));
                sp.hurtMarked = true;
            }
            case ABSORB -> MajinAbsorption.throwMass(sp);
            case DIVE, DASH_PUNCH -> {
                sp.setDeltaMovement(look.scale(1.4));
                sp.hurtMarked = true;
                strike(sp, t, damage);
            }
            default -> strike(sp, t, damage);
        }
        ActionStateServer.set(sp, new ActionState(ActionType.PHYSICAL, ActionPhase.ACTIVE, t.ordinal(), -1, true, false));
        BUSY_UNTIL.put(sp.getUUID(), sp.level().getGameTime() + BUSY_TICKS);
        // El corte de espada lo ven todos los que ven al jugador; la variante refleja el corte de un zurdo.
        if (t.weapon() == WeaponRequirement.SWORD) PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp,
                new SwordFxPacket(sp.getId(), t.ordinal(), sp.getMainArm() == HumanoidArm.LEFT ? 1 : 0));
        TechniqueSequence.of(t.name().toLowerCase(java.util.Locale.ROOT))
                .run(new SequenceContext(sp.serverLevel(), sp.getEyePosition().add(look), 0xFFFFFF, sp));
        return true;
    }

    /** Espada y manos vacías, como las cuenta {@link GuardHands}. */
    public static boolean weaponFits(ServerPlayer sp, WeaponRequirement w) {
        return switch (w) {
            case NONE -> true;
            case EMPTY_HANDS -> GuardHands.handsFree(sp);
            case SWORD -> GuardHands.isHoldingSword(sp);
        };
    }

    /** Golpea a los seres vivos delante, dentro del alcance de la técnica. */
    private static void strike(ServerPlayer sp, PhysicalTechnique t, double damage) {
        Vec3 look = sp.getLookAngle();
        double r = t.range();
        for (LivingEntity e : sp.level().getEntitiesOfClass(LivingEntity.class, sp.getBoundingBox().inflate(r),
                x -> x != sp && x.isAlive())) {
            Vec3 to = e.position().subtract(sp.position());
            if (to.lengthSqr() > r * r || (to.lengthSqr() > 1.0E-6 && to.normalize().dot(look) < 0.5)) continue;
            e.hurt(sp.damageSources().playerAttack(sp), (float) damage);
            e.knockback(0.4 * t.damageMult(), -look.x, -look.z);
        }
    }

    /** Un golpe de la onda de espada sobre {@code target}. */
    public static void waveHit(ServerPlayer owner, LivingEntity target, double damage, PhysicalTechnique t) {
        target.hurt(owner.damageSources().playerAttack(owner), (float) damage);
    }

    /** Daño devuelto por una mecánica (parry) al atacante, con el tipo de daño dado. */
    public static void bridgedHit(ServerPlayer from, LivingEntity target, double damage, ResourceKey<DamageType> type) {
        if (damage <= 0 || !target.isAlive()) return;
        target.hurt(from.damageSources().source(type, from), (float) damage);
    }

    // ── Golpe pesado cargado ─────────────────────────────────────────────────

    public static void beginCharge(ServerPlayer sp) {
        CHARGES.putIfAbsent(sp.getUUID(), sp.level().getGameTime());
    }

    public static void cancelCharge(UUID id) {
        CHARGES.remove(id);
    }

    // ── Agarre ───────────────────────────────────────────────────────────────

    private static final int CHECKS_NEEDED = 3;
    private static final int NEEDLE_TICKS = 20;
    private static final float ZONE = 0.2F;
    private static final int HOLD_TICKS = 200;

    private static final class Grab {
        final UUID grabber;
        final long seed;
        final long start;
        long checkStart;
        int check, done, last;
        Grab(UUID grabber, long seed, long now) { this.grabber = grabber; this.seed = seed; this.start = now; this.checkStart = now; }
    }

    /** Víctima → agarre en curso. */
    private static final Map<UUID, Grab> GRABS = new ConcurrentHashMap<>();

    public static boolean isHeld(LivingEntity e) {
        return GRABS.containsKey(e.getUUID());
    }

    /** El muñeco de depuración agarra al jugador, que ve la barra de forcejeo. */
    public static void startDebugGrab(ShadowCloneEntity grabber, ServerPlayer victim) {
        Grab g = new Grab(grabber.getUUID(), victim.getRandom().nextLong(), victim.level().getGameTime());
        GRABS.put(victim.getUUID(), g);
        send(victim, g);
    }

    /** Pulsación en la barra: acierta si la aguja (en el tiempo que dice el cliente, con margen) está en la zona. */
    public static void onEscapePress(ServerPlayer sp, int checkIndex, float elapsedTicks) {
        Grab g = GRABS.get(sp.getUUID());
        if (g == null || checkIndex != g.check) return;
        long serverElapsed = sp.level().getGameTime() - g.checkStart;
        double elapsed = Math.max(serverElapsed - GrabSkillCheck.LATENCY_TICKS, Math.min(serverElapsed, elapsedTicks));
        double needle = GrabSkillCheck.needlePos(elapsed, NEEDLE_TICKS);
        boolean hit = GrabSkillCheck.inZone(needle, GrabSkillCheck.zoneStart(g.seed, g.check, ZONE), ZONE);
        g.last = hit ? 1 : 2;
        if (hit) g.done++;
        g.check++;
        g.checkStart = sp.level().getGameTime();
        if (g.done >= CHECKS_NEEDED) {
            release(sp);
            return;
        }
        send(sp, g);
    }

    private static void send(ServerPlayer sp, Grab g) {
        PacketDistributor.sendToPlayer(sp, new GrabStatePacket(true, g.check, g.seed, ZONE, NEEDLE_TICKS,
                g.done, CHECKS_NEEDED, HOLD_TICKS, g.last));
    }

    private static void release(ServerPlayer sp) {
        if (GRABS.remove(sp.getUUID()) != null) PacketDistributor.sendToPlayer(sp, GrabStatePacket.released());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        long now = sp.level().getGameTime();
        Long busy = BUSY_UNTIL.get(sp.getUUID());
        if (busy != null && now >= busy) {
            BUSY_UNTIL.remove(sp.getUUID());
            ActionState st = ActionStateServer.get(sp);
            if (st.type() == ActionType.PHYSICAL) ActionStateServer.set(sp, ActionState.NONE);
            else if (st.physBusy()) ActionStateServer.set(sp, new ActionState(st.type(), st.phase(), st.payload(),
                    st.chargingSlot(), false, st.inClash()));
        }
        Long start = CHARGES.get(sp.getUUID());
        if (start != null && now - start >= HEAVY_CHARGE_TICKS) {
            CHARGES.remove(sp.getUUID());
            fire(sp, PhysicalTechnique.HEAVY_BLOW);
        }
        Grab g = GRABS.get(sp.getUUID());
        if (g == null) return;
        // El agarre acaba solo si el que agarra ya no está o se agota el tiempo.
        if (!(sp.serverLevel().getEntity(g.grabber) instanceof LivingEntity grabber) || !grabber.isAlive()
                || now - g.start >= HOLD_TICKS) {
            release(sp);
            return;
        }
        sp.setDeltaMovement(0, Math.min(0, sp.getDeltaMovement().y), 0);
    }

    /** C2S: lanza la técnica física de ese ordinal. */
    public record FirePacket(int technique) implements CustomPacketPayload {
        public static final Type<FirePacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "physical_technique_fire"));
        public static final StreamCodec<FriendlyByteBuf, FirePacket> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FirePacket::technique, FirePacket::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(FirePacket pkt, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) fire(sp, PhysicalTechnique.byOrdinal(pkt.technique()));
            });
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        UUID id = e.getEntity().getUUID();
        CHARGES.remove(id);
        READY_AT.remove(id);
        BUSY_UNTIL.remove(id);
        GRABS.remove(id);
    }
}
