package com.beltatix.zenkai.feature.technique;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Técnicas del jugador: familias de ki y técnicas físicas desbloqueadas, las técnicas de ki en
 * sus ranuras y qué ranura va en cada posición de la rueda.
 */
public final class PlayerTechniques {

    public static final int SLOTS = 8;

    private final Set<KiTechniqueType> ki = EnumSet.noneOf(KiTechniqueType.class);
    private final Set<PhysicalTechnique> physical = EnumSet.noneOf(PhysicalTechnique.class);
    private final KiTechnique[] slots = new KiTechnique[SLOTS];
    private final int[] bindings = new int[SLOTS];

    public PlayerTechniques() {
        for (int i = 0; i < SLOTS; i++) bindings[i] = i;
    }

    public boolean isUnlocked(KiTechniqueType t) { return ki.contains(t); }
    public boolean isUnlocked(PhysicalTechnique t) { return physical.contains(t); }

    /** Desbloquear una familia de ki también la pone en la primera ranura libre. */
    public void unlock(KiTechniqueType t) {
        if (!ki.add(t)) return;
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == null) { slots[i] = KiTechnique.basic(t); return; }
        }
    }

    public void unlock(PhysicalTechnique t) { physical.add(t); }

    /** La técnica de la ranura, o null si está vacía o fuera de rango. */
    public KiTechnique slot(int i) { return i >= 0 && i < SLOTS ? slots[i] : null; }

    /** Pone (o vacía con null) la técnica de una ranura; fuera de rango no hace nada. */
    public void setSlot(int i, KiTechnique t) { if (i >= 0 && i < SLOTS) slots[i] = t; }

    /** La ranura atada a una posición de la rueda; -1 fuera de rango. */
    public int binding(int position) { return position >= 0 && position < SLOTS ? bindings[position] : -1; }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        ListTag k = new ListTag();
        for (KiTechniqueType x : ki) k.add(StringTag.valueOf(x.name()));
        t.put("ki", k);
        ListTag p = new ListTag();
        for (PhysicalTechnique x : physical) p.add(StringTag.valueOf(x.name()));
        t.put("physical", p);
        CompoundTag s = new CompoundTag();
        for (int i = 0; i < SLOTS; i++) if (slots[i] != null) s.put(Integer.toString(i), slots[i].save());
        t.put("slots", s);
        t.putIntArray("bindings", bindings.clone());
        return t;
    }

    public void load(CompoundTag t) {
        ki.clear();
        physical.clear();
        ListTag k = t.getList("ki", Tag.TAG_STRING);
        for (int i = 0; i < k.size(); i++) {
            KiTechniqueType x = KiTechniqueType.byName(k.getString(i));
            if (x != null) ki.add(x);
        }
        ListTag p = t.getList("physical", Tag.TAG_STRING);
        for (int i = 0; i < p.size(); i++) {
            for (PhysicalTechnique x : PhysicalTechnique.values()) if (x.name().equals(p.getString(i))) physical.add(x);
        }
        CompoundTag s = t.getCompound("slots");
        for (int i = 0; i < SLOTS; i++) {
            slots[i] = s.contains(Integer.toString(i)) ? KiTechnique.load(s.getCompound(Integer.toString(i))) : null;
        }
        int[] b = t.getIntArray("bindings");
        for (int i = 0; i < SLOTS; i++) bindings[i] = i < b.length ? b[i] : i;
    }
}
