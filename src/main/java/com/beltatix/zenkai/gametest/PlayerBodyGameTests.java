package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.api.event.PlayerBodyInteractEvent;
import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.content.entity.misc.PlayerBodyEntity;
import com.beltatix.zenkai.registry.ModDamageTypes;
import com.beltatix.zenkai.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Reglas del cuerpo del jugador (PlayerBodyEntity): con el griefing activado
 * el ki DESTRUYE el cuerpo y suelta su contenido; la API publica la interaccion
 * con el cuerpo; y el dano que no es ki jamas destruye nada.
 * El griefing es un config global a nivel de partida: cada test restaura su
 * valor para no contaminar al resto de la suite.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PlayerBodyGameTests {
    private PlayerBodyGameTests() {}

    /**
     * Spawns an owned body at relative (1,2,1), centred on the block. The last argument is set
     * 1000 ticks before the current game time.
     */
    private static PlayerBodyEntity body(GameTestHelper helper, ServerPlayer owner) {
        PlayerBodyEntity b = ModEntities.PLAYER_BODY.get().create(helper.getLevel());
        b.configure(owner.getUUID(), "test-owner", "human", "", "", 1.0F, helper.getLevel().getGameTime() - 1000L);
        BlockPos at = helper.absolutePos(new BlockPos(1, 2, 1));
        b.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        helper.getLevel().addFreshEntity(b);
        return b;
    }

    private static DamageSource ki(GameTestHelper helper) {
        return helper.getLevel().damageSources().source(ModDamageTypes.KI_BLAST);
    }

    /**
     * Both settings are global to the server, so finally restores them even when an assertion
     * inside body throws. Otherwise the forced values would leak into later tests.
     */
    private static void withGriefing(boolean on, Runnable body) {
        boolean prev = ServerConfig.PERMADEATH_BODY_GRIEFING.get();
        int prevGrace = ServerConfig.PERMADEATH_OWNER_GRACE_SECONDS.get();
        try {
            ServerConfig.PERMADEATH_BODY_GRIEFING.set(on);
            // Sin periodo de gracia para el dueno durante el test.
            ServerConfig.PERMADEATH_OWNER_GRACE_SECONDS.set(0);
            body.run();
        } finally {
            ServerConfig.PERMADEATH_BODY_GRIEFING.set(prev);
            ServerConfig.PERMADEATH_OWNER_GRACE_SECONDS.set(prevGrace);
        }
    }

    /** Con griefing apagado el cuerpo es intocable incluso con ki. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void kiDoesNotTouchBodyWithoutGriefing(GameTestHelper helper) {
        ServerPlayer owner = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        withGriefing(false, () -> {
            PlayerBodyEntity b = body(helper, owner);
            b.inventory().setItem(0, new ItemStack(Items.DIAMOND));
            // A false result from hurt means the hit was refused. The large amount shows that
            // refusal does not depend on how much damage is dealt.
            helper.assertTrue(!b.hurt(ki(helper), 100.0F), "Sin body_griefing el ki no debe afectar al cuerpo");
            helper.assertTrue(!b.isRemoved() && b.hasItems(), "El cuerpo y su contenido siguen intactos");
        });
        helper.succeed();
    }

    /** Con griefing: el primer impacto de ki desintegra el cuerpo y suelta su contenido. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void kiDisintegratesBodyWithGriefing(GameTestHelper helper) {
        ServerPlayer owner = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        withGriefing(true, () -> {
            PlayerBodyEntity b = body(helper, owner);
            b.inventory().setItem(0, new ItemStack(Items.DIAMOND));
            // With griefing on, even 1.0 damage is enough, so removal happens on the first ki hit
            // regardless of amount.
            helper.assertTrue(b.hurt(ki(helper), 1.0F), "Con body_griefing un impacto de ki lo desintegra");
            helper.assertTrue(b.isRemoved(), "El cuerpo desaparece");
            // The drops are searched within 3 blocks of the removed body's box, so the contents
            // must land near where the body stood.
            List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                    b.getBoundingBox().inflate(3.0), i -> i.getItem().is(Items.DIAMOND));
            helper.assertTrue(!drops.isEmpty(), "Su contenido cae al suelo");
        });
        helper.succeed();
    }

    /** El dano que no es ki jamas destruye el cuerpo, ni con griefing. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void nonKiDamageNeverHurtsBody(GameTestHelper helper) {
        ServerPlayer owner = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        withGriefing(true, () -> {
            PlayerBodyEntity b = body(helper, owner);
            DamageSource generic = helper.getLevel().damageSources().generic();
            helper.assertTrue(!b.hurt(generic, 1000.0F) && !b.isRemoved(),
                    "Solo el ki destruye un cuerpo, ni con griefing");
            // The hit leaves the body in place, so the test discards it itself to keep it out of
            // the level.
            b.discard();
        });
        helper.succeed();
    }

    /**
     * La API publica sirve: el evento se publica una vez, reconoce el cuerpo
     * propio (own=true, ally=false) y conserva el tipo de interaccion.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void interactEventKnowsOwnBody(GameTestHelper helper) {
        ServerPlayer owner = ZenkaiGameTestHelpers.raceChosenPlayer(helper);
        PlayerBodyEntity b = body(helper, owner);

        List<PlayerBodyInteractEvent> seen = new ArrayList<>();
        Consumer<PlayerBodyInteractEvent> listener = seen::add;
        // The listener is unregistered in finally so it cannot collect events from later tests.
        NeoForge.EVENT_BUS.addListener(PlayerBodyInteractEvent.class, listener);
        try {
            PlayerBodyInteractEvent.fire(owner, b, PlayerBodyInteractEvent.Kind.OPEN);
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }

        // This is checked right after fire returns, so the event must be posted synchronously
        // within fire.
        helper.assertTrue(seen.size() == 1, "Se publica una vez; se vio " + seen.size());
        helper.assertTrue(seen.get(0).own() && !seen.get(0).ally(), "Su propio cuerpo: own=true, ally=false");
        helper.assertTrue(seen.get(0).kind() == PlayerBodyInteractEvent.Kind.OPEN, "Conserva el tipo");
        b.discard();
        helper.succeed();
    }
}
