/*
 * Exercises ki and physical techniques, spirit bomb gathering, beam clashes, the ki sword and
 * master purchases through the packet handlers the client would send, on race-chosen test players.
 * Helpers build a fighter facing +Z with full bars and place a still shadow-clone target in front
 * of it. Player ticks are driven through scheduled callbacks because test players have no
 * connection that ticks them. Tests that span ticks check results with runAfterDelay. Most checks
 * pair the cost, the event and the cooldown, so a partly applied technique fails.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.MasterPurchaseEvent;
import com.beltatix.zenkai.api.event.TechniqueFiredEvent;
import com.beltatix.zenkai.api.master.MasterServiceRegistry;
import com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.kiweapon.KiWeaponState;
import com.beltatix.zenkai.feature.master.MasterPurchasePacket;
import com.beltatix.zenkai.feature.master.MasterService;
import com.beltatix.zenkai.feature.party.PartyManager;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillTogglePacket;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.PhysicalCombatServer;
import com.beltatix.zenkai.feature.technique.PhysicalTechnique;
import com.beltatix.zenkai.feature.technique.SpiritBombGatherer;
import com.beltatix.zenkai.feature.technique.TechniqueEffect;
import com.beltatix.zenkai.feature.technique.clash.ClashJoinPacket;
import com.beltatix.zenkai.feature.technique.clash.ClashManager;
import com.beltatix.zenkai.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Técnicas de ki y físicas, bomba espiritual, choque de ki, arma de ki y compra a un maestro, por
 * los paquetes que manda el cliente.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class TechniqueGameTests {

    private TechniqueGameTests() {}

    /** Un jugador con raza, mirando a +Z, con el ki y el aguante llenos. */
    private static ServerPlayer fighter(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // Yaw 0 faces +Z, the side where dummy places targets and where forward motion shows as
        // positive z.
        sp.moveTo(sp.getX(), sp.getY(), sp.getZ(), 0.0F, 0.0F);
        // Fills ki and stamina, so costs can be measured as drops from a known full value.
        PlayerStatsAttachment.get(sp).refillOnRespawn();
        return sp;
    }

    /** Una sombra quieta a {@code dist} bloques delante del jugador. */
    private static ShadowCloneEntity dummy(GameTestHelper helper, ServerPlayer sp, double dist) {
        ShadowCloneEntity d = ModEntities.SHADOW_CLONE.get().create(helper.getLevel());
        // With no AI the target stays put, so a hit depends only on the technique reaching it.
        d.setNoAi(true);
        // Yaw 180 turns the dummy to face the player along -Z.
        d.moveTo(sp.getX(), sp.getY(), sp.getZ() + dist, 180.0F, 0.0F);
        helper.getLevel().addFreshEntity(d);
        return d;
    }

    /** Los jugadores de prueba no tienen conexión que los haga latir: su tick de jugador va aquí. */
    private static void driveTicks(GameTestHelper helper, int ticks, ServerPlayer... players) {
        // Schedules one callback for each tick from 1 to ticks; each callback ticks every given
        // player once, in array order.
        for (int i = 1; i <= ticks; i++) {
            helper.runAfterDelay(i, () -> { for (ServerPlayer p : players) p.doTick(); });
        }
    }

    private static List<KiProjectileEntity> shotsOf(GameTestHelper helper, ServerPlayer sp) {
        // Searches 64 blocks around the player and filters by owner identity, so shots from other
        // players are ignored.
        return helper.getLevel().getEntitiesOfClass(KiProjectileEntity.class, sp.getBoundingBox().inflate(64),
                k -> k.getOwner() == sp);
    }

    /** Cargar y soltar una ráfaga: avisa con el evento, gasta ki, lanza el proyectil y daña al muñeco. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void kiBlastFiresAndHits(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.techniques().unlock(KiTechniqueType.BLAST);
        ShadowCloneEntity target = dummy(helper, sp, 6);
        float hp = target.getHealth();
        int ki = att.getEnergy();
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        List<TechniqueFiredEvent> seen = new ArrayList<>();
        // Registered across ticks, so only this player's events count.
        Consumer<TechniqueFiredEvent> listener = e -> { if (e.player() == sp) seen.add(e); };
        NeoForge.EVENT_BUS.addListener(TechniqueFiredEvent.class, listener);
        // Charging starts on slot 0; the scheduled callback releases it eight ticks later.
        KiCombatServer.ChargePacket.handle(new KiCombatServer.ChargePacket(0, true), ctx);
        helper.runAfterDelay(8, () -> {
            KiCombatServer.ChargePacket.handle(new KiCombatServer.ChargePacket(0, false), ctx);
            // Unregistered right after the release, so only that release can add to the count.
            NeoForge.EVENT_BUS.unregister(listener);
            helper.assertTrue(seen.size() == 1 && seen.get(0).techniqueId().equals("blast") && !seen.get(0).physical(),
                    "Un evento de técnica de ki 'blast': " + seen.size());
            helper.assertTrue(att.getEnergy() < ki, "Gasta ki: " + ki + " -> " + att.getEnergy());
            helper.assertTrue(shotsOf(helper, sp).size() == 1, "Sale un proyectil del jugador");
            // isReady being false means slot 0 is cooling down after a real shot.
            helper.assertFalse(KiCombatServer.isReady(sp, 0), "La ranura queda enfriando");
        });
        // By tick 20 the shot has had twelve ticks after the release to cover the six blocks to
        // the target.
        helper.runAfterDelay(20, () -> {
            helper.assertTrue(target.getHealth() < hp, "El muñeco recibe el golpe: " + hp + " -> " + target.getHealth());
            // An empty owner query shows the projectile was removed on impact and did not pass
            // through.
            helper.assertTrue(shotsOf(helper, sp).isEmpty(), "El proyectil se consume al impactar");
            helper.succeed();
        });
    }

    /** Un oyente que cancela TechniqueFiredEvent impide el disparo: ni ki gastado ni proyectil. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void cancelledTechniqueCostsNothing(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.techniques().unlock(KiTechniqueType.BLAST);
        int ki = att.getEnergy();
        // Cancels every TechniqueFiredEvent while registered.
        Consumer<TechniqueFiredEvent> cancel = e -> e.setCanceled(true);
        NeoForge.EVENT_BUS.addListener(TechniqueFiredEvent.class, cancel);
        try {
            // Calls fire directly, without the charge packet; it must return false when the event
            // is cancelled.
            helper.assertFalse(KiCombatServer.fire(sp, 0, 20), "Cancelado no dispara");
        } finally {
            NeoForge.EVENT_BUS.unregister(cancel);
        }
        // The three checks together show that a cancelled technique applies no cost, spawn or
        // cooldown.
        helper.assertTrue(att.getEnergy() == ki && shotsOf(helper, sp).isEmpty() && KiCombatServer.isReady(sp, 0),
                "Ni ki, ni proyectil, ni enfriamiento");
        helper.succeed();
    }

    /** Una técnica física por su paquete: evento físico, aguante gastado y golpe al de delante. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void physicalTechniqueFires(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // Two blocks ahead, within the range the kiai is expected to hit.
        ShadowCloneEntity target = dummy(helper, sp, 2);
        float hp = target.getHealth();
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        // The packet carries the technique as its enum ordinal.
        PhysicalCombatServer.FirePacket pkt = new PhysicalCombatServer.FirePacket(PhysicalTechnique.KIAI.ordinal());
        PhysicalCombatServer.FirePacket.handle(pkt, ctx);
        // Before the unlock, the same packet must leave the target untouched.
        helper.assertTrue(target.getHealth() == hp, "Sin aprender no sale");
        att.techniques().unlock(PhysicalTechnique.KIAI);
        int stamina = att.getStamina();
        List<TechniqueFiredEvent> seen = new ArrayList<>();
        Consumer<TechniqueFiredEvent> listener = seen::add;
        NeoForge.EVENT_BUS.addListener(TechniqueFiredEvent.class, listener);
        try {
            PhysicalCombatServer.FirePacket.handle(pkt, ctx);
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        helper.assertTrue(seen.size() == 1 && seen.get(0).physical() && seen.get(0).techniqueId().equals("kiai"),
                "Un evento físico 'kiai': " + seen.size());
        // Stamina must fall by exactly the technique's declared cost.
        helper.assertTrue(att.getStamina() == stamina - PhysicalTechnique.KIAI.staminaCost(),
                "Gasta aguante: " + stamina + " -> " + att.getStamina());
        helper.assertTrue(target.getHealth() < hp, "Golpea al muñeco: " + hp + " -> " + target.getHealth());
        helper.assertFalse(PhysicalCombatServer.isReady(sp, PhysicalTechnique.KIAI), "Queda enfriando");
        helper.succeed();
    }

    /** ABSORB por su paquete: gasta ki, lanza la masa hacia delante y esta absorbe al zombi débil. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void absorbThrowsMass(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.setRace(com.beltatix.zenkai.feature.Race.MAJIN);
        // Refilled again after the race change, so ki starts full for MAJIN.
        att.refillOnRespawn();
        att.techniques().unlock(PhysicalTechnique.ABSORB);
        net.minecraft.world.entity.monster.Zombie z = net.minecraft.world.entity.EntityType.ZOMBIE.create(helper.getLevel());
        z.setNoAi(true);
        z.moveTo(sp.getX(), sp.getY(), sp.getZ() + 3, 180.0F, 0.0F);
        // Two health points keep the zombie weak enough for the mass to absorb it.
        z.setHealth(2.0F);
        helper.getLevel().addFreshEntity(z);
        int ki = att.getEnergy();
        PhysicalCombatServer.FirePacket.handle(new PhysicalCombatServer.FirePacket(PhysicalTechnique.ABSORB.ordinal()),
                ZenkaiGameTestHelpers.fakeCtx(sp));
        List<com.beltatix.zenkai.content.entity.technique.AbsorbMassEntity> mass = helper.getLevel().getEntitiesOfClass(
                com.beltatix.zenkai.content.entity.technique.AbsorbMassEntity.class, sp.getBoundingBox().inflate(8), m -> true);
        // A positive z velocity means the mass is moving forward, toward the zombie three blocks
        // away.
        helper.assertTrue(mass.size() == 1 && mass.get(0).getDeltaMovement().z > 0, "Sale una masa hacia delante: " + mass.size());
        helper.assertTrue(att.getEnergy() < ki, "Gasta ki: " + ki + " -> " + att.getEnergy());
        helper.assertFalse(PhysicalCombatServer.isReady(sp, PhysicalTechnique.ABSORB), "Queda enfriando");
        helper.runAfterDelay(10, () -> {
            // After ten ticks the zombie is dead, one absorb stack is recorded and the mass itself
            // is gone.
            helper.assertTrue(!z.isAlive() && att.flags().getAbsorbMass() == 1 && !mass.get(0).isAlive(),
                    "La masa absorbe al zombi: vivo=" + z.isAlive() + " pilas=" + att.flags().getAbsorbMass());
            helper.succeed();
        });
    }

    /** La bomba espiritual junta energía de un aliado que carga ki y sale como bomba. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 200)
    public static void spiritBombGathersFromParty(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        // Second fighter acts as the ally; its charging-ki flag marks it as a source for the bomb.
        ServerPlayer ally = fighter(helper);
        PlayerStatsAttachment.get(sp).techniques().unlock(KiTechniqueType.SPIRIT_BOMB);
        PlayerStatsAttachment.get(ally).setChargingKi(true);
        PartyManager pm = PartyManager.get(helper.getLevel().getServer());
        // Party created for the caster, with the ally added so it counts as a member.
        PartyManager.Party party = pm.createFor(sp.getUUID());
        pm.addMember(party, ally.getUUID());
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        KiCombatServer.ChargePacket.handle(new KiCombatServer.ChargePacket(0, true), ctx);
        // Only the caster is ticked, for 48 ticks, which covers the check at tick 45.
        driveTicks(helper, 48, sp);
        helper.runAfterDelay(45, () -> {
            double bonus = SpiritBombGatherer.bonus(sp);
            // Disbanded before any assert in this callback, so the party is removed even when the
            // bonus check throws.
            pm.disband(party);
            helper.assertTrue(bonus > 0, "El aliado aporta a la bomba: " + bonus);
            // Releasing slot 0 must produce exactly one owned projectile of the spirit-bomb type.
            KiCombatServer.ChargePacket.handle(new KiCombatServer.ChargePacket(0, false), ctx);
            List<KiProjectileEntity> shots = shotsOf(helper, sp);
            helper.assertTrue(shots.size() == 1 && shots.get(0).techniqueType() == KiTechniqueType.SPIRIT_BOMB,
                    "Sale la bomba espiritual");
            helper.runAfterDelay(2, () -> {
                // Two ticks after the release, the gatherer's bonus must be back at zero.
                helper.assertTrue(SpiritBombGatherer.bonus(sp) == 0, "Al soltar, el bono se olvida");
                helper.succeed();
            });
        });
    }

    /** Dos ráfagas enfrentadas se traban; un aliado se une por su paquete; el choque se resuelve. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 400)
    public static void beamClashRunsToItsResult(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        // Rival 14 blocks ahead; the two shots start at z+2 and z+12, ten blocks apart, moving
        // toward each other.
        ShadowCloneEntity rival = dummy(helper, sp, 14);
        ServerPlayer ally = fighter(helper);
        // Ally placed two blocks to the side with the blast unlocked, so it can join on slot 0.
        ally.setPos(sp.getX() + 2, sp.getY(), sp.getZ());
        PlayerStatsAttachment.get(ally).techniques().unlock(KiTechniqueType.BLAST);
        KiProjectileEntity mine = shot(helper, sp, new Vec3(sp.getX(), sp.getY() + 1, sp.getZ() + 2), 1.0);
        KiProjectileEntity theirs = shot(helper, rival, new Vec3(sp.getX(), sp.getY() + 1, sp.getZ() + 12), -1.0);
        helper.runAfterDelay(10, () -> {
            helper.assertTrue(ClashManager.inClash(sp.getUUID()) && ClashManager.inClash(rival.getUUID()),
                    "Las ráfagas se trabaron en un choque");
            helper.assertTrue(mine.isClashHeld() && theirs.isClashHeld(), "Los proyectiles quedan sujetos");
            // Join packet sent from the ally's context, naming the caster's entity id and slot 0.
            ClashJoinPacket.handle(new ClashJoinPacket(sp.getId(), 0), ZenkaiGameTestHelpers.fakeCtx(ally));
            helper.assertTrue(ClashManager.inClash(ally.getUUID()), "El aliado se une al choque");
        });
        // 300 ticks after the start, inside the 400-tick timeout, the clash must be over for both
        // the caster and the ally.
        helper.runAfterDelay(300, () -> {
            helper.assertFalse(ClashManager.inClash(sp.getUUID()) || ClashManager.inClash(ally.getUUID()),
                    "El choque terminó");
            helper.assertFalse(mine.isClashHeld() || theirs.isClashHeld(), "Nadie queda sujeto");
            // The removal of either projectile counts as a result.
            helper.assertTrue(mine.isRemoved() || theirs.isRemoved(), "Al menos una ráfaga se deshizo");
            helper.succeed();
        });
    }

    /**
     * Spawns a beam-type projectile for any living owner, without the firing path; dz is its z
     * velocity per tick, and its sign sets the direction.
     */
    private static KiProjectileEntity shot(GameTestHelper helper, net.minecraft.world.entity.LivingEntity owner,
                                           Vec3 at, double dz) {
        KiProjectileEntity k = new KiProjectileEntity(ModEntities.KI_PROJECTILE.get(), helper.getLevel());
        k.configure(owner, KiTechniqueType.BEAM, 0x66CCFF, 2, 20.0, 200, TechniqueEffect.NONE);
        k.setPos(at.x, at.y, at.z);
        k.setDeltaMovement(0, 0, dz);
        helper.getLevel().addFreshEntity(k);
        return k;
    }

    /** El arma de ki: aprendida, encendida y en combate, sale y da su daño al ataque. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void kiSwordComesOutInCombat(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        // 1000 TP is enough for the ki_sword purchase.
        PlayerStatsAttachment.get(sp).addTP(1000);
        double base = sp.getAttributeValue(Attributes.ATTACK_DAMAGE);
        MasterPurchasePacket.handle(new MasterPurchasePacket("kami", "skill:ki_sword"), ctx);
        SkillTogglePacket.handle(new SkillTogglePacket("ki_sword"), ctx);
        // Bought and switched on, but outside combat mode the weapon variant stays null.
        helper.assertTrue(KiWeaponState.variantOf(sp) == null, "Fuera de combate no sale");
        // Combat mode set directly on the server; the driven ticks let the weapon state update.
        CombatModeServerState.update(sp, true);
        driveTicks(helper, 4, sp);
        helper.runAfterDelay(2, () -> {
            helper.assertTrue("ki_sword".equals(KiWeaponState.variantOf(sp)), "En combate sale la espada");
            helper.assertTrue(sp.getAttributeValue(Attributes.ATTACK_DAMAGE) > base,
                    "Suma daño de ataque: " + base + " -> " + sp.getAttributeValue(Attributes.ATTACK_DAMAGE));
            // Leaving combat must bring attack damage back to exactly the base value.
            CombatModeServerState.update(sp, false);
            helper.runAfterDelay(2, () -> {
                helper.assertTrue(sp.getAttributeValue(Attributes.ATTACK_DAMAGE) == base, "Al guardarla se quita el daño");
                helper.succeed();
            });
        });
    }

    /** Comprar a un maestro: pasa por MasterPurchaseEvent; cancelado no se reclama. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void masterPurchaseGoesThroughEvent(GameTestHelper helper) {
        ServerPlayer sp = fighter(helper);
        // Master id includes the game time, so each run registers its own id in the registry.
        String master = "gametest_shop_" + helper.getLevel().getGameTime();
        // One-element array, so the anonymous service can count its claims.
        int[] claimed = {0};
        MasterServiceRegistry.register(master, new MasterService() {
            @Override public String id() { return "t:lesson"; }
            @Override public Component label(ServerPlayer p) { return Component.literal("lesson"); }
            // Each claim adds to the counter and reports success.
            @Override public boolean claim(ServerPlayer p) { claimed[0]++; return true; }
        });
        IPayloadContext ctx = ZenkaiGameTestHelpers.fakeCtx(sp);
        List<String> items = new ArrayList<>();
        Consumer<MasterPurchaseEvent> listener = e -> items.add(e.masterId() + "/" + e.itemId());
        NeoForge.EVENT_BUS.addListener(MasterPurchaseEvent.class, listener);
        try {
            MasterPurchasePacket.handle(new MasterPurchasePacket(master, "t:lesson"), ctx);
            // An item id the master does not offer; it must neither claim nor fire an event.
            MasterPurchasePacket.handle(new MasterPurchasePacket(master, "t:none"), ctx);
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        // Exactly one claim and one event, both for the item that exists.
        helper.assertTrue(claimed[0] == 1 && items.equals(List.of(master + "/t:lesson")),
                "Se compra la opción que existe, con su evento: " + items);
        // Vetoing the event must stop the claim, so the counter stays at 1.
        Consumer<MasterPurchaseEvent> cancel = e -> e.setCanceled(true);
        NeoForge.EVENT_BUS.addListener(MasterPurchaseEvent.class, cancel);
        try {
            MasterPurchasePacket.handle(new MasterPurchasePacket(master, "t:lesson"), ctx);
        } finally {
            NeoForge.EVENT_BUS.unregister(cancel);
        }
        helper.assertTrue(claimed[0] == 1, "Cancelada, no se reclama");
        helper.succeed();
    }
}
