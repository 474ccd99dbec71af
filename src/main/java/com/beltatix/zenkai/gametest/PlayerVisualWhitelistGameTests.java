/*
 * Game tests for how PlayerVisualAttachment.loadCosmeticFromClient merges a client-sent
 * CompoundTag into an attachment the server already holds. Each test sets up a target attachment
 * and a second attachment with chosen values. It serialises the second one with save(), feeds that
 * tag to the target, and then asserts field by field. No world state is shared, so every test
 * builds its own attachments inside the "empty" template.
 */
package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.face.FaceCategory;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Los campos solo de servidor de {@link PlayerVisualAttachment} no pueden venir del
 * payload cosmético del cliente ({@code majinControlled}, {@code tailStyleId}). El resto
 * de campos cosméticos SÍ se aplican, y sus ids libres llegan acotados.
 */
@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class PlayerVisualWhitelistGameTests {

    private PlayerVisualWhitelistGameTests() {
    }

    // Ids de rasgos faciales válidos.
    private static final ResourceLocation EYES_4 =
            ResourceLocation.fromNamespaceAndPath("zenkai", "eyes/expressive");
    private static final ResourceLocation MOUTH_1 =
            ResourceLocation.fromNamespaceAndPath("zenkai", "mouth/neutral");

    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void clientCannotWriteServerOnlyFields(GameTestHelper helper) {
        PlayerVisualAttachment v = new PlayerVisualAttachment();
        // These setters stand for values the server decided on, which the client tag must not
        // overwrite.
        v.setMajinControlled(true);
        v.setTailStyleId("waist");

        // Un cliente modificado manda su "estado cosmético" con los campos de servidor alterados.
        PlayerVisualAttachment forged = new PlayerVisualAttachment();
        // The forged values are the opposite of the target's, so any field that leaked through
        // would flip the assertions below.
        forged.setMajinControlled(false);
        forged.setTailStyleId("loose");
        // The values go through save() and then the tag, the same shape a client payload would
        // have.
        v.loadCosmeticFromClient(forged.save());

        helper.assertTrue(v.isMajinControlled(), "majinControlled no debe poder venir del cliente");
        helper.assertTrue("waist".equals(v.getTailStyleId()), "tailStyleId no debe poder venir del cliente");

        // Y en dirección contraria: el cliente limpio TAMPOCO debe poder ponerse majinControlled.
        PlayerVisualAttachment clean = new PlayerVisualAttachment();
        // This checks the reverse direction, where the client tries to switch the flag on for an
        // attachment that still has its default.
        PlayerVisualAttachment forgedOn = new PlayerVisualAttachment();
        forgedOn.setMajinControlled(true);
        clean.loadCosmeticFromClient(forgedOn.save());
        helper.assertTrue(!clean.isMajinControlled(), "un cliente no debe poder ponerse majinControlled");
        // The test must call succeed() explicitly, or the framework fails it on timeout.
        helper.succeed();
    }

    /**
     * Lo cosmético sí se aplica (incluyendo colores y layerColors) y los ids libres
     * malformados se descartan; layerColors queda acotado.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void cosmeticFieldsStillApplyAndAreBounded(GameTestHelper helper) {
        PlayerVisualAttachment v = new PlayerVisualAttachment();

        PlayerVisualAttachment chosen = new PlayerVisualAttachment();
        chosen.setSkinColorRgb(0x123456);
        chosen.setHairColorRgb(0xABCDEF);
        chosen.setEyeColorRgb(0x2E86C1);
        chosen.setAuraColorRgb(0xFF0000);
        chosen.setFacePart(FaceCategory.EYES, EYES_4);
        chosen.setFacePart(FaceCategory.MOUTH, MOUTH_1);
        // A null part means "no nose", and the assertion below checks that null comes through as
        // null and not as some default.
        chosen.setFacePart(FaceCategory.NOSE, null); // "sin nariz"
        chosen.setHairStyleId("zenkai:classic"); // id válido
        chosen.setCustomSkinColor(true);
        chosen.setCustomAuraColor(true);
        chosen.setGender(PlayerVisualAttachment.Gender.FEMALE);
        chosen.setRenderRaceSkin(false);
        chosen.setHideVanillaBody(false);
        // Only index 1 is set, so the check on index 0 confirms that unset slots stay empty
        // instead of being filled.
        chosen.setLayerColorRgb(1, 0x00FF00);
        v.loadCosmeticFromClient(chosen.save());

        helper.assertTrue(v.getSkinColorRgb() == 0x123456, "skinColor debe aplicarse");
        helper.assertTrue(v.getHairColorRgb() == 0xABCDEF, "hairColor debe aplicarse");
        helper.assertTrue(v.getEyeColorRgb() == 0x2E86C1, "eyeColor debe aplicarse");
        helper.assertTrue(v.getAuraColorRgb() == 0xFF0000, "auraColor debe aplicarse");
        helper.assertTrue(EYES_4.equals(v.getFacePart(FaceCategory.EYES))
                && MOUTH_1.equals(v.getFacePart(FaceCategory.MOUTH))
                && v.getFacePart(FaceCategory.NOSE) == null, "rasgos faciales deben aplicarse");
        helper.assertTrue("zenkai:classic".equals(v.getHairStyleId()), "hairStyleId válido debe aplicarse");
        helper.assertTrue(v.isCustomSkinColor() && v.isCustomAuraColor(), "modos de color deben aplicarse");
        helper.assertTrue(v.getGender() == PlayerVisualAttachment.Gender.FEMALE, "gender debe aplicarse");
        helper.assertTrue(!v.shouldRenderRaceSkin() && !v.shouldHideVanillaBody(), "skin de raza on/off debe aplicarse");
        helper.assertTrue(v.getLayerColorRgb(1) == 0x00FF00 && !v.hasLayerColor(0), "layerColors debe aplicarse");

        // Atacante: todo lo libre malformado.
        CompoundTag evil = new CompoundTag();
        // The tag is written by hand instead of through save(), so values that no setter call
        // produced still reach loadCosmeticFromClient.
        CompoundTag evilFace = new CompoundTag();
        // This is a 5000-character string, far longer than any real id.
        evilFace.putString("eyes", "x".repeat(5000));
        evilFace.putString("mouth", "NO ES UN ID VALIDO");
        evil.put("faceParts", evilFace);
        evil.putString("hairStyleId", "NO ES UN ID VALIDO");
        evil.putString("gender", "NOT_A_GENDER");
        // This array has 10_000 zero entries, used to check that the loaded layer list is capped.
        evil.putIntArray("layerColors", new int[10_000]);
        // v still holds the values loaded above, so each assertion can tell "input ignored, old
        // value kept" apart from "input cleared to null".
        v.loadCosmeticFromClient(evil);

        // Malformado → null (después lo repone FaceBans.reconcile).
        helper.assertTrue(v.getFacePart(FaceCategory.EYES) == null && v.getFacePart(FaceCategory.MOUTH) == null,
                "ids de rasgo malformados deben descartarse (después los repone FaceBans.reconcile)");
        // The malformed hair id is skipped and the earlier "zenkai:classic" remains, unlike face
        // parts, which become null.
        helper.assertTrue("zenkai:classic".equals(v.getHairStyleId()),
                "hairStyleId inválido debe ignorarse");
        // The unknown gender name leaves FEMALE in place.
        helper.assertTrue(v.getGender() == PlayerVisualAttachment.Gender.FEMALE,
                "gender inválido debe ignorarse");
        // Only an upper bound of 16 is asserted, and the message reports the actual count when the
        // check fails.
        helper.assertTrue(v.layerColorCount() <= 16, "layerColors debe acotarse, tiene " + v.layerColorCount());
        helper.succeed();
    }
}
