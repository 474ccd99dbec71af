package com.beltatix.zenkai.client.render_and_model_entities.kivfx;

import com.beltatix.zenkai.feature.technique.KiTechniqueType;

/**
 * Perfil visual de un efecto de ki.
 *
 * @param shape      familia de la geometría
 * @param shellScale radio de la cáscara respecto a medio diámetro
 * @param coreScale  radio del núcleo respecto a la cáscara
 * @param jagged     amplitud del borde dentado (0 = liso)
 * @param sides      lados de los anillos de la malla
 */
public record KiVfxProfile(KiVfxShape shape, float shellScale, float coreScale, float jagged, int sides) {

    public static final KiVfxProfile BALL = new KiVfxProfile(KiVfxShape.SPHERE, 1.0f, 0.55f, 0f, 16);
    public static final KiVfxProfile BEAM = new KiVfxProfile(KiVfxShape.BEAM, 1.0f, 0.45f, 0f, 12);
    public static final KiVfxProfile DISK = new KiVfxProfile(KiVfxShape.DISK, 1.0f, 0.5f, 0f, 20);
    public static final KiVfxProfile KI_WEAPON = new KiVfxProfile(KiVfxShape.BEAM, 1.0f, 0.4f, 0f, 8);
    public static final KiVfxProfile KI_WEAPON_JAGGED = new KiVfxProfile(KiVfxShape.BEAM, 1.0f, 0.4f, 0.35f, 8);

    /** Perfil de una familia de técnica. */
    public static KiVfxProfile of(KiTechniqueType type) {
        return switch (type) {
            case BEAM -> BEAM;
            case DISK -> DISK;
            default -> BALL;
        };
    }

    /** Radio en mundo de la cáscara para un diámetro dado. */
    public float worldRadius(float diameter) { return diameter * 0.5f * shellScale; }
}
