package com.beltatix.zenkai.feature.player;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/** Banderas de estado del jugador que viajan con sus stats. */
public final class PlayerStateFlags {

    /** Formas cuya primera secuencia larga ya vio (ids como texto). */
    private final Set<String> seenLongCinematic = new LinkedHashSet<>();
    /** Un personaje nuevo nace migrado; un guardado sin la clave queda pendiente (ver load). */
    private boolean rageMigrated = true;
    /** Caído en batalla, y hasta qué tick del mundo. */
    private boolean downed;
    private long downedUntil;
    /** Acelerando en vuelo; lo manda el cliente y no se guarda. */
    private boolean flyThrust;

    /** Marca la forma como vista; true si es la primera vez. */
    public boolean markLongCinematicSeen(String formId) { return seenLongCinematic.add(formId); }

    public boolean isRageMigrated() { return rageMigrated; }
    public void setRageMigrated(boolean v) { rageMigrated = v; }

    public boolean isDowned() { return downed; }
    public long getDownedUntil() { return downedUntil; }

    public void setFlyThrust(boolean v) { flyThrust = v; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag seen = new ListTag();
        for (String s : seenLongCinematic) seen.add(StringTag.valueOf(s));
        tag.put("seenLongCinematic", seen);
        tag.putBoolean("rageMigrated", rageMigrated);
        tag.putBoolean("downed", downed);
        tag.putLong("downedUntil", downedUntil);
        return tag;
    }

    public void load(CompoundTag tag) {
        seenLongCinematic.clear();
        // 8 is the NBT string tag type.
        ListTag seen = tag.getList("seenLongCinematic", 8);
        for (int i = 0; i < seen.size(); i++) seenLongCinematic.add(seen.getString(i));
        // A save from before the rage chronicle has no key, so it reads as pending.
        rageMigrated = tag.getBoolean("rageMigrated");
        downed = tag.getBoolean("downed");
        downedUntil = tag.getLong("downedUntil");
    }
}
