package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibrary;
import com.beltatix.zenkai.feature.race.hair.CustomHairLibraryPacket;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;
import com.beltatix.zenkai.feature.race.hair.strand.CustomHairCodes;
import com.beltatix.zenkai.feature.race.hair.strand.DmzHairCodec;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodeException;
import com.beltatix.zenkai.feature.race.hair.strand.StrandSet;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * La biblioteca de pelos propios del personaje y qué viaja a cada lado del juego.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class CustomHairLibraryGameTests {

    private CustomHairLibraryGameTests() {}

    private static final ResourceLocation CLASSIC =
            ResourceLocation.fromNamespaceAndPath("zenkai", "classic");

    /** Un pelo con un mechón superior de {@code cubes} cubos. */
    private static CompoundTag hair(String name, int cubes) {
        // The tag declares version 5, matching the version passed to encode. Its only strand list,
        // "T", holds one entry whose "l" is the cube count. Varying the cube count gives distinct
        // codes for the same name.
        CompoundTag hair = new CompoundTag();
        hair.putInt("v", 5);
        hair.putString("n", name);
        ListTag top = new ListTag();
        CompoundTag t = new CompoundTag();
        t.putInt("i", 400);
        t.putInt("l", cubes);
        top.add(t);
        hair.put("T", top);
        return hair;
    }

    private static String code(String name, int cubes) {
        // This encodes a single hair tag with the flag false. The form-variant test encodes a set
        // keyed by form with the flag true.
        return DmzHairCodec.encode(hair(name, cubes), 5, false);
    }

    /** Las reglas de añadir, el tope y el quitar. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void libraryRules(GameTestHelper helper) {
        try {
            PlayerVisualAttachment v = new PlayerVisualAttachment();

            // An empty name means the entry takes the name stored in the code, here "Goku".
            CustomHairLibrary.Entry a = CustomHairLibraryPacket.tryAdd(
                    v, Race.SAIYAN, true, "", code("Goku", 2));
            helper.assertTrue(a.name().equals("Goku") && v.getCustomHairs().size() == 1,
                    "nombre del código");

            // Nombre genérico: se numera.
            CustomHairLibrary.Entry b = CustomHairLibraryPacket.tryAdd(
                    v, Race.SAIYAN, true, "", code("Custom", 3));
            // The generic code name "Custom" is not kept as is. It gets a number, so the first one
            // becomes "Custom 1".
            helper.assertTrue(b.name().equals("Custom 1"), "nombre genérico numerado: " + b.name());

            // Los espacios al pegar no cambian el id.
            helper.assertTrue(a.id().equals(CustomHairLibrary.idOf(" " + code("Goku", 2) + "\n")),
                    "el id no depende de espacios al pegar");

            // Adding the same code again is rejected as "duplicate", even though the name is left
            // empty.
            expect(helper, () -> CustomHairLibraryPacket.tryAdd(v, Race.SAIYAN, true, "", code("Goku", 2)),
                    "duplicate");
            // With the enabling flag false, the add is rejected as "disabled" before anything else
            // is checked.
            expect(helper, () -> CustomHairLibraryPacket.tryAdd(v, Race.SAIYAN, false, "", code("X", 4)),
                    "disabled");
            expect(helper, () -> CustomHairLibraryPacket.tryAdd(v, Race.NAMEKIAN, true, "", code("X", 4)),
                    "no_hair_race");
            expect(helper, () -> CustomHairLibraryPacket.tryAdd(v, Race.SAIYAN, true, "", "DMZ5:basura!"),
                    "bad_char");
            expect(helper, () -> CustomHairLibraryPacket.tryAdd(
                            v, Race.SAIYAN, true, "", "DMZ5:" + "A".repeat(30000)), "too_long");

            // Tope de la biblioteca.
            int i = 0;
            // Every add here uses its own cube count (5, 6, 7…), so no code repeats and
            // "duplicate" is never hit. A rejection throws and ends the test through the catch.
            while (v.getCustomHairs().size() < 16) {
                CustomHairLibraryPacket.tryAdd(v, Race.SAIYAN, true, "Extra " + i, code("x", 5 + i));
                i++;
            }
            // A count of 30 is outside the 5+i range used while filling, so "library_full" is the
            // only reason left for the rejection.
            expect(helper, () -> CustomHairLibraryPacket.tryAdd(v, Race.SAIYAN, true, "", code("Otro", 30)),
                    "library_full");
            helper.assertTrue(v.getCustomHairs().size() == 16, "tope de la biblioteca");

            // Quitar el puesto: cae a classic y sale de la biblioteca.
            v.setHairStyleId(a.styleId());
            helper.assertTrue(v.activeCustomHair() != null, "puesto");
            // remove returns true only when the removed entry was the one being worn. The style
            // then falls back to classic.
            helper.assertTrue(CustomHairLibraryPacket.remove(v, Race.SAIYAN, a.id()), "era el puesto");
            helper.assertTrue(CLASSIC.equals(v.getHairStyle()) && v.findCustomHair(a.id()) == null,
                    "cae a classic");
            // Quitar otro no toca lo puesto.
            helper.assertTrue(!CustomHairLibraryPacket.remove(v, Race.SAIYAN, b.id()),
                    "quitar otro no cambia lo puesto");
        } catch (HairCodeException e) {
            // fail throws, so succeed below runs only when no code was rejected.
            helper.fail("código propio rechazado: " + e.getMessage());
        }
        helper.succeed();
    }

    /** Qué viaja a disco, a los demás jugadores, al cliente y en el snapshot. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void whatTravelsWhere(GameTestHelper helper) {
        try {
            PlayerVisualAttachment v = new PlayerVisualAttachment();
            CustomHairLibrary.Entry a = CustomHairLibraryPacket.tryAdd(
                    v, Race.SAIYAN, true, "", code("A", 2));
            CustomHairLibraryPacket.tryAdd(v, Race.SAIYAN, true, "", code("B", 3));
            v.setHairStyleId(a.styleId());

            // A disco: la biblioteca entera.
            PlayerVisualAttachment disk = new PlayerVisualAttachment();
            // saveFull carries the whole library plus the worn entry.
            disk.load(v.saveFull());
            helper.assertTrue(disk.getCustomHairs().size() == 2 && disk.activeCustomHair() != null,
                    "saveFull lleva todo");

            // A los demás jugadores: solo lo puesto.
            PlayerVisualAttachment seen = new PlayerVisualAttachment();
            // saveForTracker carries one entry, the worn one, with the same code.
            seen.load(v.saveForTracker());
            helper.assertTrue(seen.getCustomHairs().size() == 1 && seen.activeCustomHair() != null
                            && seen.activeCustomHair().code().equals(a.code()),
                    "a los demás solo el puesto");

            // save() no lleva la biblioteca.
            helper.assertTrue(!v.save().contains("customHairs"),
                    "save() (snapshot y paquete del cliente) sin biblioteca");

            // El snapshot no toca la biblioteca.
            CompoundTag snapshot = new PlayerVisualAttachment().save();
            // Loading a save() tag taken from a blank attachment keeps the two entries in the
            // library.
            v.load(snapshot);
            helper.assertTrue(v.getCustomHairs().size() == 2, "el snapshot no toca la biblioteca");

            // Del cliente al servidor: un id ajeno a la biblioteca se ignora;
            // uno propio se acepta.
            PlayerVisualAttachment server = new PlayerVisualAttachment();
            server.load(v.saveFull());
            // Classic is set as a baseline, so a client id that gets ignored shows up as classic
            // still being there.
            server.setHairStyle(CLASSIC);
            CompoundTag fromClient = new CompoundTag();
            // This id has the custom format but is not in the server's library.
            fromClient.putString("hairStyleId", "custom:0123456789ab");
            server.loadCosmeticFromClient(fromClient);
            helper.assertTrue(CLASSIC.equals(server.getHairStyle()), "id ajeno a la biblioteca: se ignora");
            fromClient.putString("hairStyleId", a.styleId());
            server.loadCosmeticFromClient(fromClient);
            helper.assertTrue(server.activeCustomHair() != null, "id de la biblioteca: se acepta");

            // Una raza con pelo lo conserva; una sin pelo lo pierde.
            helper.assertTrue(!HairCatalog.reconcile(Race.SAIYAN, server), "Saiyan lo conserva");
            helper.assertTrue(HairCatalog.reconcile(Race.NAMEKIAN, server)
                            && server.getHairStyle() == null,
                    "Namek (sin pelo) lo pierde");
        } catch (HairCodeException e) {
            helper.fail("código propio rechazado: " + e.getMessage());
        }
        helper.succeed();
    }

    /**
     * Las variantes por forma de un pelo importado: sin forma o con formas de
     * pelo de base, el modelo base; las formas SSJ sin su variante caen a SSJ;
     * y un código ilegible no da modelo.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void formVariantsForImportedHair(GameTestHelper helper) {
        // Both variants share the name "Base" and differ only in cubes: B has 2 and S has 3.
        CompoundTag set = new CompoundTag();
        set.put("B", hair("Base", 2));
        set.put("S", hair("Base", 3));
        String full = DmzHairCodec.encode(set, 5, true);
        String id = CustomHairLibrary.idOf(full);

        // A null form gives the base model at "<id>/base".
        ResourceLocation base = CustomHairCodes.model(full, null);
        helper.assertTrue(base != null && base.getPath().equals(id + "/base"), "sin forma: base, es " + base);

        // The set has only B and S, so every SSJ-family form here lands on "<id>/ssj".
        for (String form : new String[] {"ssj1", "ssj2", "ssj3", "ssj4", "ssj_blue", "ssj_rose", "beast"}) {
            ResourceLocation m = CustomHairCodes.model(
                    full, ResourceLocation.fromNamespaceAndPath("zenkai", form));
            helper.assertTrue(m != null && m.getPath().equals(id + "/ssj"),
                    form + ": sin SSJ2/SSJ3 cae a SSJ, es " + m);
        }
        for (String form : new String[] {"ssj_god", "ultra_instinct", "ultra_instinct_sign", "ultra_ego"}) {
            ResourceLocation m = CustomHairCodes.model(
                    full, ResourceLocation.fromNamespaceAndPath("zenkai", form));
            helper.assertTrue(m != null && m.getPath().equals(id + "/base"),
                    form + ": pelo de la base, es " + m);
        }

        // El modelo SSJ tiene los 3 cubos de su variante.
        StrandSet ssj = CustomHairCodes.strandsFor(
                ResourceLocation.fromNamespaceAndPath("zenkai_custom_hair", id + "/ssj"));
        helper.assertTrue(ssj != null && ssj.cubeCount() == 3, "el modelo SSJ sale de su variante");

        // Un código ilegible no da modelo.
        helper.assertTrue(CustomHairCodes.model("DMZ5:nada", null) == null,
                "código ilegible: sin modelo (calvo)");
        helper.succeed();
    }

    /**
     * If nothing is thrown, got stays null and the assert fails with "was null". Any other
     * exception fails at once.
     */
    private static void expect(GameTestHelper helper, Throwing r, String key) {
        String got;
        try {
            r.run();
            got = null;
        } catch (HairCodeException e) {
            // El mensaje lleva la clave del rechazo.
            got = e.getMessage();
        } catch (Exception e) {
            helper.fail("excepción no controlada: " + e);
            return;
        }
        helper.assertTrue(key.equals(got), "esperaba " + key + ", fue " + got);
    }

    /** Una acción que puede lanzar. */
    private interface Throwing {
        void run() throws Exception;
    }
}
