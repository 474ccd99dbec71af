/*
 * Holds a mob's combat numbers. init turns a sheet's power level into attribute points and full
 * bars, and advanceStage scales power with each transformation. The ZenkaiCombatStats getters
 * derive melee, defense and ki from the points times the stage multiplier, while bar maxima use
 * the raw points times PER_POINT and the body or ki multiplier. save and load round-trip every
 * field through NBT.
 */
package com.beltatix.zenkai.feature.combat.entity;

import com.beltatix.zenkai.feature.ZenkaiAttributes;
import com.beltatix.zenkai.feature.combat.ZenkaiCombatStats;

import java.util.EnumMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stats de combate de un mob: atributos repartidos desde su poder (según su arquetipo y las
 * sobreescrituras de su definición), barras de cuerpo, ki y aguante, y la etapa de transformación.
 */
public final class EntityStats implements ZenkaiCombatStats {
    /** Poder por punto de atributo y barras por punto, como en los jugadores. */
    private static final double PL_PER_POINT = 100.0;
    /**
     * Each attribute point gives ten points of bar; for example, 20 constitution with a body
     * multiplier of 1.5 gives a body maximum of 300.
     */
    private static final int PER_POINT = 10;

    private boolean initialized;
    private long basePowerLevel;
    private final int[] attributes = new int[ZenkaiAttributes.values().length];
    private double bodyMult = 1.0, kiMult = 1.0, stageMult = 1.0;
    private int body, energy, stamina, stage;

    public boolean isInitialized() { return initialized; }

    /** Reparte el poder de la definición según su arquetipo; deja las barras llenas. */
    public void init(EntityStatDef def, LivingEntity le) {
        EntityArchetype arch = EntityArchetypeManager.get(def.archetype());
        // One point per 100 power, with at least one point in total; power 5000 gives 50 points.
        double points = Math.max(1.0, def.powerLevel() / PL_PER_POINT), total = 0;
        for (ZenkaiAttributes a : ZenkaiAttributes.values()) total += arch.weight(a);
        for (ZenkaiAttributes a : ZenkaiAttributes.values()) {
            // Points are split by weight, and evenly if every weight is zero. For example, 50
            // points at weight 2 out of a total of 5 gives 20; a percent override of 150 then
            // makes 30, and an absolute override of 12 makes 12.
            double v = total <= 0 ? points / attributes.length : points * arch.weight(a) / total;
            EntityStatDef.AttrOverride o = def.attributeOverrides() == null ? null : def.attributeOverrides().get(a);
            if (o != null) v = o.percent() ? v * o.value() / 100.0 : o.value();
            // Rounded, and never below 1, so no attribute ends at zero.
            attributes[a.ordinal()] = (int) Math.max(1, Math.round(v));
        }
        basePowerLevel = Math.max(1, def.powerLevel());
        // A positive override wins over the archetype multiplier; zero or a negative value keeps
        // the archetype's.
        bodyMult = def.bodyMultOverride() > 0 ? def.bodyMultOverride() : arch.bodyMult();
        kiMult = def.kiMultOverride() > 0 ? def.kiMultOverride() : arch.kiMult();
        stage = 0;
        stageMult = 1.0;
        // This must come after the multiplier lines, because the maxima read bodyMult and kiMult.
        body = getBodyMax();
        energy = getEnergyMax();
        stamina = getStaminaMax();
        // Set before mirroring, since mirrorToVanilla does nothing while uninitialised.
        initialized = true;
        mirrorToVanilla(le);
    }

    public int getStage() { return stage; }

    /** Pasa a la siguiente etapa: multiplica el poder y cura el porcentaje de la transformación. */
    public void advanceStage(EntityStatDef def, LivingEntity le, EntityTransformation t) {
        stage++;
        // Multipliers compound: stages of 2 and 1.5 leave stageMult at 3.
        stageMult *= t.powerMult();
        // The heal is a percentage of the body maximum, capped at it, and the maximum does not
        // change with the stage. For example, max 500, body 100 and a 40 % heal give 300.
        body = Math.min(getBodyMax(), body + (int) Math.round(getBodyMax() * t.healPct() / 100.0));
        mirrorToVanilla(le);
    }

