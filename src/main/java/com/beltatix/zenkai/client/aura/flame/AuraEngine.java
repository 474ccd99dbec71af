package com.beltatix.zenkai.client.aura.flame;

/**
 * Aura engine picked in config. <b>LEGACY</b> maps to
 * {@link AuraSystemMode#FORCE_LEGACY}; <b>NEW</b> follows
 * {@link AuraSystemMode#AUTO}.
 */
public enum AuraEngine { NEW, LEGACY }
