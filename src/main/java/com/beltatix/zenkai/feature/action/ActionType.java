package com.beltatix.zenkai.feature.action;

/** Gameplay grouping for an action. */
public enum ActionType { NONE, BLOCK, PHYSICAL, KI_TECHNIQUE, TRANSFORM, CLASH }
