package com.beltatix.zenkai.gametest;

import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.dev;
import static com.beltatix.zenkai.gametest.ZenkaiGameTestHelpers.raceChosenPlayer;

import com.beltatix.zenkai.client.fx.ExplosionBlastFx;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.combat.CombatModeServerState;
import com.beltatix.zenkai.feature.combat.DashServer;
import com.beltatix.zenkai.feature.combat.ZenkaiStats;
import com.beltatix.zenkai.feature.combat.entity.EntityStats;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.rage.LongTransformState;
import com.beltatix.zenkai.feature.skills.SkillToggles;
import com.beltatix.zenkai.feature.technique.KiCombatServer;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.technique.TechniqueEffect;
import com.beltatix.zenkai.registry.ModDamageTypes;
import com.beltatix.zenkai.registry.ModEntities;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El golpe de punta a punta: la cúpula de la explosión, las i-frames del Quick Step, el número de daño y la penetración del Ultra Ego. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HitPipelineGameTests {
    private HitPipelineGameTests() {}

    private static OgreEntity ogre(GameTestHelper helper, ServerPlayer near) {
        OgreEntity ogre = ModEntities.RED_OGRE.get().create(helper.getLevel());
        ogre.moveTo(near.getX() + 2, near.getY(), near.getZ(), 0f, 0f);
        helper.getLevel().addFreshEntity(ogre);
        return ogre;
    }

    /** La explosión de un jugador y el estallido de un proyectil empiezan la cúpula en el cliente que los ve (su polvo). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void explosionStartsTheDomeOnTheClient(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment.get(sp).techniques().unlock(KiTechniqueType.EXPLOSION);
        // Lejos de Dev, que solo la ve.
        ServerPlayer dev = dev(helper);
        sp.teleportTo(dev.getX() + 24, dev.getY(), dev.getZ());
        int before = mc.particleEngine.particleCount();
        helper.assertTrue(KiCombatServer.fire(sp, 0, 100), "La explosión no salió");
        int fired = mc.particleEngine.particleCount();
        helper.assertTrue(fired > before, "La explosión no empezó la cúpula en el cliente de Dev");

        KiProjectileEntity proj = new KiProjectileEntity(ModEntities.KI_PROJECTILE.get(), helper.getLevel());
        proj.configure(sp, KiTechniqueType.BLAST, 0x6FC8FF, 3, 5.0, 100, TechniqueEffect.NONE);
        proj.setPos(sp.getX() + 4, sp.getY() + 0.9, sp.getZ());
        helper.getLevel().addFreshEntity(proj);
        proj.clashDetonate(1.0);
        helper.assertTrue(mc.particleEngine.particleCount() > fired, "El estallido del proyectil no empezó la cúpula");
        ExplosionBlastFx.clear();
        helper.succeed();
    }

    /** Un golpe durante las i-frames del Quick Step no entra; pasadas, sí. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void quickStepIFramesCancelAHit(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        att.skills().setLevel("quick_step", 1);
        SkillToggles.set(sp, "quick_step", true);
        CombatModeServerState.update(sp, true);
        int ki = att.getEnergy();
        helper.assertTrue(DashServer.tryDash(sp, DashServer.DIR_FORWARD) && att.getEnergy() < ki, "No hubo Quick Step");
        helper.assertTrue(!sp.hurt(sp.damageSources().generic(), 4f), "Un golpe entró durante las i-frames");
        helper.runAfterDelay(ServerConfig.stepIFrameTicks() + 1, () -> {
            helper.assertTrue(sp.hurt(sp.damageSources().generic(), 4f), "Pasadas las i-frames el golpe no entra");
            helper.succeed();
        });
    }

    /** Con sentido del ki, el golpe de ki de Dev a un ogro muestra su número, en el color del ki. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void kiHitShowsADamageNumberToASensingAttacker(GameTestHelper helper) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sp = dev(helper);
        PlayerStatsAttachment att = PlayerStatsAttachment.get(sp);
        int had = att.skills().level("ki_sense");
        att.skills().setLevel("ki_sense", 1);
        PlayerLifeCycle.sync(sp);
        OgreEntity ogre = ogre(helper, sp);
        // Un tick para que el cliente vea al ogro.
        helper.runAfterDelay(1, () -> {
            try {
                // An earlier test's long-transformation notice would start its awakening pose in this frame.
                LongTransformState.consumeInfo(sp.getUUID());
                ogre.hurt(sp.damageSources().source(ModDamageTypes.KI_BLAST, sp, sp), 5f);
                mc.gameRenderer.render(DeltaTracker.ZERO, true);
                helper.assertTrue(mc.gameRenderer.drawn().stream().anyMatch(l -> l.startsWith("text \"") && l.endsWith("colour 55e0ff")),
                        "Sin número de daño de ki: " + mc.gameRenderer.drawn());
            } finally {
                ogre.discard();
                att.skills().setLevel("ki_sense", had);
                PlayerLifeCycle.sync(sp);
            }
            helper.succeed();
        });
    }

    /** La armadura recorta el golpe; quien está en Ultra Ego recupera parte del recorte. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void ultraEgoPenetratesArmour(GameTestHelper helper) {
        ServerPlayer sp = raceChosenPlayer(helper);
        OgreEntity ogre = ogre(helper, sp);
        EntityStats st = ZenkaiStats.entityStats(ogre);
        int plain = hitThroughArmour(sp, ogre, st);
        PlayerStatsAttachment.get(sp).skills().setLevel("ultra_ego", 10);
        SkillToggles.set(sp, "ultra_ego", true);
        int ue = hitThroughArmour(sp, ogre, st);
        helper.assertTrue(plain > 0 && ue > plain, "El Ultra Ego no atraviesa la armadura: " + plain + " sin, " + ue + " con");
        ogre.discard();
        helper.succeed();
    }

    /** Un puñetazo de 10 que la armadura dejó en 5, como llega del juego; devuelve el cuerpo que quitó. */
    private static int hitThroughArmour(ServerPlayer sp, OgreEntity ogre, EntityStats st) {
        int before = st.getBody();
        DamageContainer hit = new DamageContainer(sp.damageSources().playerAttack(sp), 10f);
        hit.setNewDamage(5f);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(ogre, hit));
        return before - st.getBody();
    }
}
