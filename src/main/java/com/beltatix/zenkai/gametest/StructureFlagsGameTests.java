package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.registry.ModDimensions;
import com.beltatix.zenkai.worldgen.DimensionStructureData;
import com.beltatix.zenkai.worldgen.ZenkaiStructurePlacement;
import com.beltatix.zenkai.worldgen.ZenkaiWorldData;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Pruebas de las marcas de estructura colocada: viven en la dimensión, las antiguas del
 * Overworld se migran una sola vez, y {@code restore} sin force no sobrescribe.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class StructureFlagsGameTests {
	private StructureFlagsGameTests() {
	}

	@GameTest(templateNamespace = "zenkai", template = "empty")
	public static void placedFlagLivesInTheDimension(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		MinecraftServer server = level.getServer();
		// Adding the game time gives a key unlikely to be left over from an earlier run in the
		// same world. The first assertion checks that it starts unset.
		String key = "gametest_flag_" + level.getGameTime();
		helper.assertTrue(!ZenkaiStructurePlacement.isPlaced(server, level, key),
				"al principio no está marcada");
		// La marca vive en ESTA dimensión: se ve como colocada, y al quitarla deja de verse.
		// No toca los datos del Overworld.
		DimensionStructureData.get(level).markPlaced(key);
		helper.assertTrue(ZenkaiStructurePlacement.isPlaced(server, level, key),
				"marcada en la dimensión: se ve como colocada");
		// A flag in the dimension data must not be written into the Overworld data as well.
		helper.assertTrue(!ZenkaiWorldData.get(server).isPlaced(key),
				"la marca NO se guarda en los datos del Overworld");
		DimensionStructureData.get(level).unmarkPlaced(key);
		helper.assertTrue(!ZenkaiStructurePlacement.isPlaced(server, level, key),
				"al desaparecer la marca de la dimensión (dimensión borrada) vuelve a verse como NO colocada");
		helper.succeed();
	}

	@GameTest(templateNamespace = "zenkai", template = "empty")
	public static void legacyFlagMigratesOnlyOnce(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		MinecraftServer server = level.getServer();
		String key = "gametest_legacy_" + level.getGameTime();
		ZenkaiWorldData legacy = ZenkaiWorldData.get(server);
		// The flag is set only in the old Overworld data. The first isPlaced call below does the
		// migration, so it must come before the two data checks.
		legacy.markPlaced(key); // marca antigua en los datos del Overworld
		// La marca antigua cuenta como colocada (no se pisa nada), COPIA el estado a la dimensión
		// y QUITA la antigua: la migración ocurre una sola vez.
		helper.assertTrue(ZenkaiStructurePlacement.isPlaced(server, level, key),
				"una marca antigua cuenta como colocada (no se pisa nada)");
		helper.assertTrue(DimensionStructureData.get(level).isPlaced(key),
				"se copió a la dimensión");
		helper.assertTrue(!legacy.isPlaced(key),
				"y se QUITÓ la antigua, para migrar una sola vez");
		// Tras borrar la marca de la dimensión, la marca antigua YA NO resucita.
		DimensionStructureData.get(level).unmarkPlaced(key);
		// This is false only because the migration removed the old flag; otherwise the old flag
		// would count again.
		helper.assertTrue(!ZenkaiStructurePlacement.isPlaced(server, level, key),
				"tras borrar la dimensión la marca antigua ya no resucita");
		helper.succeed();
	}

	@GameTest(templateNamespace = "zenkai", template = "empty")
	public static void restoreWithoutForceNeverOverwrites(GameTestHelper helper) {
		MinecraftServer server = helper.getLevel().getServer();
		// Estructura desconocida → un único aviso.
		List<Component> unknown = ZenkaiStructurePlacement.restore(server, "no_existe", false);
		helper.assertTrue(unknown.size() == 1 && unknown.get(0).getString().contains("desconocida"),
				"estructura desconocida: " + unknown);
		// Con la dimensión del Otromundo cargada y la marca puesta en ella, `restore` sin force
		// SOLO avisa de que hace falta force. Sin dimensión cargada, avisa y no hace nada.
		ServerLevel ow = server.getLevel(ModDimensions.OTHERWORLD_LEVEL);
		// Which branch runs depends on whether the dimension is loaded. Each branch expects
		// exactly one message line.
		if (ow == null) {
			List<Component> lines = ZenkaiStructurePlacement.restore(server, "otherworld", false);
			helper.assertTrue(lines.size() == 1 && lines.get(0).getString().contains("no disponible"),
					"sin dimensión cargada avisa y no hace nada: " + lines);
		} else {
			DimensionStructureData data = DimensionStructureData.get(ow);
			// The earlier state is recorded so that finally removes only a flag this test added.
			boolean already = data.isPlaced("otherworld_palace");
			data.markPlaced("otherworld_palace");
			try {
				List<Component> lines = ZenkaiStructurePlacement.restore(server, "otherworld", false);
				helper.assertTrue(lines.size() == 1 && lines.get(0).getString().contains("force"),
						"sin force y con la marca puesta solo avisa de que hace falta force: " + lines);
			} finally {
				if (!already)
					data.unmarkPlaced("otherworld_palace"); // no dejar la marca si el mundo no la traía
			}
		}
		helper.succeed();
	}
}
