package com.beltatix.zenkai.gametest;

import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.FaceBans;
import com.beltatix.zenkai.feature.race.hair.HairCatalog;
import com.beltatix.zenkai.feature.race.hair.HairStyleDef;
import com.beltatix.zenkai.feature.race.hair.strand.CustomHairCodes;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodeException;
import com.beltatix.zenkai.feature.race.hair.strand.HairCodes;
import com.beltatix.zenkai.feature.race.layer.LayerTone;

import io.netty.buffer.Unpooled;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("zenkai")
@PrefixGameTestTemplate(false)
public final class HairCatalogGameTests {

    private HairCatalogGameTests() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("zenkai", path);
    }

    private static final ResourceLocation BASE = id("classic");
    private static final ResourceLocation SSJ = id("classic_ssj");

    /** El catálogo reproduce el comportamiento viejo, pelo por pelo. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void catalogKeepsOldHairBehaviour(GameTestHelper helper) {
        final HairStyleDef base = HairCatalog.get(BASE);
        final HairStyleDef ssj = HairCatalog.get(SSJ);

        // This is checked before base or ssj is dereferenced, so a missing catalog entry fails
        // here with a message instead of a NullPointerException below.
        helper.assertTrue(base != null && ssj != null, "faltan classic / classic_ssj en el catálogo");

        // Only the paths are compared, not the namespaces.
        helper.assertTrue(base.model().getPath().equals("geo/hair/classic.geo.json")
                        && ssj.model().getPath().equals("geo/hair/classic_ssj.geo.json"),
                "deben apuntar a las geo de siempre (cero cambio visual)");

        // Tenían pelo; el resto no
        for (Race r : Race.values()) {
            boolean expected = r == Race.HUMAN || r == Race.SAIYAN || r == Race.MAJIN;
            // A race must have a non-empty option list exactly when it is HUMAN, SAIYAN or MAJIN.
            // Any other enum value, including one added later, is expected to have none.
            helper.assertTrue(HairCatalog.options(r).isEmpty() != expected,
                    r + ": pelo " + (expected ? "sí" : "no"));
        }

        // Cada elección se ve como la vieja HairStyle en la forma que la tocaba
        helper.assertTrue(!HairCatalog.choices(Race.SAIYAN).contains(SSJ), "classic_ssj no debe salir en la lista");
        // Index 0 of the choice list is null, standing for bald, so callers must expect a null
        // entry in choices().
        helper.assertTrue(HairCatalog.choices(Race.SAIYAN).get(0) == null, "calvo es la primera opción");
        // These five forms all turn classic into classic_ssj. ssj3 and ssj_god are checked apart
        // because they resolve differently.
        for (String f : new String[]{"ssj1", "ssj2", "ssj4", "ssj_blue", "ssj_rose"}) {
            HairStyleDef shown = HairCatalog.effectiveStyle(BASE, id(f), Race.SAIYAN);
            helper.assertTrue(shown != null && shown.id().equals(SSJ),
                    f + ": debe verse classic_ssj");
        }
        // SSJ3 tiene el suyo: el de DragonMineZ
        HairStyleDef ssj3 = HairCatalog.effectiveStyle(BASE, id("ssj3"), Race.SAIYAN);
        // The form override can leave the zenkai namespace: ssj3 resolves to a style in zenkai_dmz
        // rather than to classic_ssj.
        helper.assertTrue(ssj3 != null && ssj3.id().equals(ResourceLocation.fromNamespaceAndPath("zenkai_dmz", "goku")),
                "ssj3: debe verse el SSJ3 de DMZ (zenkai_dmz:goku)");
        // ssj_god queda en el pelo de base
        HairStyleDef god = HairCatalog.effectiveStyle(BASE, id("ssj_god"), Race.SAIYAN);
        helper.assertTrue(god != null && god.id().equals(BASE), "ssj_god: pelo de la base");
        // Fuera de forma se ve lo que elegiste
        HairStyleDef inBase = HairCatalog.effectiveStyle(BASE, null, Race.SAIYAN);
        helper.assertTrue(inBase != null && inBase.id().equals(BASE), "sin forma: classic");
        // Sin pelo, sin pelo
        helper.assertTrue(HairCatalog.effectiveStyle(BASE, null, Race.NAMEKIAN) == null, "Namek: sin pelo");
        // A null chosen style stays null even under a form with its own hair. A form never gives
        // hair to a bald player.
        helper.assertTrue(HairCatalog.effectiveStyle(null, id("ssj1"), Race.SAIYAN) == null, "calvo sigue calvo en SSJ");

        // El tinte sigue siendo el hair_rgb de la forma
        FormDef ssj1 = FormDef.get(id("ssj1"));
        helper.assertTrue(ssj1 != null && ssj1.tintsHair(), "ssj1 debe declarar hair_rgb");
        // A hair-tinting form overrides the player's colour with its hair_rgb, masked to the low
        // 24 bits so any high byte is dropped. With no form, the player's 0x112233 comes back
        // unchanged.
        helper.assertTrue(HairCatalog.tintRgb(ssj, 0x112233, ssj1) == (ssj1.hairRgb() & 0xFFFFFF),
                "SSJ1 tiñe con su hair_rgb");
        helper.assertTrue(HairCatalog.tintRgb(base, 0x112233, null) == 0x112233,
                "sin forma: color del jugador");

        // El estilo viaja por la red
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        HairStyleDef.STREAM_CODEC.encode(buf, base);
        // The round trip relies on equals covering every field the codec writes. A field left out
        // of either side breaks this assertion.
        helper.assertTrue(HairStyleDef.STREAM_CODEC.decode(buf).equals(base),
                "HairStyleDef debe sobrevivir a la red");
        helper.succeed();
    }

    /** La carpeta DragonMineZ entera: 27 peinados, todos por código, todos legibles. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void dragonMineZFolder(GameTestHelper helper) {
        final ResourceLocation folder = ResourceLocation.fromNamespaceAndPath("zenkai_dmz", "dragonminez");

        int n = 0;
        for (HairStyleDef d : HairCatalog.options(Race.SAIYAN)) {
            // Only styles whose folder is exactly this id are counted. The other Saiyan options
            // are skipped.
            if (!folder.equals(d.folder())) continue;
            n++;
            helper.assertTrue(d.representation() == HairStyleDef.Representation.CODE && d.code() != null,
                    d.id() + ": debe ser un estilo por código");
            // The decode sits inside try so that an unreadable code reports the style id and
            // message through fail() instead of escaping the test.
            try {
                HairCodes.decode(d.code());
            } catch (HairCodeException e) {
                helper.fail(d.id() + ": código ilegible (" + e.getMessage() + ")");
            }
        }
        // This is an exact count, so adding or removing a style in that folder means changing 27
        // here.
        helper.assertTrue(n == 27, "27 peinados en la carpeta DragonMineZ, hay " + n);

        // Goku en SSJ4 usa el SSJ4 común de DMZ
        final ResourceLocation goku = ResourceLocation.fromNamespaceAndPath("zenkai_dmz", "goku");
        HairStyleDef ssj4 = HairCatalog.effectiveStyle(goku, id("ssj4"), Race.SAIYAN);
        // ssj4_default is not selectable, so it is reached only as a form override, never as a
        // player choice.
        helper.assertTrue(ssj4 != null && ssj4.id().getPath().equals("ssj4_default") && !ssj4.selectable(),
                "Goku en SSJ4 usa el SSJ4 común de DMZ");

        // En SSJ1 sigue el mismo estilo; la variante la elige el código
        HairStyleDef base = HairCatalog.effectiveStyle(goku, id("ssj1"), Race.SAIYAN);
        helper.assertTrue(base != null && base.id().equals(goku), "en SSJ1 sigue el mismo estilo (la variante la elige el código)");
        // The same code builds a form-specific model once it is given the form id.
        helper.assertTrue(CustomHairCodes.model(base.code(), id("ssj1")) != null,
                "modelo SSJ construible");

        // Y viaja por la red
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        HairStyleDef.STREAM_CODEC.encode(buf, base);
        helper.assertTrue(HairStyleDef.STREAM_CODEC.decode(buf).equals(base), "estilo por código por la red");
        helper.succeed();
    }

    /**
     * El tono de referencia es uno solo: sobre él cada color sale tal cual, y sobre otra piel se corre
     * en relativo.
     */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void layerToneFollowsOneColor(GameTestHelper helper) {
        // Applying any tone over this reference skin must return the tone itself: apply(ref, tone,
        // ref) == tone.
        final int ref = 0xF9C9AE;

        // Con la piel de referencia se devuelve el tono exacto.
        for (int tone : new int[]{0xF9C9AE, 0xF6C0A3, 0xEFB08B, 0xE6A27A, 0xFCD5C1}) {
            int got = LayerTone.apply(ref, tone, ref);
            helper.assertTrue(got == tone,
                    String.format("con la piel de referencia: %06X, salió %06X", tone, got));
        }

        // Sobre una base oscura, la sombra oscurece y el brillo aclara en relativo.
        int dark = 0x5C3A21;
        int shade = LayerTone.apply(dark, 0xE6A27A, ref);
        int light = LayerTone.apply(dark, 0xFCD5C1, ref);
        // The red channel of the shade must fall below the dark base's 0x5C, and the green channel
        // of the highlight must rise above its 0x3A. Both are checked against that base, not
        // against the absolute tones.
        helper.assertTrue((shade >> 16 & 0xFF) < 0x5C && (light >> 8 & 0xFF) > 0x3A,
                "sombra y brillo relativos");

        // Y nunca se rebasa el tope.
        helper.assertTrue(LayerTone.apply(0xFFFFFF, 0xFCD5C1, ref) <= 0xFFFFFF, "tope 255");
        helper.succeed();
    }

    /** Lo migrado, lo derivado, lo forzado. */
    @GameTest(templateNamespace = "zenkai", template = "empty")
    public static void migrationAndReconcile(GameTestHelper helper) {
        // Los ids de peinado viejos migran al formato nuevo
        for (String[] c : new String[][]{
                {"hair1", "zenkai:classic"}, {"hair2", "zenkai:classic"},
                {"hair0", "none"}, {"bald", "none"},
                {"zenkai:legacy_1", "zenkai:classic"}, {"zenkai:legacy_1_ssj", "zenkai:classic_ssj"}}) {
            CompoundTag old = new CompoundTag();
            old.putString("hairStyleId", c[0]);
            // hairIndex is loaded here only so the test can prove save() never writes it back.
            old.putInt("hairIndex", 7); // guardados viejos también llevaban esto
            PlayerVisualAttachment v = new PlayerVisualAttachment();
            // Legacy ids map as follows: hair1, hair2 and zenkai:legacy_1 become zenkai:classic,
            // legacy_1_ssj becomes classic_ssj, and hair0 and bald become the string "none".
            v.load(old);
            helper.assertTrue(c[1].equals(v.getHairStyleId()),
                    c[0] + " debe migrar a " + c[1] + ", es " + v.getHairStyleId());

            // hairIndex muere acá: lo que no cargamos no se vuelve a guardar
            helper.assertTrue(!v.save().contains("hairIndex"),
                    "el formato nuevo no escribe hairIndex");
        }

        // Un peinado custom queda fuera de la biblioteca: la revisión lo devuelve a classic
        PlayerVisualAttachment custom = new PlayerVisualAttachment();
        custom.setHairStyleId("custom:zh1.h.a;b");
        // reconcile returns true when it changed the attachment. A "custom:" code is outside the
        // library and is reset to classic.
        helper.assertTrue(HairCatalog.reconcile(Race.SAIYAN, custom)
                        && BASE.equals(custom.getHairStyle()),
                "custom: fuera de la biblioteca -> classic");

        // Razas sin pelo entran calvas, aunque vengan de una raza que sí tenía
        PlayerVisualAttachment namek = new PlayerVisualAttachment();
        namek.setHairStyle(BASE);
        // A race without hair ends with a null style even when it arrives carrying classic.
        helper.assertTrue(FaceBans.reconcile(Race.NAMEKIAN, namek) && namek.getHairStyle() == null,
                "Namek con classic -> calvo");

        // Un peinado que un addon ya no trae vuelve a default_for
        PlayerVisualAttachment saiyan = new PlayerVisualAttachment();
        saiyan.setHairStyle(ResourceLocation.fromNamespaceAndPath("addon_borrado", "pelo"));
        // The return value is ignored here; only the resulting style is checked.
        FaceBans.reconcile(Race.SAIYAN, saiyan);
        helper.assertTrue(BASE.equals(saiyan.getHairStyle()), "peinado inexistente -> default_for (classic)");

        // El pelo de forma elegido a mano vuelve al de base
        PlayerVisualAttachment forced = new PlayerVisualAttachment();
        forced.setHairStyle(SSJ);
        // A form-only style chosen by hand is not a valid choice and falls back to the base style.
        FaceBans.reconcile(Race.SAIYAN, forced);
        helper.assertTrue(BASE.equals(forced.getHairStyle()),
                "classic_ssj elegido a mano -> classic");
        helper.succeed();
    }
}
