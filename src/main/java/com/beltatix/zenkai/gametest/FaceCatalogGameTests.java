/*
 * Game tests that check the face-part catalog, the per-race face rules in FaceBans, and how
 * PlayerVisualAttachment maps and repairs saved face ids. The first test only reads FaceCatalog
 * and FaceBans. It asserts which parts exist, their layer colors and eyebrow flags, which races
 * may use them, and what choices each race gets. The second feeds attachments through setFacePart,
 * NBT load and save, and FaceBans.reconcile, then asserts the resulting ids. The third swaps the
 * static catalog for an empty one and restores it in a finally block, because the other tests read
 * that same static catalog.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.FaceBans;
import com.beltatix.zenkai.feature.race.face.FaceCatalog;
import com.beltatix.zenkai.feature.race.face.FaceCategory;
import com.beltatix.zenkai.feature.race.face.FaceLayer;
import com.beltatix.zenkai.feature.race.face.FacePartDef;
import com.beltatix.zenkai.feature.race.face.LegacyFaceIds;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing turned off, the template "empty" is used by that name in the zenkai namespace
 * rather than with the class name prepended.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class FaceCatalogGameTests {
    /**
     * The class holds only static test methods, so it is never instantiated.
     */
    private FaceCatalogGameTests() {}

    /**
     * Builds ids in the zenkai namespace; every part path in these tests goes through it except
     * the foreign-namespace mouth in the migration test.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("zenkai", path);
    }

    /**
     * These ids are reused across the tests; MINIMAL is the result the assertions expect whenever
     * an eye id is banned, renamed or has no match.
     */
    private static final ResourceLocation MINIMAL = id("eyes/minimal");
    private static final ResourceLocation EXPRESSIVE = id("eyes/expressive");
    private static final ResourceLocation SOFT = id("eyes/soft");
    private static final ResourceLocation MOUTH_1 = id("mouth/neutral");

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void catalogLoadsApprovedPartsAndRaceRules(GameTestHelper helper) {
        // Existence is asserted first, so a missing part fails with a readable message before the
        // later category() calls could dereference null.
        for (ResourceLocation r : new ResourceLocation[] {MINIMAL, EXPRESSIVE, SOFT, MOUTH_1}) {
            helper.assertTrue(FaceCatalog.get(r) != null, "falta en el catálogo: " + r);
        }
        helper.assertTrue(FaceCatalog.get(MINIMAL).category() == FaceCategory.EYES, "eyes/minimal debe ser EYES");
        helper.assertTrue(FaceCatalog.get(MOUTH_1).category() == FaceCategory.MOUTH, "mouth/neutral debe ser MOUTH");

        // MINIMAL must be the default eye for every race, which is why the reconcile assertions in
        // the next test expect it for Arcosian, Human and Saiyan alike.
        for (Race r : Race.values()) {
            helper.assertTrue(FaceCatalog.get(MINIMAL).isDefaultFor(r), "minimal debe ser el ojo por defecto de " + r);
        }

        for (String n : new String[] {"narrow", "wide", "sleepy"}) {
            FacePartDef d = FaceCatalog.get(id("eyes/" + n));
            helper.assertTrue(d != null, "falta el ojo antiguo eyes/" + n);
            helper.assertTrue(d.layers().stream().anyMatch(l -> l.color() == FaceLayer.Color.HAIR),
                    "eyes/" + n + ": debe traer el trazo de cejas (capa hair)");
        }
        // The numeric paths must be absent from the catalog, yet the migration test expects a
        // saved "eyes/2" or "eyes/4" to resolve on load, so that mapping happens outside the
        // catalog.
        for (int n = 1; n <= 5; n++) {
            helper.assertTrue(FaceCatalog.get(id("eyes/" + n)) == null, "ya no hay ids numéricos: eyes/" + n);
        }
        helper.assertTrue(FaceCatalog.get(id("eyes/arched")) == null, "eyes/arched se fusionó con minimal");
        // Both the rename map and the index lookup must land on MINIMAL, so a save carrying either
        // form ends up with the same eye.
        helper.assertTrue(LegacyFaceIds.renamed(id("eyes/arched")).equals(MINIMAL)
                && LegacyFaceIds.fromIndex(FaceCategory.EYES, 5).equals(MINIMAL),
                "un save con eyes/arched (o el índice 5) debe cargar minimal");

        // Wide is checked for three races: allowed for Majin and Human, refused for Arcosian.
        helper.assertTrue(FaceBans.isAllowed(Race.MAJIN, FaceCategory.EYES, id("eyes/wide"))
                        && FaceBans.isAllowed(Race.HUMAN, FaceCategory.EYES, id("eyes/wide"))
                        && !FaceBans.isAllowed(Race.ARCOSIAN, FaceCategory.EYES, id("eyes/wide")),
                "eyes/wide: vetado solo para Arcosiano");
        for (ResourceLocation r : new ResourceLocation[] {MINIMAL, EXPRESSIVE, SOFT}) {
            helper.assertTrue(FaceCatalog.get(r).layers().stream().anyMatch(l ->
                            l.color() == FaceLayer.Color.HAIR),
                    r + ": el trazo (capa brow) debe ir con color hair");
        }

        // Every eye part must tint both irises separately so heterochromia shows up
        for (FacePartDef d : FaceCatalog.all()) {
            // Only eye parts are held to the iris rule; mouth and nose parts are skipped.
            if (d.category() != FaceCategory.EYES) {
                continue;
            }
            for (Race r : Race.values()) {
                // layersFor(r) is used instead of layers(), so race-specific layer lists are
                // checked as well.
                List<FaceLayer> ls = d.layersFor(r);
                boolean left = ls.stream().anyMatch(l -> l.color() == FaceLayer.Color.EYE_LEFT);
                boolean right = ls.stream().anyMatch(l -> l.color() == FaceLayer.Color.EYE_RIGHT);
                boolean single = ls.stream().anyMatch(l -> l.color() == FaceLayer.Color.EYE);
                // left == right accepts a part with both iris layers or with none, such as
                // eyes/closed, which is later asserted to have no left iris, but rejects a
                // one-sided iris. The single check forbids the shared EYE color. For example, a
                // part with only an EYE_LEFT layer gives left=true and right=false, so it fails.
                helper.assertTrue(left == right && !single,
                        d.id() + " (" + r
                        + "): un ojo con iris necesita capas eye_left Y eye_right (no 'eye') o la heterocromía no se ve");
            }
        }

        for (String p : new String[] {"eyes/lidded", "eyes/closed", "eyes/alert", "eyes/slanted",
                "mouth/smile", "mouth/small",
                "mouth/smirk", "mouth/shout", "mouth/thin",
                "nose/dot", "nose/shadow", "nose/nostrils", "nose/bridge"}) {
            FacePartDef d = FaceCatalog.get(id(p));
            helper.assertTrue(d != null, "falta en el catálogo: " + p);
            for (Race r : Race.values()) {
                // Only three vetoes are expected among these parts: Arcosian cannot use lidded or
                // alert, and Namekian cannot use slanted. For example, Arcosian with eyes/lidded
                // gives vetoed=true, so allows must be false; Namekian with eyes/lidded gives
                // vetoed=false, so allows must be true.
                boolean vetoed = ((r == Race.ARCOSIAN) && (p.equals("eyes/lidded") || p.equals("eyes/alert")))
                        || (r == Race.NAMEKIAN && p.equals("eyes/slanted"));
                helper.assertTrue(d.allows(r) == !vetoed, p + (vetoed ? " debe estar vetado para " : " debe valer para ") + r);
            }
        }
        helper.assertTrue(FaceCatalog.get(id("eyes/closed")).layers().stream().noneMatch(l ->
                        l.color() == FaceLayer.Color.EYE_LEFT), "eyes/closed: sin iris");

        // These eye parts must carry a HAIR-tinted layer flagged as eyebrow, while closed and
        // lidded below must have no eyebrow layer at all, whatever its color.
        for (String n : new String[] {"minimal", "expressive", "soft", "narrow", "wide", "sleepy", "slanted", "sparkle"}) {
            helper.assertTrue(FaceCatalog.get(id("eyes/" + n)).layers().stream().anyMatch(l ->
                            l.color() == FaceLayer.Color.HAIR && l.eyebrow()),
                    "eyes/" + n + ": su trazo es ceja");
        }
        for (String n : new String[] {"closed", "lidded"}) {
            helper.assertTrue(FaceCatalog.get(id("eyes/" + n)).layers().stream().noneMatch(FaceLayer::eyebrow),
                    "eyes/" + n + ": su trazo NO es ceja");
        }

        List<FaceLayer> mouth = FaceCatalog.get(MOUTH_1).layers();
        // The neutral mouth must be exactly one skin-tinted layer, and its texture path is
        // compared in full, so moving the texture file breaks this test.
        helper.assertTrue(mouth.size() == 1 && mouth.get(0).color() == FaceLayer.Color.SKIN
                        && mouth.get(0).texture().getPath().equals("textures/customization/mouth/neutral.png"),
                "mouth/neutral debe ser una capa neutral teñida con la piel");

        for (String p : new String[] {"eyes/sleepy", "eyes/expressive", "eyes/soft"}) {
            FacePartDef d = FaceCatalog.get(id(p));
            helper.assertTrue(d != null && d.allows(Race.HUMAN) && d.allows(Race.ARCOSIAN), p + ": vale para Human y Arcosiano");
        }
        // Sparkle must be banned for Arcosian but allowed for Human.
        helper.assertTrue(!FaceCatalog.get(id("eyes/sparkle")).allows(Race.ARCOSIAN)
                        && FaceCatalog.get(id("eyes/sparkle")).allows(Race.HUMAN),
                "sparkle: vetado en Arcosiano, vale en Human");

        helper.assertTrue(FaceBans.isAllowed(Race.ARCOSIAN, FaceCategory.EYES, MINIMAL), "minimal debe valer para Arcosiano");

        // A null id means "none": eyes and mouth must always be chosen, but a nose may be omitted.
        helper.assertTrue(!FaceBans.isAllowed(Race.HUMAN, FaceCategory.EYES, null), "ojos: ninguno no permitido");
        helper.assertTrue(!FaceBans.isAllowed(Race.HUMAN, FaceCategory.MOUTH, null), "boca: ninguno no permitido");
        helper.assertTrue(FaceBans.isAllowed(Race.HUMAN, FaceCategory.NOSE, null), "nariz: ninguno permitido");
        // An existing id must still be refused when it belongs to another category.
        helper.assertTrue(!FaceBans.isAllowed(Race.HUMAN, FaceCategory.EYES, MOUTH_1), "un id de boca no vale como ojos");

        // Human eye choices must include wide and must never contain null, matching the rule that
        // eyes cannot be empty.
        List<ResourceLocation> humanEyes = FaceBans.choices(Race.HUMAN, FaceCategory.EYES);
        helper.assertTrue(humanEyes.contains(MINIMAL) && humanEyes.contains(EXPRESSIVE) && humanEyes.contains(SOFT)
                        && !humanEyes.contains(null) && humanEyes.contains(id("eyes/wide")),
                "Human: opciones de ojos correctas");
        List<ResourceLocation> arcEyes = FaceBans.choices(Race.ARCOSIAN, FaceCategory.EYES);
        // Every Arcosian choice must also pass isAllowed, so choices and isAllowed agree, and wide
        // must be missing from the list.
        helper.assertTrue(arcEyes.stream().allMatch(eyeId -> FaceBans.isAllowed(Race.ARCOSIAN, FaceCategory.EYES, eyeId))
                        && arcEyes.contains(EXPRESSIVE)
                        && !arcEyes.contains(id("eyes/wide")),
                "Arcosiano: solo sus ojos permitidos");
        // For noses, the null "none" entry must come first in the list.
        helper.assertTrue(FaceBans.choices(Race.HUMAN, FaceCategory.NOSE).get(0) == null, "nariz: 'ninguna' primero");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void reconcileAndLegacyMigration(GameTestHelper helper) {
        // The same attachment v is reused further down for the unknown-mouth check.
        PlayerVisualAttachment v = new PlayerVisualAttachment();
        v.setFacePart(FaceCategory.EYES, id("eyes/wide"));
        // reconcile returns whether it changed anything; the second call must return false, so
        // calling it again on a valid face changes nothing.
        helper.assertTrue(FaceBans.reconcile(Race.ARCOSIAN, v), "reconcile debe informar del cambio");
        helper.assertTrue(MINIMAL.equals(v.getFacePart(FaceCategory.EYES)), "Arcosiano con wide -> minimal");
        helper.assertTrue(!FaceBans.reconcile(Race.ARCOSIAN, v), "una cara ya válida no cambia");
        PlayerVisualAttachment retired = new PlayerVisualAttachment();
        retired.setFacePart(FaceCategory.EYES, id("eyes/legacy_3"));
        // The return value is ignored here; only the resulting eye id is asserted.
        FaceBans.reconcile(Race.HUMAN, retired);
        helper.assertTrue(MINIMAL.equals(retired.getFacePart(FaceCategory.EYES)), "ojo legacy retirado -> minimal");

        // This is the id-based save layout: a "faceParts" compound with one string id per category
        // key. No reconcile runs before the assertion, so load itself must map the stored id to
        // minimal.
        net.minecraft.nbt.CompoundTag mid = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.CompoundTag midFace = new net.minecraft.nbt.CompoundTag();
        midFace.putString("eyes", "zenkai:eyes/legacy_2");
        mid.put("faceParts", midFace);
        PlayerVisualAttachment renamed = new PlayerVisualAttachment();
        renamed.load(mid);
        helper.assertTrue(MINIMAL.equals(renamed.getFacePart(FaceCategory.EYES)), "legacy_2 -> minimal (fusionado) al cargar");

        net.minecraft.nbt.CompoundTag two = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.CompoundTag twoFace = new net.minecraft.nbt.CompoundTag();
        // The numeric paths are absent from the catalog (see the first test), yet load must turn
        // them into named ids: 2 into minimal and 4 into sleepy.
        twoFace.putString("eyes", "zenkai:eyes/2");
        two.put("faceParts", twoFace);
        PlayerVisualAttachment v2 = new PlayerVisualAttachment();
        v2.load(two);
        helper.assertTrue(MINIMAL.equals(v2.getFacePart(FaceCategory.EYES)), "eyes/2 -> minimal al cargar");
        net.minecraft.nbt.CompoundTag idx2 = new net.minecraft.nbt.CompoundTag();
        // This is the index-based layout, with an integer "eyeIndex" instead of "faceParts"; index
        // 2 must also resolve to minimal.
        idx2.putInt("eyeIndex", 2);
        PlayerVisualAttachment vi2 = new PlayerVisualAttachment();
        vi2.load(idx2);
        helper.assertTrue(MINIMAL.equals(vi2.getFacePart(FaceCategory.EYES)), "eyeIndex 2 -> minimal");
        net.minecraft.nbt.CompoundTag four = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.CompoundTag fourFace = new net.minecraft.nbt.CompoundTag();
        fourFace.putString("eyes", "zenkai:eyes/4");
        four.put("faceParts", fourFace);
        PlayerVisualAttachment v4 = new PlayerVisualAttachment();
        v4.load(four);
        helper.assertTrue(id("eyes/sleepy").equals(v4.getFacePart(FaceCategory.EYES)),
                "eyes/4 -> sleepy al cargar");

        // An id from a namespace with no catalog entry must be replaced by the race default; for
        // Namekian that is expected to be mouth/neutral.
        v.setFacePart(FaceCategory.MOUTH, ResourceLocation.fromNamespaceAndPath("addon_borrado", "mouth/x"));
        FaceBans.reconcile(Race.NAMEKIAN, v);
        helper.assertTrue(MOUTH_1.equals(v.getFacePart(FaceCategory.MOUTH)), "id inexistente -> default de la raza");

        net.minecraft.nbt.CompoundTag old = new net.minecraft.nbt.CompoundTag();
        // A full index-based save: eye 4 maps to sleepy, mouth 1 to neutral and nose 0 to no nose,
        // consistent with the rule that only the nose may be null.
        old.putInt("eyeIndex", 4);
        old.putInt("mouthIndex", 1);
        old.putInt("noseIndex", 0);
        PlayerVisualAttachment migrated = new PlayerVisualAttachment();
        migrated.load(old);
        helper.assertTrue(id("eyes/sleepy").equals(migrated.getFacePart(FaceCategory.EYES)),
                "eyeIndex 4 -> eyes/sleepy (los ojos antiguos volvieron con id con nombre)");
        helper.assertTrue(MOUTH_1.equals(migrated.getFacePart(FaceCategory.MOUTH)), "mouthIndex 1 -> mouth/neutral");
        helper.assertTrue(migrated.getFacePart(FaceCategory.NOSE) == null, "noseIndex 0 -> ninguna");

        // Saving must write only the id-based layout, and loading that output must give back the
        // same three ids.
        net.minecraft.nbt.CompoundTag saved = migrated.save();
        helper.assertTrue(!saved.contains("eyeIndex"), "el formato nuevo no debe escribir eyeIndex");
        PlayerVisualAttachment reloaded = new PlayerVisualAttachment();
        reloaded.load(saved);
        helper.assertTrue(id("eyes/sleepy").equals(reloaded.getFacePart(FaceCategory.EYES))
                && MOUTH_1.equals(reloaded.getFacePart(FaceCategory.MOUTH))
                && reloaded.getFacePart(FaceCategory.NOSE) == null, "ida y vuelta por NBT debe conservar los ids");

        net.minecraft.nbt.CompoundTag weird = new net.minecraft.nbt.CompoundTag();
        // The assertion comes after reconcile, so the test pins only the final MINIMAL result, not
        // what load alone leaves for index 9.
        weird.putInt("eyeIndex", 9);
        PlayerVisualAttachment w = new PlayerVisualAttachment();
        w.load(weird);
        FaceBans.reconcile(Race.SAIYAN, w);
        helper.assertTrue(MINIMAL.equals(w.getFacePart(FaceCategory.EYES)), "eyeIndex sin equivalente -> default (minimal)");
        helper.succeed();
    }

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void emptyCatalogNeverWipesSavedFaces(GameTestHelper helper) {
        // Copies every part, keyed by id, so the catalog can be restored; the LinkedHashMap keeps
        // the original iteration order.
        java.util.Map<ResourceLocation, FacePartDef> backup = new java.util.LinkedHashMap<>();
        for (FacePartDef d : FaceCatalog.all()) {
            backup.put(d.id(), d);
        }
        try {
            // With an empty map, reconcile must report no change and the saved id must survive, so
            // an empty catalog never overwrites player faces.
            FaceCatalog.replaceAll(java.util.Map.of());
            PlayerVisualAttachment v = new PlayerVisualAttachment();
            v.setFacePart(FaceCategory.EYES, EXPRESSIVE);
            helper.assertTrue(!FaceBans.reconcile(Race.HUMAN, v),
                    "con catálogo vacío reconcile no debe tocar nada");
            helper.assertTrue(EXPRESSIVE.equals(v.getFacePart(FaceCategory.EYES)),
                    "la cara guardada debe sobrevivir");
        } finally {
            // Runs even when an assertion throws, so later tests that read the static catalog
            // still see all parts.
            FaceCatalog.replaceAll(backup);
        }
        helper.succeed();
    }
}
