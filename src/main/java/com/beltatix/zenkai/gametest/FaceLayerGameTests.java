package com.beltatix.zenkai.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.face.FaceLayer;
import com.beltatix.zenkai.feature.race.face.FacePartDef;
import com.beltatix.zenkai.feature.race.face.RaceFaceTraits;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Capas de cara con color ({@link FacePartDef}): parseo del layers[] y sus
 * atajos, razas en cabecera, contrato de red, y heterocromía con los colores
 * por forma del datapack cargado.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FaceLayerGameTests {
    private FaceLayerGameTests() {
    }

    // ── Lectura del JSON ──────────────────────────────────────────────────

    private static final ResourceLocation PART_ID =
            ResourceLocation.fromNamespaceAndPath("test_addon", "eyes/hetero");

    /**
     * All parts share PART_ID, and parser warnings are appended to the caller's list, so one list
     * can gather warnings across several parses.
     */
    private static FacePartDef parse(FaceCategory category, String json, List<String> warnings) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        return FacePartDef.parse(PART_ID, category, o, warnings::add);
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void parsesLayersShorthandAndColors(GameTestHelper helper) {
        List<String> warn = new ArrayList<>();

        // layers[] completo: cada color nombrado, y la herencia por categoría.
        FacePartDef d = parse(FaceCategory.EYES, "{ "
                + "\"races\": [\"human\", \"saiyan\"], \"exclude_races\": [\"saiyan\"], \"sort\": 5,\n"
                + "  \"layers\": [\n"
                + "    {\"texture\": \"test_addon:textures/a.png\", \"color\": \"none\"},\n"
                + "    {\"texture\": \"test_addon:textures/l.png\", \"color\": \"eye_left\"},\n"
                + "    {\"texture\": \"test_addon:textures/r.png\", \"color\": \"EYE_RIGHT\"},\n"
                + "    {\"texture\": \"test_addon:textures/s.png\", \"color\": \"#FF8800\"},\n"
                + "    {\"texture\": \"test_addon:textures/x.png\"}\n"
                + "  ] }", warn);
        // Five layers in, five out: the layer with no color is kept, not dropped.
        helper.assertTrue(d.layers().size() == 5, "5 capas");
        helper.assertTrue(d.layers().get(1).color() == FaceLayer.Color.EYE_LEFT, "eye_left");
        // Color names are matched case-insensitively, so "EYE_RIGHT" reads the same as
        // "eye_right".
        helper.assertTrue(d.layers().get(2).color() == FaceLayer.Color.EYE_RIGHT, "mayúsculas aceptadas");
        helper.assertTrue(d.layers().get(3).color() == FaceLayer.Color.FIXED
                        && d.layers().get(3).fixedRgb() == 0xFF8800, "#RRGGBB = color fijo");
        // A layer without "color" takes its category's default. For EYES that default is EYE, not
        // EYE_LEFT.
        helper.assertTrue(d.layers().get(4).color() == FaceLayer.Color.EYE,
                "capa sin color = el de la categoría (EYES -> eye)");
        // "saiyan" is in both lists and exclude_races wins. MAJIN is absent from "races", so a
        // non-empty races list acts as an allow-list.
        helper.assertTrue(d.allows(Race.HUMAN) && !d.allows(Race.SAIYAN) && !d.allows(Race.MAJIN),
                "races menos exclude_races");
        helper.assertTrue(d.sort() == 5, "sort");

        // Atajo de cara única: texture solo = una capa con la herencia.
        FacePartDef brows = parse(FaceCategory.EYEBROWS,
                "{ \"texture\": \"test_addon:textures/b.png\" }", warn);
        // In EYEBROWS, the single-texture shorthand inherits HAIR, the category default.
        helper.assertTrue(brows.layers().size() == 1
                && brows.layers().get(0).color() == FaceLayer.Color.HAIR,
                "atajo texture en cejas = una capa con color de pelo");
        helper.assertTrue(brows.allows(Race.HUMAN) && brows.allows(Race.SAIYAN),
                "sin races = cualquier raza (con cejas)");
        // These three races are refused even when "races" is omitted, so the category itself
        // restricts them.
        helper.assertTrue(!brows.allows(Race.NAMEKIAN) && !brows.allows(Race.ARCOSIAN)
                && !brows.allows(Race.MAJIN), "cejas: nunca para Namek/Arcosiano/Majin");

        // Capa con eyebrow: true = trazo de ceja dentro del ojo (Namek no ve la
        // ceja, pero el resto del ojo sí).
        FacePartDef browEye = parse(FaceCategory.EYES, "{ \"layers\": ["
                + "{\"texture\": \"test_addon:textures/w.png\", \"color\": \"none\"},"
                + "{\"texture\": \"test_addon:textures/b.png\", \"color\": \"hair\", "
                + "\"eyebrow\": true}] }", warn);
        FaceLayer white = browEye.layers().get(0);
        FaceLayer stroke = browEye.layers().get(1);
        helper.assertTrue(stroke.eyebrow() && !white.eyebrow(),
                "eyebrow se lee del JSON (defecto false)");
        // Hiding is decided per layer. The eyebrow stroke is hidden on Namekian while the plain
        // white layer of the same part still shows.
        helper.assertTrue(RaceFaceTraits.shows(Race.HUMAN, FaceCategory.EYES, stroke)
                        && !RaceFaceTraits.shows(Race.NAMEKIAN, FaceCategory.EYES, stroke)
                        && RaceFaceTraits.shows(Race.NAMEKIAN, FaceCategory.EYES, white),
                "la ceja de un ojo no se pinta en Namek");
        // The eyebrow flag never removes the part from a race's list. Only the flagged layer is
        // hidden.
        helper.assertTrue(browEye.allows(Race.MAJIN),
                "un ojo con ceja sigue siendo elegible en Majin (solo se oculta la ceja)");

        // MAX_LAYERS: con más capas se recorta al límite y se avisa.
        StringBuilder many = new StringBuilder("{ \"layers\": [");
        // Twelve layers, four over the cap of eight. The comma goes before every element except
        // the first, so the JSON array stays valid.
        for (int i = 0; i < 12; i++) {
            many.append(i > 0 ? "," : "").append("{\"texture\": \"test_addon:textures/").append(i).append(".png\"}");
        }
        many.append("] }");
        // Earlier parses may have left warnings, so the list is cleared first. Otherwise
        // !warn.isEmpty() would not prove that the cap itself warned.
        warn.clear();
        FacePartDef capped = parse(FaceCategory.MOUTH, many.toString(), warn);
        helper.assertTrue(capped.layers().size() == 8 && !warn.isEmpty(),
                "más de MAX_LAYERS capas: se recorta y avisa");

        // Variantes que la red no lleva: una clave de más de 32 caracteres y las que pasan de 16.
        StringBuilder vs = new StringBuilder("{ \"layers\": [{\"texture\": \"test_addon:textures/v.png\"}], \"variants\": {\"")
                .append("k".repeat(33)).append("\": [{\"texture\": \"test_addon:textures/k.png\"}]");
        for (int i = 0; i < 17; i++) vs.append(",\"v").append(i).append("\": [{\"texture\": \"test_addon:textures/v.png\"}]");
        warn.clear();
        FacePartDef variants = parse(FaceCategory.MOUTH, vs.append("} }").toString(), warn);
        helper.assertTrue(variants.variants().size() == 16 && warn.size() == 2,
                "la clave larga y la variante 17 se dejan con aviso: " + variants.variants().keySet() + " " + warn);

        // Errores duros: sin capas ni atajo, o color desconocido.
        boolean threw = false;
        try {
            // No "layers" and no "texture" is a hard error, not a warning. Any exception type is
            // accepted here.
            parse(FaceCategory.NOSE, "{ \"sort\": 1 }", warn);
        } catch (Exception e) {
            threw = true;
        }
        helper.assertTrue(threw, "sin layers ni texture debe fallar (el cargador salta el archivo)");
        threw = false;
        try {
            parse(FaceCategory.NOSE, "{ \"layers\": [{\"texture\": \"a:b.png\", \"color\": \"purpura\"}] }", warn);
        } catch (Exception e) {
            threw = true;
        }
        helper.assertTrue(threw, "color desconocido debe fallar");

        // race_layers: capas por raza que REEMPLAZAN a las normales.
        FacePartDef withRace = parse(FaceCategory.EYES, "{ "
                + "\"layers\": [ {\"texture\": \"test_addon:textures/n.png\", \"color\": \"eye_left\"} ],\n"
                + "  \"race_layers\": { \"arcosian\": [ {\"texture\": \"test_addon:textures/a.png\", \"color\": \"eye_right\"} ],\n"
                + "                   \"no_existe\": [ {\"texture\": \"test_addon:textures/x.png\"} ] } }", warn);
        helper.assertTrue(withRace.layersFor(Race.ARCOSIAN).get(0).texture().getPath().equals("textures/a.png"),
                "Arcosiano usa sus race_layers");
        helper.assertTrue(withRace.layersFor(Race.HUMAN).get(0).texture().getPath().equals("textures/n.png"),
                "una raza sin race_layers usa las capas normales");
        // The unknown key "no_existe" is dropped, so only "arcosian" remains in raceLayers.
        helper.assertTrue(withRace.raceLayers().size() == 1,
                "una raza desconocida en race_layers se ignora con aviso");

        // Contrato de red: todas las partes sobreviven identicas.
        for (FacePartDef original : new FacePartDef[]{d, withRace, browEye, variants}) {
            // A fresh buffer is used per part, and decode reads back exactly what encode wrote.
            // The parts cover named and fixed colors, race_layers, the eyebrow flag and variants.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            FacePartDef.STREAM_CODEC.encode(buf, original);
            FacePartDef back = FacePartDef.STREAM_CODEC.decode(buf);
            helper.assertTrue(back.equals(original),
                    "FacePartDef debe sobrevivir a la red sin cambios: " + original);
        }
        helper.succeed();
    }

    // ── Heterocromía y colores por forma ──────────────────────────────────

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void heterochromiaAndFormColors(GameTestHelper helper) {
        // The three colors are all distinct, so each resolved value shows which source it came
        // from.
        PlayerVisualAttachment v = new PlayerVisualAttachment();
        v.setEyeColorRgb(0x0000FF);      // ojo izquierdo (y derecho por defecto)
        v.setHairColorRgb(0x111111);
        v.setSkinColorRgb(0xC08060);
        ResourceLocation t = ResourceLocation.fromNamespaceAndPath("test_addon", "t.png");
        FaceLayer left = new FaceLayer(t, FaceLayer.Color.EYE_LEFT, 0);
        FaceLayer right = new FaceLayer(t, FaceLayer.Color.EYE_RIGHT, 0);
        FaceLayer hair = new FaceLayer(t, FaceLayer.Color.HAIR, 0);

        // Herencia: un ojo derecho sin color da lo mismo que el izquierdo.
        helper.assertTrue(right.resolveRgb(v, null) == 0x0000FF, "derecho = izquierdo por defecto");
        // Until the right eye is set it mirrors the left. Setting it separates the two eyes.
        v.setEyeColorRightRgb(0x00FF00);
        helper.assertTrue(left.resolveRgb(v, null) == 0x0000FF
                && right.resolveRgb(v, null) == 0x00FF00, "heterocromía: cada ojo su color");

        // Piel, blanco y sombreado de piel por raza.
        helper.assertTrue(new FaceLayer(t, FaceLayer.Color.SKIN, 0).resolveRgb(v, null)
                == 0xC08060, "skin");
        // NONE resolves to plain white 0xFFFFFF, whatever the player's colors.
        helper.assertTrue(new FaceLayer(t, FaceLayer.Color.NONE, 0).resolveRgb(v, null)
                == 0xFFFFFF, "none = blanco");
        helper.assertTrue(RaceFaceTraits.shadeSkin(Race.HUMAN, 0xC08060) == 0xC08060,
                "humano: piel sin cambio");
        int namek = RaceFaceTraits.shadeSkin(Race.NAMEKIAN, 0x2DC31E);
        // Only the green channel is checked: 0xC3 in the input must come out lower but above zero.
        helper.assertTrue(((namek >> 8) & 0xFF) < 0xC3 && ((namek >> 8) & 0xFF) > 0,
                "Namek: piel de boca más oscura");

        // eyeColorRight sobrevive a save()/load() (NBT) y a la hidratación
        // SERVIDOR <- cliente (loadCosmeticFromClient); un negativo queda en -1.
        PlayerVisualAttachment re = new PlayerVisualAttachment();
        // v still holds right = 0x00FF00 here. The -5 below is applied to re only, so v also
        // carries that value into loadCosmeticFromClient.
        re.load(v.save());
        helper.assertTrue(re.getEyeColorRightRgb() == 0x00FF00, "eyeColorRight debe guardarse");
        re.setEyeColorRightRgb(-5);
        helper.assertTrue(re.getEyeColorRightRgb() == -1 && re.resolvedEyeColorRightRgb() == 0x0000FF,
                "negativo = sin heterocromía");
        PlayerVisualAttachment srv = new PlayerVisualAttachment();
        srv.loadCosmeticFromClient(v.save());
        helper.assertTrue(srv.getEyeColorRightRgb() == 0x00FF00, "eyeColorRight debe pasar la lista blanca");

        // Color por forma desde el datapack cargado: eye_rgb tinta los ojos,
        // hair_rgb las cejas.
        FormDef eyeForm = null;
        FormDef hairForm = null;
        // Takes the first form that tints eyes and the first that tints hair, which may be the
        // same form. If the datapack is not loaded, both stay null and the assert fails.
        for (FormDef f : FormDef.all()) {
            if (eyeForm == null && f.tintsEyes()) {
                eyeForm = f;
            }
            if (hairForm == null && f.tintsHair()) {
                hairForm = f;
            }
        }
        helper.assertTrue(eyeForm != null && hairForm != null,
                "el datapack debe traer formas con eye_rgb y hair_rgb");
        // The mask keeps the low 24 bits so the value compares with resolveRgb's RGB result.
        int formEye = eyeForm.eyeRgb() & 0xFFFFFF;
        // Ojos: ambos lados siguen el eye_rgb de la forma (pisa la heterocromía).
        helper.assertTrue(left.resolveRgb(v, eyeForm) == formEye
                        && right.resolveRgb(v, eyeForm) == formEye,
                "eye_rgb de la forma pisa los dos ojos (" + eyeForm.id() + ")");
        // Cejas: el pelo del jugador, o el hair_rgb de la forma.
        helper.assertTrue(hair.resolveRgb(v, null) == 0x111111, "cejas = color de pelo del jugador");
        // With a form, the eyebrow color follows hair_rgb instead of the player's 0x111111.
        helper.assertTrue(hair.resolveRgb(v, hairForm) == (hairForm.hairRgb() & 0xFFFFFF),
                "cejas siguen el hair_rgb de la forma (" + hairForm.id() + ")");
        helper.succeed();
    }

}
