package com.beltatix.zenkai.feature.technique;

import com.beltatix.zenkai.api.event.TechniqueFiredEvent;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.action.ActionResolver;
import com.beltatix.zenkai.feature.action.ActionStateServer;
import com.beltatix.zenkai.feature.action.ActionType;
import com.beltatix.zenkai.feature.combat.GuardHands;
import com.beltatix.zenkai.feature.combat.ParryServer;
import com.beltatix.zenkai.feature.combat.StunState;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.sequence.SequenceContext;
import com.beltatix.zenkai.feature.technique.sequence.TechniqueSequence;
import com.beltatix.zenkai.registry.ModDamageTypes;
import com.beltatix.zenkai.registry.ModEntities;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Servidor de las técnicas de ki: coste, daño, carga y enfriamiento por ranura, la guardia, y el
 * disparo (carga con la tecla pulsada, disparo al soltarla).
 */
@EventBusSubscriber(modid = "zenkai")
public final class KiCombatServer {

    private KiCombatServer() {}

    /** UUID → tick de juego en que cada ranura vuelve a estar lista. */
    private static final Map<UUID, long[]> READY_AT = new ConcurrentHashMap<>();
    /** UUID → tick en que empezó la carga en curso. */
    private static final Map<UUID, Long> CHARGE_START = new ConcurrentHashMap<>();

    // ── Fórmulas ─────────────────────────────────────────────────────────────

    /** Coste base en ki: el de la familia por tamaño y por el efecto. */
    public static double computeCost(PlayerStatsAttachment att, KiTechniqueType type, int size, TechniqueEffect effect) {
        return type.baseCost() * (1.0 + 0.6 * (Math.max(1, size) - 1)) * effect.costMult();
    }

    /** Una carga parcial cuesta menos: la mitad sin cargar, entero con la carga completa. */
    public static double chargeCostFactor(double chargeFraction) {
        return 0.5 + 0.5 * Math.max(0, Math.min(1, chargeFraction));
    }

    /** Imbuir el ki con el ego (carga UE) lo encarece hasta un 50 %. */
    public static double ueImbueCostMult(ServerPlayer sp) {
        double ue = PlayerStatsAttachment.get(sp).getUeCharge();
        return 1.0 + 0.5 * Math.max(0, Math.min(1, ue / 100.0));
    }

    /** Daño de una técnica lanzada por un ser con ese poder de ki. */
    public static double computeDamage(double kiPower, KiTechniqueType type, int size) {
        return Math.max(0, kiPower) * type.damageMult() * (1.0 + 0.5 * (Math.max(1, size) - 1));
    }

    /** Daño de un jugador: el mismo, con un mínimo de 1 por tamaño para quien apenas tiene ki. */
    public static double computePlayerDamage(double kiPowerFinal, KiTechniqueType type, int size) {
        return Math.max(Math.max(1, size) * type.damageMult(), computeDamage(kiPowerFinal, type, size));
    }

    public static int cooldownTicksFor(KiTechniqueType type, int size) {
        return type.baseCooldownTicks() + 5 * (Math.max(1, size) - 1);
    }

    public static int chargeTicksFor(KiTechniqueType type, int size) {
        return type.baseChargeTicks() + 4 * (Math.max(1, size) - 1);
    }

    // ── Enfriamiento ─────────────────────────────────────────────────────────

    public static boolean isReady(ServerPlayer sp, int slot) {
        long[] r = READY_AT.get(sp.getUUID());
        return r == null || slot < 0 || slot >= r.length || sp.level().getGameTime() >= r[slot];
    }

    /** Si la ranura está lista, la pone a enfriar {@code cooldownTicks} y devuelve true. */
    public static boolean tryFire(ServerPlayer sp, int slot, int cooldownTicks) {
        if (slot < 0 || slot >= PlayerTechniques.SLOTS || !isReady(sp, slot)) return false;
        READY_AT.computeIfAbsent(sp.getUUID(), k -> new long[PlayerTechniques.SLOTS])[slot] =
                sp.level().getGameTime() + Math.max(0, cooldownTicks);
        return true;
    }

    // ── Guardia ──────────────────────────────────────────────────────────────

    public static boolean isBlocking(ServerPlayer sp) {
        return ActionStateServer.get(sp).type() == ActionType.BLOCK;
    }

    public static void applyBlocking(ServerPlayer sp, boolean on) {
        ActionResolver.setBlocking(sp, on, true);
    }

    /**
     * La tecla de guardia: al pulsarla, quien para bloqueando abre la ventana de parry y la guardia
     * llega al cerrarse ({@link ParryServer#deferBlock}); si no, se pone en guardia. Al soltarla la
     * deja, y también la guardia aplazada.
     */
    public static void guard(ServerPlayer sp, boolean held) {
        if (!held) {
            ParryServer.cancelPendingBlock(sp);
            applyBlocking(sp, false);
        } else if (GuardHands.canGuard(sp) && !ParryServer.deferBlock(sp)) {
            applyBlocking(sp, true);
        }
    }

    // ── Carga y disparo ──────────────────────────────────────────────────────

