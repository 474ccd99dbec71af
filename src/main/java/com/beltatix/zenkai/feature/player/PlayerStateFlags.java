package com.beltatix.zenkai.feature.player;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Banderas de estado del jugador que viajan con sus stats. */
public final class PlayerStateFlags {

    /** Formas cuya primera secuencia larga ya vio (ids como texto). */
    private final Set<String> seenLongCinematic = new LinkedHashSet<>();
    /** Un personaje nuevo nace migrado; un guardado sin la clave queda pendiente (ver load). */
    private boolean rageMigrated = true;
    /** Caído en batalla, y hasta qué tick del mundo. */
    private boolean downed;
    private long downedUntil;
    /** Claves de los hechos de ira ya evaluados (trigger:id). */
    private final Set<String> rageEvents = new LinkedHashSet<>();
    /** Tick del último hecho de aliado y del último menor con efecto; -1 = ninguno. */
    private long rageAllyEventTick = -1L, rageMinorEventTick = -1L;
    /** Absorción Majin: stacks de masa, tick en que vence, robo legendario y absorciones totales. */
    private int absorbMass, absorbedTotal;
    private long absorbMassUntil;
    private double absorbStolen;
    /** Hasta qué tick participa en un ritual de Ki Dios; no se guarda. */
    private long godKiRitualUntil;
    /** En el Otro Mundo (lo guarda PlayerStatsAttachment), desde qué tick, y si la muerte fue definitiva. */
    private boolean inOtherworld, hardcoreDeath;
    private long otherworldSince;
    /** Ticks que le quedan a la visita a la Tierra y espera hasta la siguiente; nunca negativos. */
    private long earthVisitTicksLeft, earthVisitCooldownTicks;
    /** Acelerando en vuelo; lo manda el cliente y no se guarda. */
    private boolean flyThrust;
    /** Vuelo de ki activado. */
    private boolean flyEnabled;

    /** Marca la forma como vista; true si es la primera vez. */
    public boolean markLongCinematicSeen(String formId) { return seenLongCinematic.add(formId); }
    public boolean hasSeenLongCinematic(String formId) { return seenLongCinematic.contains(formId); }
    /** La forma vuelve a contar como no vista: su próxima secuencia larga se ve entera. */
    public void forgetLongCinematicSeen(String formId) { seenLongCinematic.remove(formId); }

    public int getAbsorbMass() { return absorbMass; }
    public void setAbsorbMass(int v) { absorbMass = v; }
    public long getAbsorbMassUntil() { return absorbMassUntil; }
    public void setAbsorbMassUntil(long t) { absorbMassUntil = t; }
    public double getAbsorbStolen() { return absorbStolen; }
    public void setAbsorbStolen(double v) { absorbStolen = v; }
    public int getAbsorbedTotal() { return absorbedTotal; }
    public void setAbsorbedTotal(int v) { absorbedTotal = v; }

    public boolean hasRageEvent(String key) { return rageEvents.contains(key); }
    public void addRageEvent(String key) { rageEvents.add(key); }
    public long getRageAllyEventTick() { return rageAllyEventTick; }
    public void setRageAllyEventTick(long t) { rageAllyEventTick = t; }
    public long getRageMinorEventTick() { return rageMinorEventTick; }
    public void setRageMinorEventTick(long t) { rageMinorEventTick = t; }

    public boolean isRageMigrated() { return rageMigrated; }
    public void setRageMigrated(boolean v) { rageMigrated = v; }

    public boolean isDowned() { return downed; }
    public long getDownedUntil() { return downedUntil; }
    public void setDowned(boolean v) { downed = v; }
    public void setDownedUntil(long tick) { downedUntil = tick; }

    public boolean isFlyThrust() { return flyThrust; }
    public void setFlyThrust(boolean v) { flyThrust = v; }

    public boolean isInOtherworld() { return inOtherworld; }
    public void setInOtherworld(boolean v) { inOtherworld = v; }
    public boolean isHardcoreDeath() { return hardcoreDeath; }
    public void setHardcoreDeath(boolean v) { hardcoreDeath = v; }
    public void setOtherworldSince(long tick) { otherworldSince = tick; }
    public long getEarthVisitTicksLeft() { return earthVisitTicksLeft; }
    public void setEarthVisitTicksLeft(long t) { earthVisitTicksLeft = Math.max(0L, t); }
    public long getEarthVisitCooldownTicks() { return earthVisitCooldownTicks; }
    public void setEarthVisitCooldownTicks(long t) { earthVisitCooldownTicks = Math.max(0L, t); }
    public boolean isFlyEnabled() { return flyEnabled; }
    public void setFlyEnabled(boolean v) { flyEnabled = v; }
    public void setGodKiRitualUntil(long tick) { godKiRitualUntil = tick; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag seen = new ListTag();
        for (String s : seenLongCinematic) seen.add(StringTag.valueOf(s));
        tag.put("seenLongCinematic", seen);
        tag.putBoolean("rageMigrated", rageMigrated);
        tag.putBoolean("downed", downed);
        tag.putBoolean("flyEnabled", flyEnabled);
        tag.putLong("downedUntil", downedUntil);
        tag.putBoolean("hardcoreDeath", hardcoreDeath);
        tag.putLong("otherworldSince", otherworldSince);
        tag.putLong("earthVisitTicksLeft", earthVisitTicksLeft);
        tag.putLong("earthVisitCooldownTicks", earthVisitCooldownTicks);
        ListTag rage = new ListTag();
        for (String s : rageEvents) rage.add(StringTag.valueOf(s));
        tag.put("rageEvents", rage);
        tag.putLong("rageAllyEventTick", rageAllyEventTick);
        tag.putLong("rageMinorEventTick", rageMinorEventTick);
        tag.putInt("absorbMass", absorbMass);
        tag.putLong("absorbMassUntil", absorbMassUntil);
        tag.putDouble("absorbStolen", absorbStolen);
        tag.putInt("absorbedTotal", absorbedTotal);
        return tag;
    }

    public void load(CompoundTag tag) {
        seenLongCinematic.clear();
        ListTag seen = tag.getList("seenLongCinematic", Tag.TAG_STRING);
        for (int i = 0; i < seen.size(); i++) seenLongCinematic.add(seen.getString(i));
        // A save from before the rage chronicle has no key, so it reads as pending.
        rageMigrated = tag.getBoolean("rageMigrated");
        downed = tag.getBoolean("downed");
        flyEnabled = tag.getBoolean("flyEnabled");
        downedUntil = tag.getLong("downedUntil");
        hardcoreDeath = tag.getBoolean("hardcoreDeath");
        otherworldSince = tag.getLong("otherworldSince");
        earthVisitTicksLeft = tag.getLong("earthVisitTicksLeft");
        earthVisitCooldownTicks = tag.getLong("earthVisitCooldownTicks");
        rageEvents.clear();
        ListTag rage = tag.getList("rageEvents", Tag.TAG_STRING);
        for (int i = 0; i < rage.size(); i++) rageEvents.add(rage.getString(i));
        rageAllyEventTick = tag.contains("rageAllyEventTick") ? tag.getLong("rageAllyEventTick") : -1L;
        rageMinorEventTick = tag.contains("rageMinorEventTick") ? tag.getLong("rageMinorEventTick") : -1L;
        absorbMass = tag.getInt("absorbMass");
        absorbMassUntil = tag.getLong("absorbMassUntil");
        absorbStolen = tag.getDouble("absorbStolen");
        absorbedTotal = tag.getInt("absorbedTotal");
    }
}