    public long getPowerLevel() { return Math.round(basePowerLevel * stageMult); }

    /** El poder que se lee desde fuera: baja con el cuerpo que le queda. */
    public long getApparentPowerLevel() {
        // Power is scaled by the body fraction, clamped to 0..1; power 10000 at 250 of 500 body
        // reads as 5000.
        return Math.round(getPowerLevel() * Math.max(0.0, Math.min(1.0, (double) body / Math.max(1, getBodyMax()))));
    }

    private double attr(ZenkaiAttributes a) { return attributes[a.ordinal()] * stageMult; }

    @Override public double computeMeleeFinal() { return attr(ZenkaiAttributes.STRENGTH); }
    @Override public double computeDefenseFinal() { return attr(ZenkaiAttributes.DEXTERITY); }
    @Override public double computeKiPowerFinal() { return attr(ZenkaiAttributes.SPIRIT); }
    @Override public double computeKiPoolFinal() { return getEnergyMax(); }
    @Override public double computeConFinal() { return attr(ZenkaiAttributes.CONSTITUTION); }
    @Override public boolean isCombatActive() { return initialized; }

    @Override public int getBodyMax() {
        return (int) Math.round(attributes[ZenkaiAttributes.CONSTITUTION.ordinal()] * PER_POINT * bodyMult);
    }
    @Override public int getBody() { return body; }
    /**
     * Clamped to 0..max, so excess damage stops at 0 and excess healing at the maximum.
     */
    @Override public void addBody(int delta) { body = Math.max(0, Math.min(getBodyMax(), body + delta)); }
    @Override public int getStamina() { return stamina; }
    @Override public int getStaminaMax() { return attributes[ZenkaiAttributes.DEXTERITY.ordinal()] * PER_POINT; }
    @Override public void consumeStamina(int amount) { stamina = Math.max(0, Math.min(getStaminaMax(), stamina - amount)); }
    @Override public int getEnergy() { return energy; }
    @Override public int getEnergyMax() {
        return (int) Math.round(attributes[ZenkaiAttributes.SPIRIT.ordinal()] * PER_POINT * kiMult);
    }

    /** La vida vanilla sigue la fracción de cuerpo. */
    @Override public void mirrorToVanilla(LivingEntity le) {
        if (!initialized || getBodyMax() <= 0) return;
        // For example, vanilla max health 20 with 250 of 500 body sets health to 10; the guard
        // above avoids dividing by a zero maximum.
        le.setHealth(le.getMaxHealth() * body / (float) getBodyMax());
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putBoolean("init", initialized);
        t.putLong("pl", basePowerLevel);
        t.putIntArray("attr", attributes);
        t.putDouble("bodyMult", bodyMult);
        t.putDouble("kiMult", kiMult);
        t.putDouble("stageMult", stageMult);
        t.putInt("body", body);
        t.putInt("energy", energy);
        t.putInt("stamina", stamina);
        t.putInt("stage", stage);
        return t;
    }

    public void load(CompoundTag t) {
        initialized = t.getBoolean("init");
        basePowerLevel = t.getLong("pl");
        int[] a = t.getIntArray("attr");
        // A shorter saved array leaves the remaining attributes at 0, and extra entries are
        // ignored. Missing multiplier keys fall back to 1.0, and a missing init flag reads as
        // false, so onJoin sets the mob up again.
        for (int i = 0; i < attributes.length; i++) attributes[i] = i < a.length ? a[i] : 0;
        bodyMult = t.contains("bodyMult") ? t.getDouble("bodyMult") : 1.0;
        kiMult = t.contains("kiMult") ? t.getDouble("kiMult") : 1.0;
        stageMult = t.contains("stageMult") ? t.getDouble("stageMult") : 1.0;
        body = t.getInt("body");
        energy = t.getInt("energy");
        stamina = t.getInt("stamina");
        stage = t.getInt("stage");
    }
}