    /** Empieza a cargar la técnica atada a {@code position}. */
    public static boolean beginCharge(ServerPlayer sp, int position) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        int slot = att.techniques().binding(position);
        KiTechnique tech = att.techniques().slot(slot);
        if (!att.isRaceChosen() || att.flags().isDowned() || tech == null
                || !att.techniques().isUnlocked(tech.type()) || !isReady(sp, slot)) return false;
        if (!ActionResolver.beginKiCharge(sp, slot)) return false;
        CHARGE_START.put(sp.getUUID(), sp.level().getGameTime());
        att.setChargingKi(true);
        PlayerLifeCycle.sync(sp);
        return true;
    }

    /** Suelta la carga y dispara con lo cargado. */
    public static boolean release(ServerPlayer sp) {
        Long start = CHARGE_START.remove(sp.getUUID());
        PlayerStatsAttachment.get(sp).setChargingKi(false);
        PlayerLifeCycle.sync(sp);
        int slot = ActionResolver.endKiCharge(sp);
        if (start == null || slot < 0) return false;
        return fire(sp, slot, (int) (sp.level().getGameTime() - start));
    }

    /**
     * Dispara la técnica de la ranura con {@code chargedTicks} de carga: comprueba desbloqueo,
     * enfriamiento y ki, avisa con {@link TechniqueFiredEvent} (cancelable) y solo entonces cobra
     * y lanza.
     */
    public static boolean fire(ServerPlayer sp, int slot, int chargedTicks) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        KiTechnique tech = att.techniques().slot(slot);
        if (tech == null || !att.isRaceChosen() || att.flags().isDowned()) return false;
        KiTechniqueType type = tech.type();
        if (!type.enabled() || !att.techniques().isUnlocked(type) || !isReady(sp, slot)) return false;
        double charge = Math.min(1.0, chargedTicks / (double) Math.max(1, chargeTicksFor(type, tech.size())));
        int cost = (int) Math.max(1, Math.ceil(computeCost(att, type, tech.size(), tech.effect())
                * chargeCostFactor(charge) * att.powerFraction() * ueImbueCostMult(sp)));
        if (att.getEnergy() < cost) {
            sp.displayClientMessage(Component.translatable("message.zenkai.technique.no_ki"), true);
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new TechniqueFiredEvent(sp, tech.id(), false, tech.size())).isCanceled()) return false;
        if (!tryFire(sp, slot, cooldownTicksFor(type, tech.size()))) return false;
        att.addEnergy(-cost);
        PlayerLifeCycle.syncIfServer(sp);

        double damage = computePlayerDamage(att.computeKiPowerFinal(), type, tech.size()) * (0.5 + 0.5 * charge);
        if (type == KiTechniqueType.SPIRIT_BOMB) damage *= 1.0 + SpiritBombGatherer.bonus(sp);
        if (type.travels()) {
            launch(sp, tech, damage);
        } else if (type.defensive()) {
            push(sp, tech.size(), 0, tech.effect());
        } else {
            push(sp, tech.size(), damage, tech.effect());
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new KiExplosionFxPacket(sp.getX(),
                    sp.getY() + sp.getBbHeight() * 0.5, sp.getZ(), 2.0F + tech.size(), tech.rgb()));
        }
        TechniqueSequence.of(type.id()).run(new SequenceContext(sp.serverLevel(), sp.getEyePosition(), tech.rgb(), sp));
        return true;
    }

    private static void launch(ServerPlayer sp, KiTechnique tech, double damage) {
        Vec3 dir = sp.getLookAngle();
        Vec3 eye = sp.getEyePosition();
        KiProjectileEntity proj = new KiProjectileEntity(ModEntities.KI_PROJECTILE.get(), sp.level());
        proj.configure(sp, tech.type(), EvilSpiritBomb.rgb(sp, tech), tech.size(), damage, 100, tech.effect());
        proj.setRgb2(EvilSpiritBomb.rgb2(sp, tech));
        Vec3 spawn = eye.add(dir.scale(0.9));
        proj.setPos(spawn.x, spawn.y - proj.getBbHeight() * 0.5, spawn.z);
        proj.setDeltaMovement(dir.scale(tech.type().speed()));
        sp.level().addFreshEntity(proj);
    }

    /** Explosión (con daño) o barrera (sin él): empuja a todo lo que está alrededor; el efecto aturdidor lo deja quieto. */
    private static void push(ServerPlayer sp, int size, double damage, TechniqueEffect effect) {
        double r = 2.0 + size;
        for (LivingEntity e : sp.level().getEntitiesOfClass(LivingEntity.class, sp.getBoundingBox().inflate(r),
                x -> x != sp && x.isAlive() && x.distanceToSqr(sp) <= r * r)) {
            if (damage > 0) e.hurt(sp.damageSources().source(ModDamageTypes.KI_BLAST, sp), (float) damage);
            Vec3 away = e.position().subtract(sp.position());
            e.knockback(0.4 + 0.2 * size, -away.x, -away.z);
            if (effect == TechniqueEffect.STUN && e.isAlive()) StunState.apply(e, KiProjectileEntity.STUN_TICKS);
        }
    }

    // ── Red ──────────────────────────────────────────────────────────────────

    /** C2S: empieza ({@code start}) o suelta la carga de la técnica de la posición dada. */
    public record ChargePacket(int position, boolean start) implements CustomPacketPayload {
        public static final Type<ChargePacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "ki_technique_charge"));
        public static final StreamCodec<FriendlyByteBuf, ChargePacket> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ChargePacket::position,
                ByteBufCodecs.BOOL, ChargePacket::start,
                ChargePacket::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(ChargePacket pkt, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                if (!(ctx.player() instanceof ServerPlayer sp)) return;
                if (pkt.start()) beginCharge(sp, pkt.position());
                else release(sp);
            });
        }
    }

    /** C2S: la tecla de guardia pulsada ({@code held}) o soltada. */
    public record GuardPacket(boolean held) implements CustomPacketPayload {
        public static final Type<GuardPacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("zenkai", "guard"));
        public static final StreamCodec<FriendlyByteBuf, GuardPacket> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, GuardPacket::held, GuardPacket::new);

        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(GuardPacket pkt, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                if (ctx.player() instanceof ServerPlayer sp) guard(sp, pkt.held());
            });
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        READY_AT.remove(e.getEntity().getUUID());
        CHARGE_START.remove(e.getEntity().getUUID());
    }
}
