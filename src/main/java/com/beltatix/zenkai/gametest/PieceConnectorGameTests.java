/*
 * Game test that places a piece connector block and feeds its save handler the payload its screen
 * would send, with a context built for a mock player. It checks the defaults of a new connector
 * and that a valid socket id and facing name are stored. It also checks that a payload with an
 * invalid socket leaves the stored facing as it was.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.content.blockentity.PieceConnectorBlockEntity;
import com.beltatix.zenkai.network.SavePieceConnectorPayload;
import com.beltatix.zenkai.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** El conector de piezas guarda el socket y la orientación que manda su pantalla. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PieceConnectorGameTests {

    private PieceConnectorGameTests() {}

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void savePayloadStoresSocketAndFacing(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer sp = helper.makeMockServerPlayerInLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        // Flag 3 updates neighbours and notifies clients. The placed state must create the
        // PieceConnectorBlockEntity that is checked next.
        level.setBlock(pos, ModBlocks.PIECE_CONNECTOR.get().defaultBlockState(), 3);
        helper.assertTrue(level.getBlockEntity(pos) instanceof PieceConnectorBlockEntity, "El bloque lleva su block entity");
        PieceConnectorBlockEntity be = (PieceConnectorBlockEntity) level.getBlockEntity(pos);
        // A new connector must report DEFAULT_SOCKET and face NORTH before any save.
        helper.assertTrue(be.getSocket().equals(PieceConnectorBlockEntity.DEFAULT_SOCKET) && be.getFacing() == Direction.NORTH,
                "Un conector nuevo: zenkai:default mirando al norte");

        // The socket arrives as a namespaced string and the facing as a lowercase direction name,
        // so "east" must become Direction.EAST.
        PieceConnectorBlockEntity.handleSave(new SavePieceConnectorPayload(pos, "zenkai:tower_door", "east"),
                ZenkaiGameTestHelpers.fakeCtx(sp));
        helper.assertTrue(be.getSocket().equals(ResourceLocation.fromNamespaceAndPath("zenkai", "tower_door"))
                && be.getFacing() == Direction.EAST, "Se guarda: " + be.getSocket() + " " + be.getFacing());

        // Un socket que no es un id válido no se guarda.
        PieceConnectorBlockEntity.handleSave(new SavePieceConnectorPayload(pos, "no es un id", "up"),
                ZenkaiGameTestHelpers.fakeCtx(sp));
        // Only facing is checked here: had this payload been saved, facing would read UP. EAST
        // still being stored shows the invalid socket also kept the facing from changing.
        helper.assertTrue(be.getFacing() == Direction.EAST, "Lo inválido no se guarda");
        helper.succeed();
    }
}
