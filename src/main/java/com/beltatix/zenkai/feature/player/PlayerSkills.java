package com.beltatix.zenkai.feature.player;

import com.beltatix.zenkai.feature.skills.SkillDef;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Niveles de skill del jugador. Cada nivel ocupa MIND ({@link SkillDef#mindReqFor}) salvo
 * los entregados por el servidor ({@link #grantWaived}); los comprados ({@link #raise})
 * se cuentan aparte para que un respec solo devuelva lo pagado.
 */
public final class PlayerSkills {

    private final Map<String, Integer> levels = new LinkedHashMap<>();
    /** Nivel hasta el que la skill no cobra MIND. */
    private final Map<String, Integer> waived = new LinkedHashMap<>();
    /** Niveles comprados con TP encima del resto. */
    private final Map<String, Integer> bought = new LinkedHashMap<>();

    public int level(String id) { return levels.getOrDefault(id, 0); }

    public Map<String, Integer> levels() { return Collections.unmodifiableMap(levels); }

    /** Fija el nivel tal cual (0 o menos la quita); lo comprado no pasa del nivel. */
    public void setLevel(String id, int lvl) {
        put(levels, id, lvl);
        put(bought, id, Math.min(bought.getOrDefault(id, 0), Math.max(0, lvl)));
    }

    /** Sube la skill hasta {@code lvl} (nunca la baja); ocupa MIND, no cuenta como comprado. */
    public void grant(String id, int lvl) {
        if (lvl > level(id)) levels.put(id, lvl);
    }

    /** Como {@link #grant}, pero esos niveles no cobran MIND. */
    public void grantWaived(String id, int lvl) {
        grant(id, lvl);
        if (lvl > mindWaivedUpTo(id)) waived.put(id, lvl);
    }

    /** Concesión de administrador: la sube hasta {@code lvl} sin cobrar MIND. */
    public void grantAdmin(String id, int lvl) { grantWaived(id, lvl); }

    /** Compra un nivel más, sin pasar de {@code max}. */
    public boolean raise(String id, int max) {
        int lvl = level(id);
        if (lvl >= max) return false;
        levels.put(id, lvl + 1);
        bought.merge(id, 1, Integer::sum);
        return true;
    }

    /** Baja un nivel; devuelve el nivel quitado (0 si no la tenía). */
    public int lower(String id) {
        int lvl = level(id);
        if (lvl <= 0) return 0;
        setLevel(id, lvl - 1);
        return lvl;
    }

    /** Quita la skill del todo, exención incluida. */
    public void revoke(String id) {
        levels.remove(id);
        waived.remove(id);
        bought.remove(id);
    }

    public int boughtLevels(String id) { return bought.getOrDefault(id, 0); }

    /** Quita todas las skills, exenciones y compras incluidas. */
    public void clear() {
        levels.clear();
        waived.clear();
        bought.clear();
    }

    /** Respec: quita solo los niveles comprados; la exención se queda. */
    public void clearBought() {
        bought.forEach((id, n) -> put(levels, id, level(id) - n));
        bought.clear();
    }

    public int mindWaivedUpTo(String id) { return waived.getOrDefault(id, 0); }

    /** MIND que ocupan las skills: el requisito del nivel menos el del tramo exento. */
    public int mindUsed() {
        int sum = 0;
        for (Map.Entry<String, Integer> e : levels.entrySet()) {
            SkillDef def = SkillDef.get(e.getKey());
            if (def == null) continue;
            int lvl = e.getValue();
            // Example: level 3 with level 2 waived charges mindReqFor(3) - mindReqFor(2).
            sum += Math.max(0, def.mindReqFor(lvl) - def.mindReqFor(Math.min(lvl, mindWaivedUpTo(e.getKey()))));
        }
        return sum;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("levels", write(levels));
        tag.put("waived", write(waived));
        tag.put("bought", write(bought));
        return tag;
    }

    public void load(CompoundTag tag) {
        read(tag.getCompound("levels"), levels);
        read(tag.getCompound("waived"), waived);
        read(tag.getCompound("bought"), bought);
    }

    private static void put(Map<String, Integer> m, String id, int v) {
        if (v <= 0) m.remove(id);
        else m.put(id, v);
    }

    private static CompoundTag write(Map<String, Integer> m) {
        CompoundTag t = new CompoundTag();
        m.forEach(t::putInt);
        return t;
    }

    private static void read(CompoundTag t, Map<String, Integer> into) {
        into.clear();
        for (String k : t.getAllKeys()) put(into, k, t.getInt(k));
    }
}
