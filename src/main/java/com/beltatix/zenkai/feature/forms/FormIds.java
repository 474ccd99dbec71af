/*
 * Fixed ids in the "zenkai" namespace for the forms the code refers to by name. Their definitions
 * come only from datapacks, so FormDef.get may return null for any of these ids if no matching
 * file loaded. Each id must equal the file path under zenkai_forms, with no subfolder, for its
 * definition to be found.
 */
package com.beltatix.zenkai.feature.forms;

import net.minecraft.resources.ResourceLocation;

/** Ids de las formas que el código nombra; sus fichas vienen del datapack (zenkai_forms/). */
public final class FormIds {
    private FormIds() {}

    /**
     * FormDef.parse treats a parent equal to BASE as having no parent, and FormRegistry uses BASE
     * as the root of the tree and the start of every chain.
     */
    public static final ResourceLocation BASE = id("base");
    // Saiyan.
    public static final ResourceLocation SSJ1 = id("ssj1");
    public static final ResourceLocation SSJ2 = id("ssj2");
    public static final ResourceLocation SSJ3 = id("ssj3");
    public static final ResourceLocation SSJ4 = id("ssj4");
    /**
     * Together with SUPER_OOZARU, this form is excluded from wheel selection by
     * FormDef.wheelSelectable.
     */
    public static final ResourceLocation OOZARU = id("oozaru");
    public static final ResourceLocation SUPER_OOZARU = id("super_oozaru");
    public static final ResourceLocation IKARI = id("ikari");
    public static final ResourceLocation SSJ_GREEN = id("ssj_green");
    public static final ResourceLocation SSJ_GREEN_MAX = id("ssj_green_max");
    // Arcosian.
    public static final ResourceLocation SECOND_FORM = id("second_form");
    public static final ResourceLocation THIRD_FORM = id("third_form");
    public static final ResourceLocation FINAL_FORM = id("final_form");
    public static final ResourceLocation FIFTH_FORM = id("fifth_form");
    public static final ResourceLocation GOLDEN_FORM = id("golden_form");
    public static final ResourceLocation BLACK_FORM = id("black_form");
    public static final ResourceLocation GOLDEN_FIFTH_FORM = id("golden_fifth_form");
    public static final ResourceLocation BLACK_FIFTH_FORM = id("black_fifth_form");
    public static final ResourceLocation ARCOSIAN_GOD = id("arcosian_god");
    // Divine and legendary forms of the other races.
    public static final ResourceLocation HUMAN_GOD = id("human_god");
    public static final ResourceLocation HUMAN_LEGENDARY = id("human_legendary");
    public static final ResourceLocation NAMEK_LEGENDARY = id("namek_legendary");
    /**
     * Besides the usual race and usability checks, TransformPacket.startHold also requires
     * ArcosianContainment.canEnter before a hold toward this form can begin.
     */
    public static final ResourceLocation ARCOSIAN_LEGENDARY = id("arcosian_legendary");
    public static final ResourceLocation MAJIN_LEGENDARY = id("majin_legendary");
    // Universal paths.
    public static final ResourceLocation POTENTIAL_UNLOCK = id("potential_unlock");
    public static final ResourceLocation BEAST = id("beast");
    public static final ResourceLocation ULTRA_INSTINCT_SIGN = id("ultra_instinct_sign");
    public static final ResourceLocation ULTRA_INSTINCT = id("ultra_instinct");
    public static final ResourceLocation ULTRA_EGO = id("ultra_ego");

    /**
     * The namespace is fixed, so id("ssj1") gives zenkai:ssj1, which matches only
     * data/zenkai/zenkai_forms/ssj1.json.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("zenkai", path);
    }
}
