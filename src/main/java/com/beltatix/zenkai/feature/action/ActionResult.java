package com.beltatix.zenkai.feature.action;

/** Lo que pasó al intentar una acción: {@link ActionReject#OK} si salió, si no el motivo. */
public record ActionResult(ActionReject reject) {}
