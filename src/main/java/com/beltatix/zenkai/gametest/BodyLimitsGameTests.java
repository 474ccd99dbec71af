/*
 * Game tests for player body entities: how they are retired by a per-owner cap, a world-wide cap
 * and an age limit, and what a death removes or wears from the carried items. Each body is spawned
 * by the body helper with one diamond in slot 0, so a body that empties onto the ground shows up
 * as loose diamonds near its spot. The tests write global ServerConfig values and restore them in
 * finally blocks, because those values outlive a single test. They also remove their bodies and
 * registry entries afterwards, so later tests start from a clean world.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.feature.player.death.PlayerBodyManager;
import com.beltatix.zenkai.feature.player.death.PlayerBodyRegistry;
import com.beltatix.zenkai.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Cuerpos bajo control: limpieza por tope por dueño, por tope global y por antigüedad; pérdida de objetos al morir. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class BodyLimitsGameTests {

    private BodyLimitsGameTests() {}

    /**
     * Registers the body by default, because the cap tests count bodies through the registry.
     */
    private static PlayerBodyEntity body(GameTestHelper helper, UUID owner, long createdAt) {
        return body(helper, owner, createdAt, true);
    }

    /**
     * Spawns a body at the centre of relative block (1, 2, 1) with the given owner and creation
     * time. When register is true it also writes a registry entry carrying the same UUID, owner,
     * dimension, block position and creation time, so the entity and its index entry report the
     * same age.
     */
    private static PlayerBodyEntity body(GameTestHelper helper, UUID owner, long createdAt, boolean register) {
        PlayerBodyEntity b = ModEntities.PLAYER_BODY.get().create(helper.getLevel());
        b.configure(owner, "test-owner", "human", "", "", 1.0f, createdAt);
        BlockPos at = helper.absolutePos(new BlockPos(1, 2, 1));
        b.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Each body holds exactly one diamond, which is how the tests tell how many bodies dropped
        // their contents.
        b.inventory().setItem(0, new ItemStack(Items.DIAMOND)); // contenido recuperable
        helper.getLevel().addFreshEntity(b);
        if (register) {
            PlayerBodyRegistry.get(helper.getLevel().getServer())
                    .put(new PlayerBodyRegistry.Entry(b.getUUID(), owner,
                            helper.getLevel().dimension(), b.blockPosition(), createdAt));
        }
        return b;
    }

    /** Diamantes sueltos cerca del punto del cuerpo retirado. */
    private static int diamondsOnGround(GameTestHelper helper) {
        BlockPos at = helper.absolutePos(new BlockPos(1, 2, 1));
        int n = 0;
        // Scans a box grown by 4 blocks around the body spot and sums stack counts rather than
        // entities, so two diamonds merged into one item entity still count as 2.
        for (ItemEntity i : helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(at).inflate(4.0), e -> e.getItem().is(Items.DIAMOND))) {
            n += i.getItem().getCount();
        }
        return n;
    }

    /**
     * Drops the registry entry before discarding the entity. The isRemoved guard skips bodies the
     * code under test has already retired.
     */
    private static void cleanup(GameTestHelper helper, List<PlayerBodyEntity> bodies) {
        PlayerBodyRegistry reg = PlayerBodyRegistry.get(helper.getLevel().getServer());
        for (PlayerBodyEntity b : bodies) {
            reg.remove(b.getUUID());
            if (!b.isRemoved()) {
                b.discard();
            }
        }
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void perPlayerCapRetiresOldest(GameTestHelper helper) {
        ServerPlayer owner = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // Both caps are saved before being changed, because the config is global and the finally
        // block must put them back.
        int prevCap = ServerConfig.PERMADEATH_BODY_CAP.get();
        int prevWorld = ServerConfig.PERMADEATH_WORLD_BODY_CAP.get();
        List<PlayerBodyEntity> all = new ArrayList<>();
        try {
            ServerConfig.PERMADEATH_BODY_CAP.set(2);
            ServerConfig.PERMADEATH_WORLD_BODY_CAP.set(0); // aísla el tope por dueño
            // Creation times -3000, -2000 and -1000 against a cap of 2 leave one body too many,
            // and the oldest one (-3000) is the one expected to go.
            PlayerBodyEntity oldest = body(helper, owner.getUUID(), -3000L);
            PlayerBodyEntity middle = body(helper, owner.getUUID(), -2000L);
            PlayerBodyEntity newest = body(helper, owner.getUUID(), -1000L);
            all.addAll(List.of(oldest, middle, newest));

            // Only the newest body is reported as just created, yet the test expects the cap to be
            // enforced across every registered body of that owner.
            PlayerBodyManager.registerCreated(owner, newest);

            helper.assertTrue(oldest.isRemoved(), "Con tope 2 y 3 cuerpos, desaparece el más antiguo");
            helper.assertTrue(!middle.isRemoved() && !newest.isRemoved(), "Los dos más recientes se quedan");
            // Exactly 1 diamond means one body emptied its slot-0 item. A count of 0 would mean it
            // vanished without dropping anything, and 2 would mean a second body was retired.
            helper.assertTrue(diamondsOnGround(helper) == 1,
                    "El contenido del retirado cae al suelo; hay " + diamondsOnGround(helper));
            // The retired body's entry must also leave the owner's index, so the index shows 3 - 1
            // = 2 bodies.
            helper.assertTrue(PlayerBodyRegistry.get(helper.getLevel().getServer())
                    .of(owner.getUUID()).size() == 2, "El índice queda con 2 cuerpos");
        } finally {
            ServerConfig.PERMADEATH_BODY_CAP.set(prevCap);
            ServerConfig.PERMADEATH_WORLD_BODY_CAP.set(prevWorld);
            cleanup(helper, all);
        }
        helper.succeed();
    }

    /** Tope global: pasado el número de cuerpos del mundo se retira el más antiguo, sea de quien sea. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void worldCapRetiresOldestOfAnyOwner(GameTestHelper helper) {
        ServerPlayer a = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        // A second owner with no player behind it, so the retired body belongs to someone other
        // than the player who triggers the check.
        UUID other = UUID.randomUUID();
        int prevCap = ServerConfig.PERMADEATH_BODY_CAP.get();
        int prevWorld = ServerConfig.PERMADEATH_WORLD_BODY_CAP.get();
        List<PlayerBodyEntity> all = new ArrayList<>();
        try {
            // El tope por dueño holgado: lo que va a operar aquí es el GLOBAL.
            ServerConfig.PERMADEATH_BODY_CAP.set(32);
            // The other owner's two bodies are the oldest, and the player's body is the newest.
            // The expected victim is therefore not a body of the owner being registered.
            PlayerBodyEntity oldest = body(helper, other, -9_000_000L);
            PlayerBodyEntity middle = body(helper, other, -8_000_000L);
            PlayerBodyEntity newest = body(helper, a.getUUID(), -7_000_000L);
            all.addAll(List.of(oldest, middle, newest));

            // Cota global uno por debajo del total: sobra exactamente un cuerpo.
            int total = PlayerBodyRegistry.get(helper.getLevel().getServer()).all().size();
            ServerConfig.PERMADEATH_WORLD_BODY_CAP.set(total - 1);
            PlayerBodyManager.registerCreated(a, newest);

            helper.assertTrue(oldest.isRemoved(),
                    "Pasado el tope global, desaparece el más antiguo del mundo (aunque sea de otro dueño)");
            helper.assertTrue(!middle.isRemoved() && !newest.isRemoved(), "Solo sobra uno: los demás se quedan");
            helper.assertTrue(diamondsOnGround(helper) == 1, "Su contenido cae al suelo");
        } finally {
            ServerConfig.PERMADEATH_BODY_CAP.set(prevCap);
            ServerConfig.PERMADEATH_WORLD_BODY_CAP.set(prevWorld);
            cleanup(helper, all);
        }
        helper.succeed();
    }

    /** Un cuerpo recién creado jamás se retira a sí mismo aunque supere el tope. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void worldCapKeepsTheNewBodyEvenIfOverCap(GameTestHelper helper) {
        ServerPlayer a = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        int prevCap = ServerConfig.PERMADEATH_BODY_CAP.get();
        int prevWorld = ServerConfig.PERMADEATH_WORLD_BODY_CAP.get();
        List<PlayerBodyEntity> all = new ArrayList<>();
        try {
            ServerConfig.PERMADEATH_BODY_CAP.set(32);
            // The body that gets registered (-9_000_000) is older than the other one (-8_000_000).
            // With a world cap of 1 it is both the oldest and over the cap, yet the test expects
            // it to survive.
            PlayerBodyEntity only = body(helper, a.getUUID(), -9_000_000L);
            PlayerBodyEntity later = body(helper, UUID.randomUUID(), -8_000_000L);
            all.add(only);
            all.add(later);
            // The cap is set after both bodies exist, so the world is already over the cap when
            // the new body, the oldest of the two, is registered.
            ServerConfig.PERMADEATH_WORLD_BODY_CAP.set(1);

            PlayerBodyManager.registerCreated(a, only);

            helper.assertTrue(!only.isRemoved(), "El cuerpo que acaba de crearse no se retira a sí mismo");
        } finally {
            ServerConfig.PERMADEATH_BODY_CAP.set(prevCap);
            ServerConfig.PERMADEATH_WORLD_BODY_CAP.set(prevWorld);
            cleanup(helper, all);
        }
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void expiredBodyEmptiesOnGround(GameTestHelper helper) {
        // Caducidad por antigüedad a partir de PERMADEATH_BODY_LIFETIME_DAYS (1 día aquí).
        ServerPlayer owner = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        int prevDays = ServerConfig.PERMADEATH_BODY_LIFETIME_DAYS.get();
        ServerConfig.PERMADEATH_BODY_LIFETIME_DAYS.set(1);
        // Body ages are measured against the current game time, so the creation times below are
        // offsets from now.
        long now = helper.getLevel().getGameTime();
        // 48_000 ticks is two 24_000-tick days, past the 1-day lifetime, while fresh has age 0.
        // Neither body is registered, so the test expects expiry to act on the spawned entities
        // themselves.
        PlayerBodyEntity expired = body(helper, owner.getUUID(), now - 48_000L, false); // 2 días antiguo
        PlayerBodyEntity fresh = body(helper, owner.getUUID(), now, false);              // recién hecho
        // Deja pasar unos ticks para que actúe el barrido de caducidad.
        helper.runAfterDelay(45, () -> {
            try {
                helper.assertTrue(expired.isRemoved(), "Con 1 día de vida, el cuerpo de hace 2 días desaparece");
                // The failure message carries the removal reason and both times, so an unexpected
                // removal can be traced.
                helper.assertTrue(!fresh.isRemoved(), "El cuerpo de ahora sigue en pie (razon="
                        + fresh.getRemovalReason() + ", t=" + helper.getLevel().getGameTime() + ", now=" + now + ")");
                helper.assertTrue(diamondsOnGround(helper) == 1,
                        "El caducado suelta su contenido; hay " + diamondsOnGround(helper));

                // Con vida 0 (nunca caducan) ni siquiera uno muy antiguo desaparece.
                ServerConfig.PERMADEATH_BODY_LIFETIME_DAYS.set(0);
                // 120_000_000 ticks is 5000 days. With a lifetime of 0 the body is still expected
                // to stay.
                PlayerBodyEntity ancient = body(helper, owner.getUUID(), now - 120_000_000L, false);
                helper.runAfterDelay(45, () -> {
                    try {
                        helper.assertTrue(!ancient.isRemoved(),
                                "Con 0 días (nunca caduca) ni uno antiguo desaparece");
                    } finally {
                        // Runs whether the second-stage assertion passes or throws, so the
                        // lifetime setting and all three bodies are always cleaned up.
                        ServerConfig.PERMADEATH_BODY_LIFETIME_DAYS.set(prevDays);
                        cleanup(helper, List.of(expired, fresh, ancient));
                    }
                    helper.succeed();
                });
            } catch (RuntimeException e) {
                ServerConfig.PERMADEATH_BODY_LIFETIME_DAYS.set(prevDays);
                cleanup(helper, List.of(expired, fresh));
                throw e;
            }
        });
    }

    /** Un pico desgastado al morir vuelve a su misma ranura del cuerpo, no a la primera libre. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void wornGearKeepsItsSlotInTheBody(GameTestHelper helper) {
        // Uses a mock player with no race set up, because the test only needs a real death to
        // produce a body.
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        int prevDur = ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.get();
        // Slot 5 is used while slot 0 stays empty, so a pickaxe found back in slot 5 shows it was
        // not moved to the first free slot.
        sp.getInventory().setItem(5, new ItemStack(Items.IRON_PICKAXE));
        try {
            ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.set(50);
            // Maximum damage from a generic kill source kills the player in one hit, which runs
            // the death path that builds the body with 50 % wear.
            sp.hurt(helper.getLevel().damageSources().genericKill(), Float.MAX_VALUE);
        } finally {
            ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.set(prevDur);
            // Takes the mock player back out of the server's player list once the death has
            // happened.
            sp.getServer().getPlayerList().getPlayers().remove(sp);
        }
        // Looks within 2 blocks of the player's bounding box for a body whose owner is this
        // player's UUID, and yields null if there is none.
        PlayerBodyEntity body = helper.getLevel().getEntitiesOfClass(PlayerBodyEntity.class, sp.getBoundingBox().inflate(2)).stream()
                .filter(b -> b.owner().filter(sp.getUUID()::equals).isPresent()).findFirst().orElse(null);
        // Damage above 0 shows the wear was applied as well as the slot being kept.
        helper.assertTrue(body != null && body.inventory().getItem(5).is(Items.IRON_PICKAXE) && body.inventory().getItem(5).getDamageValue() > 0,
                "El pico gastado sigue en la ranura 5: " + (body == null ? null : body.inventory().getItem(5)));
        cleanup(helper, List.of(body));
        helper.succeed();
    }

    /** Pérdida al morir: se eliminan pilas enteras según el porcentaje y se desgasta la durabilidad. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void deathLossRemovesStacksAndWearsDurability(GameTestHelper helper) {
        ServerPlayer sp = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        int prevLoss = ServerConfig.PERMADEATH_ITEM_LOSS_PERCENT.get();
        int prevDur = ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.get();
        try {
            // 0 %: no toca nada (ni desgasta).
            ServerConfig.PERMADEATH_ITEM_LOSS_PERCENT.set(0);
            ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.set(0);
            // A mutable list is required because applyDeathLoss removes stacks from the list it is
            // given, and the assertions read that same list.
            List<ItemStack> items = new java.util.ArrayList<>(
                    List.of(new ItemStack(Items.DIAMOND, 5), new ItemStack(Items.IRON_PICKAXE)));
            com.beltatix.zenkai.feature.player.death.PlayerBodyManager.applyDeathLoss(items, sp);
            helper.assertTrue(items.size() == 2 && items.get(1).getDamageValue() == 0,
                    "Con 0 % no se pierde ni se desgasta nada");

            // Desgaste solo: nada desaparece, cada objeto con durabilidad pierde su %.
            ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.set(50);
            items = new java.util.ArrayList<>(
                    List.of(new ItemStack(Items.DIAMOND, 5), new ItemStack(Items.IRON_PICKAXE)));
            com.beltatix.zenkai.feature.player.death.PlayerBodyManager.applyDeathLoss(items, sp);
            // Maximum durability is taken from a default pickaxe instance, so the expected wear
            // follows whatever the item defines.
            int max = Items.IRON_PICKAXE.getDefaultInstance().getMaxDamage();
            helper.assertTrue(items.size() == 2,
                    "Con solo desgaste no se pierde ninguna pila");
            // With a maximum of 250, for example, 50 % gives Math.round(125.0) = 125 damage.
            helper.assertTrue(items.get(1).getDamageValue() == Math.round(max * 50 / 100f),
                    "Con 50 % pierde la mitad de la durabilidad máxima; daño=" + items.get(1).getDamageValue()
                            + " de " + max);
            helper.assertTrue(items.get(0).getCount() == 5, "Un objeto sin durabilidad no cambia");

            // No rompe del todo: al 100 % queda con 1 de durabilidad.
            ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.set(100);
            items = new java.util.ArrayList<>(List.of(new ItemStack(Items.IRON_PICKAXE)));
            com.beltatix.zenkai.feature.player.death.PlayerBodyManager.applyDeathLoss(items, sp);
            // Damage of max - 1 leaves exactly 1 durability point, so 100 % wear stops short of
            // breaking the item.
            helper.assertTrue(items.get(0).getDamageValue() == max - 1,
                    "Al 100 % queda con 1 de durabilidad, no se rompe");

            // Pérdida total: se van todas las pilas...
            ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.set(0);
            ServerConfig.PERMADEATH_ITEM_LOSS_PERCENT.set(100);
            items = new java.util.ArrayList<>(
                    List.of(new ItemStack(Items.DIAMOND, 5), new ItemStack(Items.IRON_PICKAXE)));
            com.beltatix.zenkai.feature.player.death.PlayerBodyManager.applyDeathLoss(items, sp);
            helper.assertTrue(items.isEmpty(), "Con 100 % de pérdida no queda ninguna pila");

            // ...y a un porcentaje medio se pierde más o menos esa fracción del total de pilas.
            ServerConfig.PERMADEATH_ITEM_LOSS_PERCENT.set(50);
            items = new java.util.ArrayList<>();
            // 200 single-diamond stacks at 50 % should leave about 100. The wide window of 41 to
            // 159 lets the result vary around that value without failing.
            for (int i = 0; i < 200; i++) {
                items.add(new ItemStack(Items.DIAMOND));
            }
            com.beltatix.zenkai.feature.player.death.PlayerBodyManager.applyDeathLoss(items, sp);
            helper.assertTrue(items.size() > 40 && items.size() < 160,
                    "Con 50 % se pierde más o menos la mitad; quedan " + items.size());
        } finally {
            // Restores both loss settings even if an assertion above threw.
            ServerConfig.PERMADEATH_ITEM_LOSS_PERCENT.set(prevLoss);
            ServerConfig.PERMADEATH_DURABILITY_LOSS_PERCENT.set(prevDur);
        }
        helper.succeed();
    }
}
