package com.beltatix.zenkai.gametest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.race.hair.HairPacks;
import com.beltatix.zenkai.feature.race.hair.HairStyleDef;
import com.beltatix.zenkai.feature.race.hair.strand.CustomHairCodes;
import com.beltatix.zenkai.feature.race.hair.strand.DbcHairCodec;
import com.beltatix.zenkai.feature.race.hair.strand.DmzHairCodec;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodeException;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodes;
import com.beltatix.zenkai.feature.race.hair.strand.HairPackWriter;
import com.beltatix.zenkai.feature.race.hair.strand.HairRampColors;
import com.beltatix.zenkai.feature.race.hair.strand.Strand;
import com.beltatix.zenkai.feature.race.hair.strand.StrandBlend;
import com.beltatix.zenkai.feature.race.hair.strand.StrandColors;
import com.beltatix.zenkai.feature.race.hair.strand.StrandGeoWriter;
import com.beltatix.zenkai.feature.race.hair.strand.StrandLimits;
import com.beltatix.zenkai.feature.race.hair.strand.StrandSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.Deflater;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.joml.Matrix4d;
import org.joml.Vector3d;

/** Pruebas GameTest de los códigos de pelo. */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class StrandCodecGameTests {

    /**
     * Holds only static tests, which the GameTest holder finds by scanning.
     */
    private StrandCodecGameTests() {}

    // ── Códigos propios DMZ (v1/v4/v5, base + variantes) ────────────────────────────

    private static CompoundTag dmzStrand(int id, int length) {
        CompoundTag t = new CompoundTag();
        t.putInt("i", id);
        t.putInt("l", length);
        return t;
    }

    /** Peinado de prueba con un mechón frontal y uno en la cara superior, este con color propio
     *  en formato hex. */
    private static CompoundTag dmzHair(String name, float frontRx) {
        CompoundTag hair = new CompoundTag();
        hair.putInt("v", 5);
        hair.putString("n", name);
        hair.putString("gc", "#000000");

        ListTag front = new ListTag();
        CompoundTag f = dmzStrand(0, 3);
        f.putFloat("rx", frontRx);
        f.putFloat("cx", 15f);
        front.add(f);
        hair.put("F", front);

        ListTag top = new ListTag();
        // Slot 5 on a 4-column grid: 5 = 1×4 + 1, so row 1 and column 1.
        CompoundTag t = dmzStrand(405, 2); // ranura 5 de la cara superior: fila 1, columna 1
        t.putFloat("cw", 3f);
        t.putString("c", "#FF0000");
        top.add(t);
        hair.put("T", top);
        return hair;
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void dmzCodesRoundTrip(GameTestHelper helper) {
        try {
            // Base sola, en las tres versiones: el ancla sale de la rejilla y la rotación es la suya.
            for (int version : new int[] {1, 4, 5}) {
                String code = DmzHairCodec.encode(dmzHair("Prueba", -90f), version, false);
                helper.assertTrue(code.startsWith("DMZ" + version + ":"), "prefijo v" + version);
                List<Component> warns = new ArrayList<>();
                StrandSet.Variants v = DmzHairCodec.decode(code, warns::add);
                StrandSet s = v.base();
                // A single-hair code carries no form variants.
                helper.assertTrue(!v.hasForms(), "un código suelto no trae formas");
                helper.assertTrue("Prueba".equals(s.name()), "nombre del código");
                helper.assertTrue(s.strands().size() == 2 && s.cubeCount() == 5,
                    "v" + version + ": 2 mechones / 5 cubos, hay " + s.strands().size() + " / " + s.cubeCount());

                Strand front = s.strands().get(0);
                // These values are exactly representable, so == is exact. The 7.85f checks below
                // need the decoder to yield that same float bit for bit.
                helper.assertTrue(front.ax() == -3f && front.ay() == 7.25f && front.az() == -4f,
                    "ancla de la ranura 0 de la cara frontal");
                helper.assertTrue(front.rx() == -90f && front.order() == Strand.RotationOrder.XYZ,
                    "rotación absoluta, orden X·Y·Z");

                Strand top = s.strands().get(1);
                // Cara superior, ranura 5: col 1, fila 1 → ax -1, ay 7.85, az -1.
                helper.assertTrue(top.ax() == -1f && top.ay() == 7.85f && top.az() == -1f,
                    "ancla de la ranura 5 de arriba (fila 1, columna 1)");
                helper.assertTrue(top.segments().get(0).w() == 3f, "ancho de cubo cw");
                // 3 × 0.85 = 2.55 is not exact in float, hence the tolerance.
                helper.assertTrue(Math.abs(top.segments().get(1).w() - 3f * 0.85f) < 0.00001, "cada cubo al 85% del anterior");
                helper.assertTrue(top.rgb() == 0xFF0000, "color por mechón leído");
                // A per-strand colour is kept but must produce a warning.
                helper.assertTrue(!warns.isEmpty(), "aviso de colores por mechón");

                // Solape entre cubos de un mechón.
                helper.assertTrue(front.segments().get(0).y0() == 0f && front.segments().get(1).y0() < 0f, "solape entre cubos");
            }

            // Pareja base+SSJ en código de juego.
            CompoundTag set = new CompoundTag();
            set.put("B", dmzHair("Base", -90f));
            // Only the rotation differs from B, so the check at ssj() can tell the variant from
            // the base.
            set.put("S", dmzHair("Base", -60f));
            // true writes the game form with variant keys, whose prefix is "DMZF" and not "DMZ".
            String full = DmzHairCodec.encode(set, 5, true);
            helper.assertTrue(full.startsWith("DMZF5:"), "prefijo de juego");
            HairCodes.Decoded d = HairCodes.decode(full);
            helper.assertTrue(d.format() == HairCodes.Format.DMZ, "formato detectado");
            helper.assertTrue(d.variants().ssj() != null && d.variants().ssj2() == null && d.variants().ssj3() == null,
                "juego: base + SSJ");
            helper.assertTrue(d.variants().ssj().strands().get(0).rx() == -60f, "la variante SSJ es la suya");

            // Claves largas (Base/SSJ3).
            CompoundTag longSet = new CompoundTag();
            longSet.put("Base", dmzHair("L", -90f));
            longSet.put("SSJ3", dmzHair("L", -30f));
            HairCodes.Decoded dl = HairCodes.decode(DmzHairCodec.encode(longSet, 4, true));
            // Long keys ("Base", "SSJ3") must map to the same slots as the short ones.
            helper.assertTrue(dl.variants().ssj3() != null && dl.variants().ssj() == null, "claves largas");
        } catch (HairCodeException e) {
            helper.fail("código propio ilegible: " + e.getMessage());
        }
        helper.succeed();
    }

    // ── Códigos propios DMZ v2.2 ────────────────────────────────────────────────────

    /** Peinado v2.2 de prueba: un mechón de 3 segmentos en la cara superior, con estrechamiento,
     *  empuje, curva de base y un desplazamiento por articulación. */
    private static CompoundTag dmz22Hair(int version) {
        CompoundTag hair = new CompoundTag();
        hair.putInt("v", version);
        hair.putString("n", "Nuevo");

        CompoundTag s = new CompoundTag();
        s.putInt("i", 400);
        s.putInt("sg", 3);
        s.putFloat("ln", 6f);
        s.putFloat("w", 3f);
        s.putFloat("tp", 0.5f); // estrechamiento tp^t por segmento
        s.putFloat("ox", 1f);
        s.putFloat("bx", 40f);  // curva de base: la segunda articulación queda a 20°
        ListTag so = new ListTag();
        CompoundTag o = new CompoundTag();
        // k picks the segment the offset applies to. Segment 1 ends up with tx 1 and dy 2.
        o.putInt("k", 1);
        o.putFloat("ox", 1f);
        o.putFloat("ls", 2f);
        so.add(o);
        s.put("so", so);
        ListTag top = new ListTag();
        top.add(s);
        hair.put("T", top);
        return hair;
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void dmz22CodesDecode(GameTestHelper helper) {
        try {
            // Pareja base + SSJ4 en código de juego.
            CompoundTag set = new CompoundTag();
            set.put("B", dmz22Hair(7));
            set.put("S4", dmz22Hair(7));
            // Version 22 is written as "DMZF22:". The inner "v" (7 or 6) decides how lengths are
            // read.
            String code = DmzHairCodec.encode(set, 22, true);
            helper.assertTrue(code.startsWith("DMZF22:"), "prefijo v2.2");
            HairCodes.Decoded d = HairCodes.decode(code);
            helper.assertTrue(d.variants().ssj4() != null && d.variants().ssj() == null, "juego con SSJ4");

            StrandSet base = d.variants().base();
            Strand s = base.strands().get(0);
            // ox = 1 shifts only x, to -2. y and z stay at the top-face grid values.
            helper.assertTrue(s.ax() == -2f && s.ay() == 7.85f && s.az() == -3f, "ancla de la rejilla + ox");
            helper.assertTrue(s.segments().size() == 3, "sg = 3 segmentos");

            // v7: largos 2, 4 y 4.
            Strand.Segment g0 = s.segments().get(0);
            Strand.Segment g1 = s.segments().get(1);
            Strand.Segment g2 = s.segments().get(2);
            helper.assertTrue(near(g0.y1(), 2f) && near(g1.y1(), 4f) && near(g2.y1(), 4f),
                "largos v7: " + g0.y1() + ", " + g1.y1() + ", " + g2.y1());
            // Taper runs t from 0 at the root to 1 at the last segment: 3 × 0.5⁰ = 3 and 3 × 0.5¹
            // = 1.5.
            helper.assertTrue(near(g0.w(), 3f) && near(g2.w(), 1.5f), "estrechamiento tp^t");
            helper.assertTrue(near(g1.cx(), 20f) && near(g1.tx(), 1f) && near(g1.dy(), 2f),
                "curva por articulación y desplazamiento");
            // Con desplazamiento no hay solape; sin él, sí.
            helper.assertTrue(g1.y0() == 0f && g2.y0() < 0f, "solape solo sin desplazamiento");

            // Misma fila en v6: largos absolutos.
            StrandSet v6 = HairCodes.decode(DmzHairCodec.encode(dmz22Hair(6), 22, false)).variants().base();
            // The same hair row read as v6 must give a different last length than v7 (2 instead of
            // 4).
            helper.assertTrue(near(v6.strands().get(0).segments().get(2).y1(), 2f), "largos v6 absolutos");

            // Modelo por forma: ssj4 va a su variante; ssj1, sin SSJ, cae a la base.
            ResourceLocation ssj4 = CustomHairCodes.model(code, ResourceLocation.fromNamespaceAndPath("zenkai", "ssj4"));
            ResourceLocation ssj1 = CustomHairCodes.model(code, ResourceLocation.fromNamespaceAndPath("zenkai", "ssj1"));
            helper.assertTrue(ssj4 != null && ssj4.getPath().endsWith("/ssj4"), "ssj4 -> SSJ4");
            // A form with no variant of its own falls back to the base model.
            helper.assertTrue(ssj1 != null && ssj1.getPath().endsWith("/base"), "ssj1 sin SSJ -> base");
        } catch (HairCodeException e) {
            helper.fail("código v2.2 propio ilegible: " + e.getMessage());
        }
        helper.succeed();
    }

    private static boolean near(float a, float b) {
        // Absolute tolerance, suited to the small lengths and angles in these tests.
        return Math.abs(a - b) < 0.001f;
    }

    // ── Sombreado de rampa (auto-shade) ─────────────────────────────────────────────

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hairRampShades(GameTestHelper helper) {
        // Negro, dorado, castaño y azul: sombra y luz varían con el tono; el tono 0 es el color tal cual.
        for (int base : new int[] {0x1A1A1A, 0xFFE55C, 0x6B3A1E, 0x4FA3E0}) {
            int dark = HairRampColors.shade(base, -1f);
            int light = HairRampColors.shade(base, 1f);
            helper.assertTrue(HairRampColors.shade(base, 0f) == base,
                String.format("%06X: el tono 0 es el color tal cual", base));
            helper.assertTrue(luma(dark) < luma(base) && luma(light) > luma(base),
                String.format("%06X: sombra %06X y luz %06X", base, dark, light));
        }
        // El negro lleva luces.
        helper.assertTrue(luma(HairRampColors.shade(0x1A1A1A, 1f)) > 0x3C,
            "negro con luces");
        // El aclarado levanta los tonos casi negros sin tocar los claros.
        int liftedBlack = HairRampColors.lift(0x000000);
        helper.assertTrue(luma(liftedBlack) > 5 && luma(liftedBlack) < 35,
            String.format("negro aclarado %06X", liftedBlack));
        helper.assertTrue(HairRampColors.lift(0xFFE55C) == 0xFFE55C,
            "el dorado no se aclara");
        // La sombra se queda en el mismo tono: la del dorado mantiene G <= R (ocre, no verde).
        int goldShadow = HairRampColors.shade(0xFFE55C, -1f);
        // The green channel must not exceed red, or the gold shadow would drift toward green.
        helper.assertTrue(((goldShadow >> 8) & 0xFF) <= ((goldShadow >> 16) & 0xFF),
            String.format("sombra del dorado %06X: G <= R (ocre, no verde)", goldShadow));
        helper.succeed();
    }

    // ── Morfeo SSJ↔SSJ (StrandBlend + id virtuales) ─────────────────────────────────

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void strandBlendMorphs(GameTestHelper helper) {
        // Dos mechones emparejados por ranura, con geometría distinta; uno solo en cada pelo.
        Strand shared = plain(2, 0f).withKey(5);
        Strand sharedLong = new Strand(0f, 8f, 0f, 350f, 0f, 0f, Strand.RotationOrder.XYZ,
            1f, 1f, 1f, plain(4, 0f).segments(), -1, 5);
        Strand onlyA = plain(1, 0f).withKey(7);
        Strand onlyB = plain(3, 0f).withKey(9);
        StrandSet a = new StrandSet("a", List.of(shared, onlyA));
        StrandSet b = new StrandSet("b", List.of(sharedLong, onlyB));

        // The endpoints must return the very same instance, not a copy.
        helper.assertTrue(StrandBlend.blend(a, b, 0f) == a, "t = 0 es la de partida");
        helper.assertTrue(StrandBlend.blend(a, b, 1f) == b, "t = 1 es la de destino");

        StrandSet mid = StrandBlend.blend(a, b, 0.5f);
        helper.assertTrue(mid.strands().size() == 3, "3 mechones (1 emparejado + 1 que se va + 1 que llega)");
        // Emparejado: gira 0 → 350 por el camino corto (-10°), con los segmentos rellenados a 4.
        Strand m = mid.strands().get(0);
        helper.assertTrue(m.key() == 5 && m.segments().size() == 4, "emparejado por ranura, con relleno hasta 4 segmentos");
        // 0→350 takes the short way, -10°. Halfway is -5, which is the same as 355.
        helper.assertTrue(near(m.rx(), -5f) || near(m.rx(), 355f), "0 -> 350 grados por el camino corto: " + m.rx());
        // a has 2 segments and b has 4. Missing segments grow from zero, so at t = 0.5 a padded
        // 2-long segment is 1 long.
        helper.assertTrue(near(m.segments().get(3).y1(), 1f), "el segmento de relleno va por la mitad de su largo");
        // El que se va se queda a medio encoger; el que llega, a medio crecer.
        Strand going = mid.strands().get(1);
        Strand coming = mid.strands().get(2);
        helper.assertTrue(going.key() == 7 && near(going.segments().get(0).y1(), 1f), "el que se va, a medio encoger");
        helper.assertTrue(coming.key() == 9 && near(coming.segments().get(0).w(), 1f), "el que llega, a medio crecer");

        // Los id virtuales de paso.
        helper.assertTrue(CustomHairCodes.blendStep(0.5f) == 12, "paso a mitad");
        helper.assertTrue(CustomHairCodes.isBlend(ResourceLocation.fromNamespaceAndPath("zenkai_custom_hair", "abc/base_to_ssj_6")),
            "id de paso reconocido");

        // El color también se mueve: el medio entre negro y dorado es la mezcla por canal.
        int half = HairRampColors.mix(0x1A1A1A, 0xFFE55C, 0.5f);
        int r = (half >> 16) & 0xFF, g = (half >> 8) & 0xFF, bl = half & 0xFF;
        helper.assertTrue(r >= g && g > bl && luma(half) > luma(0x1A1A1A) && luma(half) < luma(0xFFE55C),
            String.format("mitad negro/dorado %06X", half));
        helper.succeed();
    }

    // ── Color por segmento / por cubo ───────────────────────────────────────────────

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void strandColorsPalette(GameTestHelper helper) {
        // Tres mechones: sin color, negro entero, y con segmento rojo y punta blanca.
        Strand plainS = plain(2, 0f);
        // The rgb slot -1 means no own colour. This one is set.
        Strand black = new Strand(0f, 8f, 0f, 0f, 0f, 0f, Strand.RotationOrder.XYZ, 1f, 1f, 1f,
            plain(2, 0f).segments(), 0x1A1A1A, 3);       // mechón negro
        List<Strand.Segment> tipped = new ArrayList<>(plain(3, 0f).segments());
        Strand.Segment g = tipped.get(1);
        tipped.set(1, new Strand.Segment(g.tx(), g.dy(), g.tz(), g.cx(), g.cy(), g.cz(), g.w(), g.d(),
            g.y0(), g.y1(), 0xFF0000));                  // segmento medio rojo
        Strand tip = new Strand(0f, 8f, 0f, 0f, 0f, 0f, Strand.RotationOrder.XYZ, 1f, 1f, 1f,
            tipped, -1, 4, 0xFFFFFF);                    // punta blanca
        StrandSet set = new StrandSet("c", List.of(plainS, black, tip));

        StrandColors.Palette p = StrandColors.of(set);
        helper.assertTrue(!p.plain() && p.column(0, 0) == 0 && p.column(0, 1) == 0,
            "sin color propio: columna 0");
        int blackCol = p.column(1, 0);
        helper.assertTrue(blackCol > 0 && p.column(1, 1) == blackCol,
            "mechón negro: una columna propia");
        helper.assertTrue(p.column(2, 0) == 0, "raíz de un mechón con punta: color de pelo");
        int red = p.column(2, 1);
        int white = p.column(2, 2);
        helper.assertTrue(red > 0 && red != blackCol && white > 0 && white != red,
            "segmento rojo y punta blanca");

        // Resolución: encendidos → sus colores; apagados (o forma que tiñe) → todo del pelo.
        int[] on = p.resolve(0x335577, 1f);
        int[] off = p.resolve(0x335577, 0f);
        helper.assertTrue(on[0] == 0x335577 && on[blackCol] == 0x1A1A1A
            && on[red] == 0xFF0000 && on[white] == 0xFFFFFF, "encendidos: los colores del código");
        boolean allHair = true;
        for (int c : off) allHair &= c == 0x335577;
        helper.assertTrue(allHair, "apagados (o forma que tiñe): todo del color de pelo");

        // El geo pone cada cubo en su columna (U de la cara north).
        JsonObject geo = StrandGeoWriter.write("colores", set).geo();
        Set<Integer> us = new TreeSet<>();
        for (var bone : geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones")) {
            var cubes = bone.getAsJsonObject().getAsJsonArray("cubes");
            if (cubes == null) continue; // huesos sin cubos
            for (var c : cubes) {
                us.add(c.getAsJsonObject().getAsJsonObject("uv").getAsJsonObject("north")
                    .getAsJsonArray("uv").get(0).getAsInt());
            }
        }
        // Every cube U must be one of the palette columns, with no strays.
        helper.assertTrue(us.equals(new TreeSet<>(List.of(0, blackCol, red, white))),
            "columnas en el geo: " + us);
        helper.succeed();
    }

    /**
     * Per-mille luma weights 299/587/114 with integer division, range 0–255. Example: 0x1A1A1A
     * gives 26.
     */
    private static int luma(int rgb) {
        return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
    }

    // ── Cadenas DBC ─────────────────────────────────────────────────────────────────

    /** Un mechón DBC: siete campos de dos dígitos. */
    private static String dbcStrand(int l, int x, int y, int z, int b, int p, int t) {
        // %02d pads each field to two digits, giving 14 digits per strand. A value over 99 would
        // widen the field and shift every later cell.
        return String.format("%02d%02d%02d%02d%02d%02d%02d", l, x, y, z, b, p, t);
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void dbcStringsDecode(GameTestHelper helper) {
        try {
            // Cadena G2 (786 dígitos): un mechón en la celda 0, otro en la 45, final "20".
            StringBuilder g2 = new StringBuilder();
            g2.append(dbcStrand(50, 50, 50, 50, 60, 50, 18));
            // Cell 0 is appended before the loop, so the loop adds cells 1–55. 56 cells × 14
            // digits = 784, plus the final "20" = 786.
            for (int i = 1; i < 56; i++) {
                g2.append(i == 45 ? dbcStrand(99, 40, 50, 60, 50, 50, 60) : "00000000000000");
            }
            g2.append("20");
            helper.assertTrue(g2.length() == 786, "cadena G2 de prueba mal armada");

            HairCodes.Decoded d = HairCodes.decode(g2.toString());
            helper.assertTrue(d.format() == HairCodes.Format.DBC, "786 dígitos = DBC");
            StrandSet s = d.variants().base();
            // 2 mechones: el de la celda 0 y el de la 45; los de largo 0 no cuentan.
            helper.assertTrue(s.strands().size() == 2, "2 mechones (los de largo 0 no cuentan), hay " + s.strands().size());

            Strand front = s.strands().get(0);
            helper.assertTrue(front.segments().size() == 3, "l=50: base + segmentos 1 y 2");
            helper.assertTrue(Math.abs(front.ax() - 2.999f) < 0.0001 && Math.abs(front.ay() - 7.5f) < 0.0001
                    && Math.abs(front.az() + 3.999f) < 0.0001,
                "ancla DBC convertida a render");
            helper.assertTrue(front.order() == Strand.RotationOrder.ZYX, "orden Z·Y·X");
            // Frente: curvatura en X, con signo invertido.
            helper.assertTrue(front.segments().get(1).cx() < 0f && front.segments().get(1).cz() == 0f,
                "frente: curvatura en X, con signo invertido");
            // Caja base reflejada en Y.
            helper.assertTrue(front.segments().get(0).y0() == -2f && front.segments().get(0).y1() == 1f,
                "caja base reflejada en Y");

            helper.assertTrue(!d.warnings().isEmpty(),
                "T>18 avisa de que SSJ1/SSJ2 son aproximados");
            StrandSet.Variants v = d.variants();
            helper.assertTrue(v.ssj() != null && v.ssj2() != null && v.ssj3() == null && v.ssj4() == null,
                "DBC trae SSJ y SSJ2 aproximados; SSJ3/SSJ4 quedan a los defaults de Zenkai");
            // El mechón de T=60 cambia de rotación en SSJ.
            Strand topBase = v.base().strands().get(1);
            Strand topSsj = v.ssj().strands().get(1);
            // Base and SSJ are compared by index, so strand order must match between variants.
            helper.assertTrue(Math.abs(topSsj.rx() - topBase.rx()) > 10f, "el mechón con T=60 cambia de rotación en SSJ");
            // SSJ2 alarga el mechón: 3 -> 4 segmentos.
            helper.assertTrue(v.ssj().strands().get(0).segments().size() == 3
                && v.ssj2().strands().get(0).segments().size() == 4, "SSJ2 alarga el mechón: 3 -> 4 segmentos");

            // G1: sin reacción no hay variantes.
            StringBuilder g1 = new StringBuilder("1505050");
            for (int i = 1; i < 56; i++) g1.append("0505050");
            helper.assertTrue(!HairCodes.decode(g1.toString()).variants().hasForms(),
                "G1 rellena T=00: sin reacción no hay variantes (defaults de Zenkai)");

            // G1: l=1 da 2 segmentos.
            StrandSet old = HairCodes.decode(g1.toString()).variants().base();
            helper.assertTrue(old.strands().size() == 1 && old.strands().get(0).segments().size() == 2,
                "G1: l=1 -> 2 segmentos");

            // Entrada basura: error claro.
            expectError(helper, () -> DbcHairCodec.decode("123", w -> {}), "dbc_length");
        } catch (HairCodeException e) {
            helper.fail("cadena propia ilegible: " + e.getMessage());
        }
        helper.succeed();
    }

    // ── Límites, presupuesto y entradas basura ──────────────────────────────────────

    private static Strand plain(int segments, float v) {
        List<Strand.Segment> segs = new ArrayList<>();
        // The first segment has no offset. Later ones move up 2, the previous cube's length, so
        // cubes meet end to end. v is the curvature passed in.
        for (int i = 0; i < segments; i++) segs.add(new Strand.Segment(i == 0 ? 0f : 2f, v, 0f, 0f, 2f, 2f, 0f, 2f));
        return new Strand(0f, 8f, 0f, 0f, 0f, 0f, Strand.RotationOrder.XYZ, 1f, 1f, 1f, segs, -1);
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void limitsAndGarbage(GameTestHelper helper) {
        // Demasiados mechones → tope con aviso.
        List<Strand> many = new ArrayList<>();
        for (int i = 0; i < 300; i++) many.add(plain(2, 0f));
        List<Component> warns = new ArrayList<>();
        StrandSet clamped = StrandLimits.clamp(new StrandSet(null, many), warns::add);
        // Only the first 80 strands survive, and a warning must be emitted.
        helper.assertTrue(clamped.strands().size() == 80 && !warns.isEmpty(), "300 mechones -> 80 con aviso");

        // Segmentos sin freno: topa en cubos totales y por mechón.
        List<Strand> longOnes = new ArrayList<>();
        // 20 strands × 20 segments = 400 cubes requested. The total is cut to 256, and no strand
        // may keep more than 32.
        for (int i = 0; i < 20; i++) longOnes.add(plain(20, 5f)); // 400 cubos pedidos
        StrandSet cut = StrandLimits.clamp(new StrandSet(null, longOnes), w -> {});
        helper.assertTrue(cut.cubeCount() == 256, "tope de cubos, hay " + cut.cubeCount());
        for (Strand s : cut.strands()) helper.assertTrue(s.segments().size() <= 32, "tope por mechón");

        // NaN/infinitos y escalas absurdas se quedan en algo sano.
        Strand nan = new Strand(Float.NaN, 1e9f, 0f, Float.POSITIVE_INFINITY, 0f, 0f, Strand.RotationOrder.XYZ,
            -2f, 0f, 100f, List.of(new Strand.Segment(Float.NaN, 0f, 0f, 0f, 2f, 2f, 0f, 2f)), -1);
        Strand sane = StrandLimits.clamp(new StrandSet(null, List.of(nan)), w -> {}).strands().get(0);
        // Worked outcome: ax NaN→0, ay 1e9→64, rx ∞→0, sx -2→2, sy 0→positive, sz 100→8, and a NaN
        // segment dy→0.
        helper.assertTrue(sane.ax() == 0f && sane.ay() == 64f && sane.rx() == 0f
            && sane.sx() == 2f && sane.sy() > 0f && sane.sz() == 8f
            && sane.segments().get(0).dy() == 0f, "NaN, infinitos y escalas absurdas se acotan");

        // Entradas basura: cada una falla con su error.
        expectError(helper, () -> HairCodes.decode("hola"), "unknown_format");
        // Whitespace-only input must report "empty" and not "unknown_format", so the input is
        // trimmed before format detection.
        expectError(helper, () -> HairCodes.decode("   "), "empty");
        expectError(helper, () -> HairCodes.decode("DMZ9:AAAA"), "dmz_version");
        expectError(helper, () -> HairCodes.decode("DMZ5:ab$cd"), "bad_char");
        // 32768 characters after the prefix must be rejected before any decoding.
        expectError(helper, () -> HairCodes.decode("DMZ5:" + "A".repeat(32768)), "too_long");
        expectError(helper, () -> HairCodes.decode("DMZ5:Zm9vYmFy"), null); // raw deflate inválido

        // Bomba de descompresión: 1 MB de ceros comprimidos.
        Deflater def = new Deflater(9, true);
        def.setInput(new byte[1_048_576]);
        def.finish();
        byte[] buf = new byte[65536];
        // One deflate call is enough here because finish() was set and the output fits easily in
        // 64 KiB.
        int n = def.deflate(buf);
        // end() frees the native zlib state, which the garbage collector does not reclaim
        // promptly.
        def.end();
        byte[] bomb = Arrays.copyOf(buf, n);
        // The alphabet is URL-safe Base64. About 1 MiB of zeros deflates to roughly a kilobyte, so
        // the decoder must stop on inflated size ("too_big") and not on input length.
        expectError(helper, () -> HairCodes.decode("DMZ5:" + DmzHairCodec.toBase(bomb,
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_")), "too_big");

        // Estructura sin mechones.
        CompoundTag empty = new CompoundTag();
        empty.putInt("v", 5);
        expectError(helper, () -> HairCodes.decode(DmzHairCodec.encode(empty, 5, false)), "no_strands");
        helper.succeed();
    }

    /**
     * A null key accepts any HairCodeException. Any other exception fails at once. No exception
     * leaves got null, and that fails too.
     */
    private static void expectError(GameTestHelper helper, Throwing r, String key) {
        String got;
        try {
            r.run();
            got = null;
        } catch (HairCodeException e) {
            got = e.getMessage();
        } catch (Exception e) {
            // helper.fail throws, so the return only satisfies definite assignment of got.
            helper.fail("excepción no controlada: " + e);
            return;
        }
        helper.assertTrue(got != null, "debía fallar" + (key == null ? "" : " con " + key));
        helper.assertTrue(key == null || key.equals(got), "esperaba " + key + ", fue " + got);
    }

    // ── Escritura GEO y pack ────────────────────────────────────────────────────────

    /** El geo escrito reproduce la cadena de transformaciones de cada mechón: cada cubo de salida
     *  cae donde la matriz esperada pone sus esquinas. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void geoWriterMatchesStrandChain(GameTestHelper helper) {
        // Mechones con ángulos de toda clase (incluidos XYZ negativos y ZYX) y segmentos curvos.
        List<Strand.Segment> segs = List.of(
            new Strand.Segment(0f, 0f, 0f, 0f, 2.2f, 1.8f, -1f, 2f),
            new Strand.Segment(1.5f, 20f, -10f, 35f, 2f, 2f, -0.2f, 3f),
            new Strand.Segment(2.5f, -15f, 30f, 5f, 1.6f, 1.4f, 0f, 2.5f),
            new Strand.Segment(0.7f, 1.2f, -0.4f, 10f, 20f, -30f, 1.2f, 1.2f, -0.1f, 2f));
        StrandSet set = new StrandSet(null, List.of(
            new Strand(2f, 7.25f, -4f, -70f, 25f, 10f, Strand.RotationOrder.XYZ, 1.5f, 1.5f, 1.5f, segs, -1),
            new Strand(-3f, 7.5f, 3f, 40f, -80f, 120f, Strand.RotationOrder.ZYX, 1f, 1f, 1f, segs, -1),
            // Dos cubos con 90° entre ellos.
            new Strand(0f, 8f, 0f, 0f, 0f, 0f, Strand.RotationOrder.XYZ, 1f, 1f, 1f,
                List.of(new Strand.Segment(0f, 0f, 90f, 0f, 2f, 2f, 0f, 2f),
                    new Strand.Segment(2f, 90f, 0f, 0f, 2f, 2f, 0f, 2f)), -1)));

        StrandGeoWriter.Result r = StrandGeoWriter.write("test", set);
        // 10 cubes = 4 + 4 + 2 segments. approximated 0 means the writer found an exact pose for
        // every rotation, including the negative and ZYX ones.
        helper.assertTrue(r.cubes() == 10 && r.approximated() == 0,
            "10 cubos exactos, hay " + r.cubes() + " (" + r.approximated() + " aprox.)");
        JsonObject geo = r.geo().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonArray bones = geo.getAsJsonArray("bones");
        List<String> names = new ArrayList<>();
        // All names are gathered before the parent check, so a parent that appears later in the
        // array still counts.
        for (JsonElement b : bones) names.add(b.getAsJsonObject().get("name").getAsString());

        // Todo hueso enlaza con uno del modelo y los mechones cuelgan de armorHead; sus cubos salen
        // en el orden en que el writer recorre los mechones.
        JsonArray cubes = new JsonArray();
        for (JsonElement b : bones) {
            JsonObject o = b.getAsJsonObject();
            if (o.has("parent")) helper.assertTrue(names.contains(o.get("parent").getAsString()), "padre inexistente");
            // Only "zh_s" bones are strand bones. Other bones are still checked for a valid parent
            // but add no cubes.
            if (o.get("name").getAsString().startsWith("zh_s")) {
                helper.assertTrue(o.get("parent").getAsString().equals("armorHead"),
                    "los mechones cuelgan de armorHead");
                cubes.addAll(o.getAsJsonArray("cubes"));
            }
        }
        helper.assertTrue(cubes.size() == 10, "un hueso por mechón con sus cubos, hay " + cubes.size());

        // Reconstruir la cadena de cada mechón y comparar las 8 esquinas de cada cubo.
        int k = 0;
        for (Strand s : set.strands()) {
            // m is never reset inside a strand. Each segment's translate and rotate act in the
            // previous segment's frame, and that is what chains the cubes. The strand scale comes
            // before the segments, so their offsets are scaled too.
            Matrix4d m = new Matrix4d().translate(s.ax(), s.ay(), s.az());
            rot(m, s.order(), s.rx(), s.ry(), s.rz());
            m.scale(s.sx(), s.sy(), s.sz());
            for (Strand.Segment g : s.segments()) {
                m.translate(g.tx(), g.dy(), g.tz());
                rot(m, s.order(), g.cx(), g.cy(), g.cz());
                JsonObject cube = cubes.get(k++).getAsJsonObject();
                double err = maxCornerError(m, g, cube);
                helper.assertTrue(err < 0.002, "cubo " + (k - 1) + ": esquinas a " + err + " px de su sitio");
            }
        }
        helper.succeed();
    }

    private static void rot(Matrix4d m, Strand.RotationOrder order, float x, float y, float z) {
        double rx = Math.toRadians(x), ry = Math.toRadians(y), rz = Math.toRadians(z);
        // XYZ builds Rx·Ry·Rz and ZYX builds Rz·Ry·Rx. This must follow the same order the writer
        // uses, or every corner comparison drifts.
        if (order == Strand.RotationOrder.XYZ) m.rotateX(rx).rotateY(ry).rotateZ(rz);
        else m.rotateZ(rz).rotateY(ry).rotateX(rx);
    }

    /** Distancia máxima entre las 8 esquinas que pone la matriz esperada (más 24 en Y) y las del
     *  cubo escrito (espejo X incluido). */
    private static double maxCornerError(Matrix4d expected, Strand.Segment g, JsonObject cube) {
        // Giro del cubo sobre su pivote, con X espejado y los ángulos X/Y negados.
        double[] o = arr(cube, "origin"), sz = arr(cube, "size");
        double[] pv = arr(cube, "pivot"), rt = arr(cube, "rotation");
        // The expected cube pose is rebuilt as pivot, then rotation, then pivot back, all in the
        // mirrored frame: pivot X is negated, and the X and Y angles are negated while Z keeps its
        // sign. JOML post-multiplies, so a point turns about X first, then Y, then Z.
        Matrix4d gl = new Matrix4d()
            .translate(-pv[0], pv[1], pv[2])
            .rotateZ(Math.toRadians(rt[2])).rotateY(Math.toRadians(-rt[1])).rotateX(Math.toRadians(-rt[0]))
            .translate(pv[0], -pv[1], -pv[2]);
        double worst = 0;
        for (int i = 0; i < 8; i++) {
            // Esquina local i (bit 0: x, bit 1: y, bit 2: z).
            double lx = (i & 1) == 0 ? -g.w() / 2f : g.w() / 2f;
            double ly = (i & 2) == 0 ? g.y0() : g.y1();
            double lz = (i & 4) == 0 ? -g.d() / 2f : g.d() / 2f;
            // The written cubes sit 24 units higher than the strand frame, so the expected corners
            // are raised to match.
            Vector3d want = expected.transformPosition(new Vector3d(lx, ly, lz))
                .add(0, 24, 0);
            // La esquina correspondiente del cubo escrito (origin + size).
            double rx = -(o[0] + sz[0]), rx1 = -o[0]; // espejo X
            Vector3d got = gl.transformPosition(new Vector3d(
                (i & 1) == 0 ? rx : rx1,
                (i & 2) == 0 ? o[1] : o[1] + sz[1],
                (i & 4) == 0 ? o[2] : o[2] + sz[2]));
            worst = Math.max(worst, want.distance(got));
        }
        return worst;
    }

    private static double[] arr(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        return new double[] {a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble()};
    }

    /** Manifiesto de pack: estilos por código y por malla, razas heredadas del pack y overrides
     *  locales resueltos al mismo pack. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void hairPackManifest(GameTestHelper helper) {
        try {
            String dmz = DmzHairCodec.encode(dmzHair("Mi Pelo", -90f), 5, true);
            StringBuilder dbc = new StringBuilder();
            dbc.append(dbcStrand(50, 50, 50, 50, 60, 50, 18));
            for (int i = 1; i < 56; i++) dbc.append("00000000000000");
            dbc.append("20");

            JsonObject pack = new JsonObject();
            pack.addProperty("name", "Pack mixto");
            pack.add("races", JsonParser.parseString("[\"human\",\"saiyan\"]"));
            JsonArray styles = new JsonArray();
            styles.add(JsonParser.parseString("{\"id\":\"a\",\"format\":\"dmz\",\"name\":\"A\",\"code\":\"" + dmz + "\","
                + "\"form_overrides\":{\"zenkai:ssj1\":\"b\"}}")); // override local: id sin prefijo
            styles.add(JsonParser.parseString("{\"id\":\"b\",\"format\":\"dbc\",\"code\":\"" + dbc + "\"}"));
            // This entry and "rara" are the only rejects, and each gives one warning. The count of
            // 2 below depends on that.
            styles.add(JsonParser.parseString("{\"id\":\"mala\",\"format\":\"dbc\",\"code\":\"" + dmz + "\"}")); // código DMZ marcado como DBC → se salta
            styles.add(JsonParser.parseString("{\"id\":\"auto\",\"code\":\"" + dbc + "\"}")); // sin "format": se adivina
            styles.add(JsonParser.parseString("{\"id\":\"rara\",\"format\":\"xyz\",\"code\":\"" + dbc + "\"}")); // format desconocido: fuera
            styles.add(JsonParser.parseString("{\"id\":\"cubos\",\"model\":\"prueba:geo/hair/x.geo.json\"}")); // malla propia, textura por defecto
            pack.add("styles", styles);

            ResourceLocation packId = ResourceLocation.fromNamespaceAndPath("prueba", "mixto");
            List<String> warns = new ArrayList<>();
            HairPacks.Parsed p = HairPacks.parse(packId, pack, warns::add);
            helper.assertTrue("Pack mixto".equals(p.folder().name()), "nombre de la carpeta");
            helper.assertTrue(p.styles().size() == 4,
                "a, b, auto y cubos entran; mala y rara no: " + p.styles().size());
            // Index 3 assumes kept styles stay in file order: a, b, auto, cubos.
            HairStyleDef geo = p.styles().get(3);
            helper.assertTrue(geo.representation() == HairStyleDef.Representation.GEO
                    && geo.model() != null && geo.texture().getPath().endsWith("flat_white.png"),
                "estilo de cubos con la textura blanca por defecto");
            helper.assertTrue(warns.size() == 2, "dos avisos: " + warns);

            HairStyleDef a = p.styles().get(0);
            helper.assertTrue(a.id().toString().equals("prueba:mixto/a") && packId.equals(a.folder()),
                "id con el pack y carpeta del pack: " + a.id());
            helper.assertTrue(a.allows(Race.SAIYAN) && !a.allows(Race.NAMEKIAN), "las razas del pack se heredan");
            // Override local: "b" resuelto al mismo pack ("prueba:mixto/b").
            helper.assertTrue(a.formOverrides().values().stream().allMatch(v -> v.toString().equals("prueba:mixto/b")),
                "override local resuelto al mismo pack");
            helper.assertTrue("A".equals(a.displayName().getString()), "nombre literal del peinado");
            helper.assertTrue(a.representation() == HairStyleDef.Representation.CODE, "siempre por código");
        } catch (Exception e) {
            helper.fail("hair pack manifest: " + e);
        }
        helper.succeed();
    }

    /** Escritura a disco: layout completo y JSON legibles; y las tres negativas
     *  (carpeta existente sin replace, nombre inválido, replace limpio). */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void packWriterLayoutAndSafety(GameTestHelper helper) {
        Path root = null;
        try {
            root = Files.createTempDirectory("zenkai_hair_packs_test");
            // Worked example: "../Goku SSJ!" becomes "goku_ssj". Path parts and punctuation are
            // dropped and the rest is lower-cased with "_" for spaces.
            helper.assertTrue("goku_ssj".equals(HairPackWriter.sanitize("../Goku SSJ!")), "nombre saneado");
            helper.assertTrue(HairPackWriter.sanitize("../..") == null, "nada utilizable -> null");
            // The temp directory is fresh, so the first default name is import_1.
            helper.assertTrue(HairPackWriter.nextDefaultName(root).equals("import_1"), "nombre por defecto");

            CompoundTag set = new CompoundTag();
            set.put("B", dmzHair("Mi Pelo", -90f));
            set.put("S", dmzHair("Mi Pelo", -50f));
            // S2 is identical to S, so the writer deduplicates it. Only base and one SSJ style are
            // written.
            set.put("S2", dmzHair("Mi Pelo", -50f)); // igual que S: no da estilo propio
            HairCodes.Decoded d = HairCodes.decode(DmzHairCodec.encode(set, 5, true));
            HairPackWriter.Report rep = HairPackWriter.write(root, "Mi Pelo", d, false);
            helper.assertTrue(rep.name().equals("mi_pelo") && rep.styles().equals(List.of("mi_pelo", "mi_pelo_ssj")),
                "estilos escritos: " + rep.styles());

            Path folder = root.resolve("mi_pelo");
            for (String f : new String[] {
                "pack.mcmeta",
                "assets/zenkai_hair/geo/hair/mi_pelo.geo.json",
                "assets/zenkai_hair/geo/hair/mi_pelo_ssj.geo.json",
                "assets/zenkai_hair/lang/en_us.json",
                "data/zenkai_hair/zenkai_hair_styles/mi_pelo.json",
                "data/zenkai_hair/zenkai_hair_styles/mi_pelo_ssj.json"}) {
                helper.assertTrue(Files.isRegularFile(folder.resolve(f)), "falta " + f);
            }
            // Las entradas se leen con el mismo parser del juego.
            JsonObject entry = JsonParser.parseString(
                Files.readString(folder.resolve("data/zenkai_hair/zenkai_hair_styles/mi_pelo.json"))).getAsJsonObject();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("zenkai_hair", "mi_pelo");
            HairStyleDef def = HairStyleDef.parse(id, entry, w -> {});
            ResourceLocation ssj = ResourceLocation.fromNamespaceAndPath("zenkai_hair", "mi_pelo_ssj");
            helper.assertTrue(def.selectable() && def.model().getNamespace().equals("zenkai_hair"),
                "base elegible y con su geo");
            // Las 11 formas con pelo SSJ van a la única variante distinta.
            helper.assertTrue(def.formOverrides().size() == 11
                    && def.formOverrides().values().stream().allMatch(ssj::equals),
                "las 11 formas con pelo SSJ (SSJ1-4, Blue, Rosé, sus Evolution, Beast, Legendario y Legendario Pleno) van a la única variante distinta: " + def.formOverrides());
            JsonObject variant = JsonParser.parseString(
                Files.readString(folder.resolve("data/zenkai_hair/zenkai_hair_styles/mi_pelo_ssj.json"))).getAsJsonObject();
            helper.assertTrue(!HairStyleDef.parse(ssj, variant, w -> {}).selectable(), "la variante no sale en la lista");

            // Carpeta existente sin replace: error claro.
            expectError(helper, () -> HairPackWriter.write(root(folder), "mi_pelo", d, false), "exists");
            // Nombre que no hay forma de dejar como identificador.
            expectError(helper, () -> HairPackWriter.write(root(folder), "!!!", d, false), "bad_name");
            // Replace: reescribe limpio y la geo de la variante que ya no existe no queda.
            HairPackWriter.write(root, "mi_pelo", HairCodes.decode(DmzHairCodec.encode(dmzHair("x", -90f), 5, false)), true);
            helper.assertTrue(!Files.exists(folder.resolve("assets/zenkai_hair/geo/hair/mi_pelo_ssj.geo.json")),
                "replace borra la variante que ya no existe");
        } catch (Exception e) {
            helper.fail("hair_packs: " + e);
        } finally {
            // Clean-up runs even when an assertion throws.
            if (root != null) deleteQuietly(root);
        }
        helper.succeed();
    }

    private static Path root(Path folder) {
        return folder.getParent();
    }

    private static void deleteQuietly(Path root) {
        try (Stream<Path> walk = Files.walk(root)) {
            // Reverse path order puts children before their parents, so each directory is empty by
            // the time it is deleted.
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(p);
        } catch (IOException ignored) {
        }
    }

    /**
     * Unlike Runnable, this lets the lambdas throw checked exceptions.
     */
    private interface Throwing {
        void run() throws Exception;
    }
}
