package com.beltatix.zenkai.feature.action;

/** Lifecycle phase of an action. */
public enum ActionPhase { NONE, ACTIVE, INSTANT, CHARGING, OVERCHARGING, RELEASING, STARTING, HOLDING }
