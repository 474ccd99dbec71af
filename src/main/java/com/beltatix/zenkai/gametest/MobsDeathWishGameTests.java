/*
 * Game tests that spawn entities and players in the empty template and check four things: mobs
 * carry a stat sheet as soon as they enter the world, blocking and the ogre's half-body
 * transformation change body and power as expected, permadeath sends a respawn to the otherworld,
 * and each dragon wish is spent only when it takes effect. Every test builds its own fixtures,
 * calls the real packet handlers or posts real bus events, then checks the result. Spawned
 * entities are discarded, and shared state is put back in finally blocks so later tests on the
 * same server start clean. Shared state here means server config, player attachments, blocks and
 * day time. The last test drives the running client through Minecraft.getInstance(), so it needs
 * an integrated client with a logged-in player.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.wish.DragonKind;
import com.beltatix.zenkai.client.gui.screens.ShenlongWishScreen;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.ShadowCloneEntity;
import com.beltatix.zenkai.content.entity.misc.ShadowDebugMode;
import com.beltatix.zenkai.content.entity.otherworld.OgreEntity;
import com.beltatix.zenkai.content.entity.overworld.ShenLongEntity;
import com.beltatix.zenkai.content.entity.technique.KiProjectileEntity;
import com.beltatix.zenkai.feature.combat.ZenkaiStats;
import com.beltatix.zenkai.feature.combat.entity.EntityStats;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.technique.KiTechniqueType;
import com.beltatix.zenkai.feature.wishes.OfflinePetDeaths;
import com.beltatix.zenkai.feature.wishes.WishEnchantVillagerPayload;
import com.beltatix.zenkai.feature.wishes.WishRevivePetPayload;
import com.beltatix.zenkai.feature.wishes.WishRevivePlayerPayload;
import com.beltatix.zenkai.feature.wishes.WishSessions;
import com.beltatix.zenkai.registry.ModBlocks;
import com.beltatix.zenkai.registry.ModDimensions;
import com.beltatix.zenkai.registry.ModEntities;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Las fichas de los mobs al entrar al mundo, la muerte al Otromundo y los deseos de mascota, aldeano y revivir. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class MobsDeathWishGameTests {

    /**
     * The class only holds static test methods and is never instantiated.
     */
    private MobsDeathWishGameTests() {}

    /**
     * Creates a shadow clone four blocks along +X from the owner so the two do not overlap. It
     * sets the owner and a debug script with the given mode, a BLAST technique and two arguments
     * of 1, adds the clone to the level and returns it before it has ticked.
     */
    private static ShadowCloneEntity dummy(GameTestHelper helper, ServerPlayer owner, ShadowDebugMode mode) {
        ShadowCloneEntity d = ModEntities.SHADOW_CLONE.get().create(helper.getLevel());
        d.moveTo(owner.getX() + 4, owner.getY(), owner.getZ(), 0f, 0f);
        d.setOwner(owner);
        d.setDebugScript(mode, KiTechniqueType.BLAST, 1, 1);
        // The spam_ki test reads the stat sheet right after this call, so the sheet must already
        // exist once the entity is added.
        helper.getLevel().addFreshEntity(d);
        return d;
    }

    /** Un muñeco spam_ki entra al mundo con su ficha: sus ráfagas llevan daño. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void spamKiDummyFiresBlastsWithDamage(GameTestHelper helper) {
        // The mock player is only the owner of the dummy.
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        ShadowCloneEntity d = dummy(helper, sp, ShadowDebugMode.SPAM_KI);
        EntityStats st = ZenkaiStats.entityStats(d);
        // The null check comes first so a missing sheet fails the assertion instead of throwing. A
        // freshly added dummy is expected at power level 1000.
        helper.assertTrue(st != null && st.isInitialized() && st.getPowerLevel() == 1000, "El muñeco no tiene su ficha");
        // Two ticks give the SPAM_KI script time to fire at least one blast.
        helper.runAfterDelay(2, () -> {
            // The search covers 16 blocks around the dummy and keeps only projectiles it owns, so
            // blasts from other entities are not counted.
            var shots = helper.getLevel().getEntitiesOfClass(KiProjectileEntity.class,
                    d.getBoundingBox().inflate(16), p -> p.getOwner() == d);
            // Only the first shot's damage is checked. The count goes into the message to help
            // diagnose an empty list.
            helper.assertTrue(!shots.isEmpty() && shots.get(0).damage() > 0, "Ráfagas sin daño: " + shots.size());
            // The dummy and its shots are removed so they do not keep firing into later tests.
            d.discard();
            shots.forEach(KiProjectileEntity::discard);
            helper.succeed();
        });
    }

    /** Un muñeco en guardia pierde menos cuerpo por el mismo golpe que uno que no bloquea. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void blockingDummyTakesLessDamage(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        ShadowCloneEntity blocking = dummy(helper, sp, ShadowDebugMode.BLOCK);
        ShadowCloneEntity open = dummy(helper, sp, ShadowDebugMode.FOLLOW);
        // A one-tick wait lets the BLOCK script raise its guard before the hit lands.
        helper.runAfterDelay(1, () -> {
            helper.assertTrue(blocking.isBlockingNow(), "El guion de guardia no bloquea");
            // Both dummies take the same 8.0 player-attack hit, so only the guard differs.
            blocking.hurt(sp.damageSources().playerAttack(sp), 8.0F);
            open.hurt(sp.damageSources().playerAttack(sp), 8.0F);
            EntityStats b = ZenkaiStats.entityStats(blocking), o = ZenkaiStats.entityStats(open);
            // Body lost is max minus current. For example, a max of 100 left at 96 has lost 4.
            int lostBlocking = b.getBodyMax() - b.getBody(), lostOpen = o.getBodyMax() - o.getBody();
            // The open dummy must lose something, and the blocking one must lose strictly less.
            helper.assertTrue(lostOpen > 0 && lostBlocking < lostOpen, "Bloqueando pierde " + lostBlocking + ", sin bloquear " + lostOpen);
            blocking.discard();
            open.discard();
            helper.succeed();
        });
    }

    /** Un ogro entra con su ficha, un puñetazo le quita cuerpo y, con el cuerpo a la mitad, se transforma y sube su poder. */
    @GameTest(templateNamespace = "zenkai", template = "empty", timeoutTicks = 200)
    public static void ogreTransformsAtHalfBody(GameTestHelper helper) {
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        // A red ogre placed three blocks along +X from the player.
        OgreEntity ogre = ModEntities.RED_OGRE.get().create(helper.getLevel());
        ogre.moveTo(sp.getX() + 3, sp.getY(), sp.getZ(), 0f, 0f);
        helper.getLevel().addFreshEntity(ogre);
        EntityStats st = ZenkaiStats.entityStats(ogre);
        // The ogre must enter with a sheet at power level 3000 and a non-null stat definition.
        helper.assertTrue(st != null && st.getPowerLevel() == 3000 && ogre.statDef() != null, "El ogro no tiene su ficha");
        // Body before the punch, compared against right after it.
        int full = st.getBody();
        for (int i = 0; i < 20; i++) sp.doTick(); // the swing recharges
        // The attack is applied at once, so the body drop is checked without waiting a tick.
        sp.attack(ogre);
        helper.assertTrue(st.getBody() < full, "Un puñetazo no le quita cuerpo al ogro");
        // The target is set before the body drops below half.
        ogre.setTarget(sp);
        // Subtracting half the max plus one lands strictly below half, even with integer division.
        // For example, with max 200 and 190 left after the punch, the result is 190 - 101 = 89,
        // which is under 100. With max 201, 201/2 is 100 and 101 is removed.
        st.addBody(-st.getBodyMax() / 2 - 1);
        // Within five ticks of crossing the threshold, the ogre must be mid-transformation.
        helper.runAfterDelay(5, () -> helper.assertTrue(ogre.isTransforming(), "El ogro no empezó a transformarse"));
        // By tick 80 (the test allows up to 200), the transformation must be over at stage 1 with
        // power level 4500, which is 1.5 times the starting 3000.
        helper.runAfterDelay(80, () -> {
            helper.assertTrue(!ogre.isTransforming() && st.getStage() == 1 && st.getPowerLevel() == 4500,
                    "Etapa " + st.getStage() + ", PL " + st.getPowerLevel());
            ogre.discard();
            helper.succeed();
        });
    }

    /** Con permadeath, renacer lleva al Otromundo; sin ella, el jugador se queda donde renace. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void permadeathRespawnsInTheOtherworld(GameTestHelper helper) {
        // The config value is server-wide, so the current setting is kept and restored in finally.
        boolean permadeath = ServerConfig.PERMADEATH_ENABLED.get();
        try {
            // First case: a player with permadeath turned off.
            ServerPlayer off = helper.makeMockServerPlayerInLevel();
            ServerConfig.PERMADEATH_ENABLED.set(false);
            // The respawn event is posted directly, with false for the end-conquered flag, as the
            // game would post it after a death.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(off, false));
            helper.assertTrue(off.level() == helper.getLevel() && !PlayerStatsAttachment.get(off).isInOtherworld(),
                    "Sin permadeath fue al Otromundo");

            // A new player for the second case, so the first case's state cannot leak into it.
            ServerPlayer sp = helper.makeMockServerPlayerInLevel();
            ServerConfig.PERMADEATH_ENABLED.set(true);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(sp, false));
            // Both the dimension and the otherworld flag in the stats attachment must change.
            helper.assertTrue(sp.level().dimension() == ModDimensions.OTHERWORLD_LEVEL
                    && PlayerStatsAttachment.get(sp).isInOtherworld(), "No renació en el Otromundo: " + sp.level().dimension());
        } finally {
            // Runs even when an assertion throws, so other tests see the original setting.
            ServerConfig.PERMADEATH_ENABLED.set(permadeath);
        }
        // Reached only if no assertion in the try block threw.
        helper.succeed();
    }

    /**
     * Creates a SHENLONG-kind dragon with setup argument 1, places it three blocks along +X from
     * the player and adds it to the level. It then offers its wishes to that player, so the wish
     * handlers called with the player's context have a dragon to act through. The dragon being
     * alive is how the tests tell whether a wish was spent.
     */
    private static ShenLongEntity dragon(ServerLevel level, ServerPlayer sp) {
        ShenLongEntity dragon = ModEntities.SHENLONG.get().create(level);
        dragon.setup(DragonKind.SHENLONG, 1);
        dragon.moveTo(sp.getX() + 3, sp.getY(), sp.getZ(), 0f, 0f);
        level.addFreshEntity(dragon);
        dragon.offerWishes(sp);
        return dragon;
    }

    /** La mascota que murió con su dueño fuera vuelve a su lado con el deseo, y el deseo se gasta. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void revivePetWishBringsBackAPetThatDiedWhileAway(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        ShenLongEntity dragon = dragon(level, sp);
        // With no dead pets, the wish must leave the dragon alive, meaning it was not spent.
        WishRevivePetPayload.handle(new WishRevivePetPayload(), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(dragon.isAlive(), "Sin mascotas muertas el deseo se gastó");

        // A wolf tamed by sp and placed six blocks away, so it can be told apart from a wolf
        // revived at the owner's side.
        Wolf wolf = EntityType.WOLF.create(level);
        wolf.tame(sp);
        wolf.moveTo(sp.getX() + 6, sp.getY(), sp.getZ(), 0f, 0f);
        level.addFreshEntity(wolf);
        // The owner is taken off the player list while the wolf dies, so the death is recorded as
        // happening while the owner was away. Putting the owner back lets the next wish find them.
        level.getServer().getPlayerList().getPlayers().remove(sp);
        wolf.kill();
        level.getServer().getPlayerList().getPlayers().add(sp);

        WishRevivePetPayload.handle(new WishRevivePetPayload(), ZenkaiGameTestHelpers.fakeCtx(sp));
        // Only live wolves owned by sp within two blocks of sp count. The revived pet must come
        // back next to the owner, not where it died.
        var back = level.getEntitiesOfClass(Wolf.class, sp.getBoundingBox().inflate(2),
                w -> w.isAlive() && sp.getUUID().equals(w.getOwnerUUID()));
        helper.assertTrue(back.size() == 1, "La mascota no volvió: " + back.size());
        helper.assertTrue(!dragon.isAlive(), "El deseo no se gastó");
        // drain takes the queued deaths for sp, so an empty result means the wish already cleared
        // them.
        helper.assertTrue(OfflinePetDeaths.get(level.getServer()).drain(sp.getUUID()).isEmpty(), "La cola no se vació");
        back.forEach(Wolf::discard);
        helper.succeed();
    }

    /** El aldeano más cercano sube a maestro; sin aldeano cerca el deseo no se gasta. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void enchantVillagerWishRaisesTheNearestVillager(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        ShenLongEntity dragon = dragon(level, sp);
        // With no villager nearby, the wish must not be spent.
        WishEnchantVillagerPayload.handle(new WishEnchantVillagerPayload(), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(dragon.isAlive(), "Sin aldeano el deseo se gastó");

        // A villager two blocks away, created with no profession.
        Villager villager = EntityType.VILLAGER.create(level);
        villager.moveTo(sp.getX() + 2, sp.getY(), sp.getZ(), 0f, 0f);
        level.addFreshEntity(villager);
        WishEnchantVillagerPayload.handle(new WishEnchantVillagerPayload(), ZenkaiGameTestHelpers.fakeCtx(sp));
        // A villager without a job gains nothing: it stays at level 1 and the dragon stays.
        helper.assertTrue(dragon.isAlive() && villager.getVillagerData().getLevel() == 1, "Un aldeano sin oficio no tiene tratos que ganar");

        // Setting a profession gives the villager trades to gain.
        villager.setVillagerData(villager.getVillagerData().setProfession(VillagerProfession.LIBRARIAN));
        WishEnchantVillagerPayload.handle(new WishEnchantVillagerPayload(), ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(villager.getVillagerData().getLevel() == VillagerData.MAX_VILLAGER_LEVEL, "El aldeano no subió");
        // Two offers per level are expected. Vanilla's maximum of 5 levels gives 10 offers.
        helper.assertTrue(villager.getOffers().size() == 2 * VillagerData.MAX_VILLAGER_LEVEL, "Gana los tratos de cada nivel: " + villager.getOffers().size());
        helper.assertTrue(!dragon.isAlive(), "El deseo no se gastó");
        villager.discard();
        helper.succeed();
    }

    /** Quien se revive a sí mismo con el dragón en el Otromundo vuelve a la Tierra y gasta el deseo. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void revivingYourselfUsesUpTheWish(GameTestHelper helper) {
        // Su propio nombre: el deseo busca al jugador por nombre entre los conectados.
        ServerLevel otherworld = helper.getLevel().getServer().getLevel(ModDimensions.OTHERWORLD_LEVEL);
        // A real ServerPlayer is built inside the otherworld because mock players are created in
        // the test level. The random UUID avoids clashing with other players, and the fixed name
        // is what the wish looks up.
        ServerPlayer sp = new ServerPlayer(otherworld.getServer(), otherworld, new GameProfile(UUID.randomUUID(), "revive-self"));
        // Placed high at the otherworld origin.
        sp.setPos(0.5, 100, 0.5);
        otherworld.addFreshEntity(sp);
        // The player is added to the list so the lookup by name among online players finds them.
        otherworld.getServer().getPlayerList().getPlayers().add(sp);
        try {
            // The player must be marked as in the otherworld for the revive wish to apply.
            PlayerStatsAttachment.get(sp).flags().setInOtherworld(true);
            ShenLongEntity dragon = dragon(otherworld, sp);
            // The wish names the player themselves.
            WishRevivePlayerPayload.handle(new WishRevivePlayerPayload(sp.getGameProfile().getName()), ZenkaiGameTestHelpers.fakeCtx(sp));
            helper.assertTrue(sp.level() == sp.server.overworld() && !PlayerStatsAttachment.get(sp).isInOtherworld(),
                    "No volvió a la vida");
            helper.assertTrue(!dragon.isAlive(), "El deseo no se gastó");
            dragon.discard();
        } finally {
            // The player is removed from both the level and the player list even on failure, so no
            // stray player stays online.
            sp.discard();
            sp.server.getPlayerList().getPlayers().remove(sp);
        }
        helper.succeed();
    }

    /** Con el último deseo el dragón se va y su pantalla se cierra. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void lastWishClosesTheWishScreen(GameTestHelper helper) {
        // This test uses the live client, so its screen state is checked directly.
        Minecraft mc = Minecraft.getInstance();
        // The server-side player of the connected client, found by its UUID.
        ServerPlayer sp = helper.getLevel().getServer().getPlayerList().getPlayer(mc.player.getUUID());
        ServerLevel level = sp.serverLevel();
        // The real stats are swapped for a fresh attachment while the wish is granted, then put
        // back in finally. The block at pos and the day time are also saved for restoring.
        PlayerStatsAttachment before = PlayerStatsAttachment.get(sp);
        sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), new PlayerStatsAttachment());
        long time = level.getDayTime();
        BlockPos pos = sp.blockPosition().offset(2, 0, 0);
        BlockState old = level.getBlockState(pos);
        try {
            // Flag 3 is vanilla's update-and-notify-clients mode, both when placing the balls and
            // when restoring the block.
            level.setBlock(pos, ModBlocks.ALL_DRAGON_BALLS.get().defaultBlockState(), 3);
            // Uses the block as if its top face were clicked at the center with an empty hand,
            // which should summon the dragon and open the wish screen.
            level.getBlockState(pos).useWithoutItem(level, sp, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            helper.assertTrue(mc.screen instanceof ShenlongWishScreen, "Las esferas no abren los deseos: " + mc.screen);
            // The options are picked by their translation keys: choose immortality, then confirm.
            ZenkaiGameTestHelpers.press(ZenkaiGameTestHelpers.labelled("screen.zenkai.option.immortal"));
            ZenkaiGameTestHelpers.press(ZenkaiGameTestHelpers.labelled("screen.zenkai.confirm"));
            // One client tick with no key held lets the client react to the dragon leaving.
            ZenkaiGameTestHelpers.clientTick(null);
            helper.assertTrue(mc.screen == null, "La pantalla sigue abierta sin dragón: " + mc.screen);
        } finally {
            // Puts back the saved stats and syncs them, so the client sees the player as before.
            sp.setData(ZenkaiDataAttachments.PLAYER_STATS.get(), before);
            PlayerLifeCycle.sync(sp);
            // Ends any session the wish left open.
            WishSessions.close(sp);
            mc.setScreen(null);
            level.setBlock(pos, old, 3);
            level.setDayTime(time);
        }
        helper.succeed();
    }
}
