/*
 * Checks how face regions map texels in a model's own texture back to the canonical 16×16 face at
 * (16,16): identity, translation, row skipping, texture scaling, constructor rejection of bad
 * bounds, and the per-model manual lookup. One game test builds each region, asserts sampled
 * texels through a null-safe coordinate helper, and reports success only after every assertion
 * passes.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.race.face.FaceRegion;
import com.beltatix.zenkai.feature.race.face.FaceRegions;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * {@link FaceRegion}: el mapa región-cara → cara canónica sobre la textura del
 * propio modelo, y las entradas manuales de {@link FaceRegions}.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FaceRegionGameTests {
    private FaceRegionGameTests() {
    }

    /**
     * Returns false on a null texel, so an out-of-region result fails the assertion instead of
     * throwing.
     */
    private static boolean at(int[] t, int x, int y) {
        return t != null && t[0] == x && t[1] == y;
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void regionMapsCanonicalFace(GameTestHelper helper) {
        FaceRegion c = FaceRegion.CANONICAL;
        helper.assertTrue(c.isCanonical() && c.width() == 16 && c.height() == 16,
                "canónica = 16×16 en (16,16)");
        helper.assertTrue(at(c.sourceTexel(16, 16), 16, 16) && at(c.sourceTexel(31, 31), 31, 31)
                        && at(c.sourceTexel(23, 20), 23, 20),
                "canónica = identidad");
        // (15,16) is one column left of the region and (16,32) one row below it.
        helper.assertTrue(c.sourceTexel(15, 16) == null && c.sourceTexel(16, 32) == null,
                "fuera de la región = null");

        // Traslación: un modelo cuya cara sale en (16,48)-(31,63) (arcosiano).
        FaceRegion arc = new FaceRegion(16, 48, 31, 63);
        // (22,60) minus the region origin (16,48) is (6,12), plus the canonical origin gives
        // (22,28).
        helper.assertTrue(at(arc.sourceTexel(22, 60), 22, 28),
                "traslación (16,48): boca legacy en su sitio");
        helper.assertTrue(at(arc.sourceTexel(31, 63), 31, 31), "traslación: última esquina");

        // Región de 8 filas: cada fila corresponde a una de cada dos filas canónicas.
        FaceRegion half = new FaceRegion(16, 56, 31, 63);
        // Eight rows span sixteen canonical ones, so row 57 (offset 1) maps to 16+2=18 and row 63
        // to 16+14=30.
        helper.assertTrue(at(half.sourceTexel(16, 56), 16, 16) && at(half.sourceTexel(16, 57), 16, 18)
                && at(half.sourceTexel(16, 63), 16, 30), "8 filas: toma filas alternas");

        // Textura de 512: región 32×32, escala 2.
        FaceRegion big = new FaceRegion(32, 32, 63, 63, 512);
        // Offsets are halved with truncation: (33,33) gives (0,0) → (16,16), and (34,35) gives
        // (1,1) → (17,17).
        helper.assertTrue(at(big.sourceTexel(32, 32), 16, 16) && at(big.sourceTexel(33, 33), 16, 16)
                && at(big.sourceTexel(34, 35), 17, 17), "32×32: cada texel ocupa 2×2");

        // Una región mal definida debe fallar AL CARGAR, no pintar basura.
        boolean threw = false;
        try {
            // The right edge 5 lies left of the left edge 10.
            new FaceRegion(10, 10, 5, 20);
        } catch (IllegalArgumentException e) {
            threw = true;
        }
        helper.assertTrue(threw, "una región al revés debe fallar al arrancar, no pintar basura");
        threw = false;
        try {
            new FaceRegion(250, 250, 270, 270);
        } catch (IllegalArgumentException e) {
            threw = true;
        }
        helper.assertTrue(threw, "una región fuera de la textura debe fallar al arrancar");

        // Entradas manuales por modelo.
        FaceRegion manualArc = FaceRegions.manual(ResourceLocation.fromNamespaceAndPath("zenkai",
                "geo/races/arcosian_first_form_player.geo.json"));
        // The manual entry must equal the translated region built by hand above.
        helper.assertTrue(arc.equals(manualArc), "arcosian_first_form_player → (16,48)-(31,63)");
        helper.assertTrue(FaceRegions.manual(ResourceLocation.fromNamespaceAndPath("zenkai",
                        "geo/races/human_player.geo.json")) == null,
                "human_player sin entrada (cae a la lectura del modelo)");
        // A null model id yields no entry rather than an exception.
        helper.assertTrue(FaceRegions.manual(null) == null, "modelo null → sin entrada");
        helper.succeed();
    }
}
