/*
 * Regression game tests that replay faults seen in play. Each test builds its own situation on a
 * race-chosen or mock player and checks the result through the stats attachment, its flags, or
 * client state. Server paths are driven directly through posted events, hurt, kill, doTick,
 * command dispatch and packet handlers with fakeCtx. The two tests that change shared state, a
 * server config value and the client player's stats, restore it in finally.
 */
package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.clientTick;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.fakeCtx;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.client.fly.FlightCruise;
import com.beltatix.zenkai.client.input.KeyBindings;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.combat.ParryPacket;
import com.beltatix.zenkai.feature.combat.ZenkaiStats;
import com.beltatix.zenkai.feature.combat.entity.EntityStats;
import com.beltatix.zenkai.feature.player.EarthVisit;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStateFlags;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.player.death.PlayerBodyRegistry;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Fallos vistos jugando: renacer, contragolpe del parry, renderers, ids de marcas, muerte en una visita,
 * parry de los mobs, inmortalidad y crucero de vuelo.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PlayFaultsGameTests {
    private PlayFaultsGameTests() {}

    /**
     * Returns a race-chosen player with refilled bars and combat mode on, the setup every side of
     * the parry test needs.
     */
    private static ServerPlayer fighter(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment.get(sp).refillOnRespawn();
        CombatModeServerState.update(sp, true);
        return sp;
    }

    /**
     * Builds a player melee damage source attributed to from, so the hurt code knows who struck.
     */
    private static DamageSource punch(ServerPlayer from) {
        return from.damageSources().source(DamageTypes.PLAYER_ATTACK, from);
    }

    /** Quien renace derribado y sin cuerpo vuelve con las barras llenas y en pie. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void respawnRefillsAndStandsUp(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // Body is set to 0 and the player is downed for another 100 ticks, the state a defeat
        // leaves behind; the respawn event must clear both.
        att.setBody(0);
        att.flags().setDowned(true);
        att.flags().setDownedUntil(helper.getLevel().getGameTime() + 100);
        // The event is posted straight on the bus with false for the end-conquered flag, as an
        // ordinary respawn after death.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(sp, false));
        helper.assertTrue(att.getBodyMax() > 0 && att.getBody() == att.getBodyMax(), "Renace con cuerpo " + att.getBody());
        helper.assertTrue(!att.flags().isDowned(), "Renace aún derribado");
        helper.succeed();
    }

    /** El golpe reflejado del parry no gasta el contragolpe: el siguiente puñetazo pega más que uno igual sin parry. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void parryCounterPaysTheNextPunch(GameTestHelper helper) {
        ServerPlayer defender = fighter(helper);
        ServerPlayer attacker = fighter(helper);
        ServerPlayer other = fighter(helper);
        // The parry is started through its packet handler, so the next hit on the defender must be
        // turned aside and hurt must return false.
        ParryPacket.handle(new ParryPacket(), fakeCtx(defender));
        helper.assertTrue(!defender.hurt(punch(attacker), 4.0F), "El golpe se desvía");
        // Fuera del modo combate ningún golpe suma combo: solo cuenta el contragolpe.
        CombatModeServerState.update(defender, false);
        CombatModeServerState.update(other, false);
        PlayerStatsAttachment target = PlayerStatsAttachment.get(attacker);
        // Damage is measured as body lost from the attacker's attachment, with the same 4.0 amount
        // for both hits.
        int before = target.getBody();
        // This punch comes from the defender holding the counter. other never parried, so its hit
        // below is the baseline.
        attacker.hurt(punch(defender), 4.0F);
        int countered = before - target.getBody();
        before = target.getBody();
        attacker.hurt(punch(other), 4.0F);
        int plain = before - target.getBody();
        helper.assertTrue(countered > plain, "Contragolpe " + countered + ", golpe sin parry " + plain);
        helper.succeed();
    }

    /** Cada tipo de entidad del mod tiene renderer en el cliente. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void everyModEntityKindHasARenderer(GameTestHelper helper) {
        // Every registered mod entity type is instantiated in the test level and the client
        // dispatcher is asked for its renderer, so this test needs a running client.
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> kind : ModEntities.ENTITIES.getEntries()) {
            Entity e = kind.get().create(helper.getLevel());
            helper.assertTrue(dispatcher.getRenderer(e) != null, "Sin renderer: " + kind.getId());
        }
        helper.succeed();
    }

    /** /zenkaiface acepta un id con namespace. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void faceMarkTakesANamespacedId(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        // The command runs with the mock player's own source. The markings list must then hold
        // exactly that one id, with the mymod namespace kept.
        sp.server.getCommands().performPrefixedCommand(sp.createCommandSourceStack(), "zenkaiface mark add mymod:tattoo");
        helper.assertTrue(PlayerVisualAttachment.get(sp).getMarkings().equals(List.of(ResourceLocation.fromNamespaceAndPath("mymod", "tattoo"))),
                "Marcas: " + PlayerVisualAttachment.get(sp).getMarkings());
        helper.succeed();
    }

    /** Morir durante una visita la termina: vuelve al Otromundo con la espera, vivo, y deja un solo cuerpo. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void deathOnAVisitEndsIt(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStateFlags f = PlayerStatsAttachment.get(sp).flags();
        // The player is put in the Otherworld on an Earth visit with 1000 ticks left, then killed.
        f.setInOtherworld(true);
        f.setEarthVisitTicksLeft(1000L);
        sp.kill();
        // Bodies are read before cleanup and their entities are discarded so they do not stay in
        // the test level. The count check uses the list read here.
        List<PlayerBodyRegistry.Entry> bodies = PlayerBodyRegistry.get(sp.server).of(sp.getUUID());
        bodies.forEach(b -> { if (helper.getLevel().getEntity(b.bodyId()) != null) helper.getLevel().getEntity(b.bodyId()).discard(); });
        // After kill the player must be alive again, off the visit, still flagged as in the
        // Otherworld, and under a visit cooldown.
        helper.assertTrue(sp.isAlive() && !EarthVisit.isOnVisit(sp) && f.isInOtherworld(), "La visita no acabó con la muerte");
        helper.assertTrue(f.getEarthVisitCooldownTicks() > 0, "Sin espera tras la visita");
        helper.assertTrue(bodies.size() == 1, "Cuerpos dejados: " + bodies.size());
        helper.succeed();
    }

    /** De visita, el cuerpo que se agota lo derriba (y la muerte que sigue acaba la visita); muerto en el Otromundo sin visita, no. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void aDepletedBodyOnAVisitIsDowned(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.flags().setInOtherworld(true);
        // Generic damage of twice the max body empties it, and the tick then lets the
        // depleted-body handling run.
        sp.hurt(sp.damageSources().generic(), att.getBodyMax() * 2F);
        sp.doTick();
        // With no visit, being in the Otherworld at 0 body must not down the player.
        helper.assertTrue(att.getBody() == 0 && !att.flags().isDowned(), "Sin visita, el muerto cae derribado: " + att.getBody());
        // Once a visit starts, the next tick must down the player at the same 0 body.
        att.flags().setEarthVisitTicksLeft(1000L);
        sp.doTick();
        helper.assertTrue(att.flags().isDowned(), "De visita, el cuerpo agotado no lo derriba");
        helper.succeed();
    }

    /** Un ogro azul (con Kiai en su ficha) desvía el puñetazo con la probabilidad configurada (aquí, siempre). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void kiaiOgreParriesAPunch(GameTestHelper helper) {
        // The configured chance is saved here and written back in finally, whatever the outcome.
        double chance = ServerConfig.PARRY_NPC_CHANCE.get();
        ServerPlayer sp = raceChosenPlayer(helper);
        OgreEntity ogre = ModEntities.BLUE_OGRE.get().create(helper.getLevel());
        // The ogre is placed two blocks along x from the player and added to the level, so the
        // attack hits a real entity.
        ogre.moveTo(sp.getX() + 2, sp.getY(), sp.getZ(), 0f, 0f);
        helper.getLevel().addFreshEntity(ogre);
        try {
            // A chance of 1.0 makes the parry certain, so the full-body check does not depend on a
            // roll.
            ServerConfig.PARRY_NPC_CHANCE.set(1.0);
            EntityStats st = ZenkaiStats.entityStats(ogre);
            int full = st.getBody();
            for (int i = 0; i < 20; i++) sp.doTick(); // the swing recharges
            sp.attack(ogre);
            // An unchanged body after the attack counts as a parry, and knowsKiai confirms the
            // ogre is one that has Kiai.
            helper.assertTrue(ogre.knowsKiai() && st.getBody() == full, "El ogro no desvió el puñetazo: " + st.getBody() + "/" + full);
        } finally {
            ServerConfig.PARRY_NPC_CHANCE.set(chance);
            ogre.discard();
        }
        helper.succeed();
    }

    /** El inmortal que se queda sin cuerpo no cae: vuelve entero. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void immortalIsRestoredInsteadOfDowned(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        // The immortal flag is set before a 1000-damage hot-floor hit that must empty the body.
        att.setImmortal(true);
        sp.hurt(sp.damageSources().hotFloor(), 1000.0F);
        helper.assertTrue(att.getBody() == 0, "El golpe no vació el cuerpo");
        // This tick must restore the body to its max and leave the player alive and not downed.
        sp.doTick();
        helper.assertTrue(sp.isAlive() && !att.flags().isDowned() && att.getBody() == att.getBodyMax(),
                "Cuerpo " + att.getBody() + ", derribado " + att.flags().isDowned());
        helper.succeed();
    }

    /** Volando, la tecla de crucero lo enciende (avanza solo) y otra pulsación lo apaga. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void cruiseKeyStartsAndStopsCruise(GameTestHelper helper) {
        // The test works on the client player and on its server counterpart, looked up by UUID.
        // Stats are swapped and synced so the client sees flight enabled.
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(p.getUUID());
        PlayerStatsAttachment old = PlayerStatsAttachment.get(sp);
        try {
            PlayerStatsAttachment att = new PlayerStatsAttachment();
            att.setRace(Race.SAIYAN);
            att.setRaceChosen(true);
            att.flags().setFlyEnabled(true);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), att);
            PlayerLifeCycle.sync(sp);
            // Any open screen is closed, and ground and velocity are cleared, so the key press
            // reaches flight and the motion read afterwards comes only from cruise.
            mc.setScreen(null);
            p.setOnGround(false);
            // Yaw 0 and pitch 0 face south, along +z, so forward cruise shows up as a z velocity
            // above 0.1.
            p.setYRot(0f);
            p.setXRot(0f);
            p.setDeltaMovement(Vec3.ZERO);
            // The same key is ticked twice: the first press must turn cruise on and the second
            // must turn it off.
            clientTick(KeyBindings.FLY_CRUISE);
            helper.assertTrue(FlightCruise.isActive() && p.getDeltaMovement().z > 0.1, "Sin crucero: " + p.getDeltaMovement());
            clientTick(KeyBindings.FLY_CRUISE);
            helper.assertTrue(!FlightCruise.isActive(), "Otra pulsación no lo apaga");
        } finally {
            // Cruise is reset, the player is put back on the ground at rest, the saved stats are
            // resynced, and one more clientTick runs with null instead of a key.
            FlightCruise.reset();
            p.setOnGround(true);
            p.setDeltaMovement(Vec3.ZERO);
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), old);
            PlayerLifeCycle.sync(sp);
            clientTick(null);
        }
        helper.succeed();
    }
}
