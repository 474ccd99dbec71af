package com.beltatix.zenkai.feature.forms;

/** Override del cuerpo por forma (primer eslabón de RaceBodyResolver). Sus miembros llegan con sus llamadores. */
public final class FormSkinResolver {
    private FormSkinResolver() {}
}
