package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Crónica del jugador: registro cronológico de sus cambios de forma, con el
 * gatillo, la forma objetivo, a quién involucraba y el resultado.
 * <p>
 * <b>Anti-spam:</b> capada a {@link #CAP} entradas (las más viejas se descartan).
 */
public final class RageChronicle {

    /** Capacidad máxima. NUNCA puede crecer sin límite. */
    public static final int CAP = 200;

    /** Acquisition reservada para la primera Forma del jugador. */
    public static final String FORM_FIRST = "FORM_FIRST";

    /**
     * Una entrada de la crónica. Es un resumen, no un blob, para que el
     * paquete de sync sea acotado.
     */
    public record Entry(
            String eventId,
            String trigger,
            String targetForm,
            String result,
            String acquisition,
            String related,
            long worldTime,
            float masteryBefore,
            float masteryAfter,
            boolean cinematicPlayed,
            boolean interrupted,
            boolean ignoredByCooldown) {

        /**
         * These key names must match load(). Renaming one loses that field in existing saves.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putString("eventId", eventId);
            t.putString("trigger", trigger);
            t.putString("targetForm", targetForm);
            t.putString("result", result);
            t.putString("acquisition", acquisition);
            t.putString("related", related);
            t.putLong("worldTime", worldTime);
            t.putFloat("masteryBefore", masteryBefore);
            t.putFloat("masteryAfter", masteryAfter);
            t.putBoolean("cinematicPlayed", cinematicPlayed);
            t.putBoolean("interrupted", interrupted);
            t.putBoolean("ignoredByCooldown", ignoredByCooldown);
            return t;
        }

        /**
         * Missing keys read as NBT defaults (empty string, 0, false), so entries saved without a
         * field still load.
         */
        static Entry load(CompoundTag t) {
            return new Entry(
                t.getString("eventId"),
                t.getString("trigger"),
                t.getString("targetForm"),
                t.getString("result"),
                t.getString("acquisition"),
                t.getString("related"),
                t.getLong("worldTime"),
                t.getFloat("masteryBefore"),
                t.getFloat("masteryAfter"),
                t.getBoolean("cinematicPlayed"),
                t.getBoolean("interrupted"),
                t.getBoolean("ignoredByCooldown")
            );
        }
    }

    /**
     * The oldest entry is at the head and the newest at the tail. add() trims from the head.
     */
    private final ArrayDeque<Entry> entries = new ArrayDeque<>();

    public static RageChronicle get(Player p) { return p.getData(ZenkaiDataAttachments.RAGE_CHRONICLE.get()); }

    public void add(Entry e) {
        // Trimming after the append keeps at most CAP entries. For example, adding the 201st entry
        // drops the first.
        entries.addLast(e);
        while (entries.size() > CAP) entries.removeFirst();
    }

    /**
     * Returns a snapshot, so later adds do not show up in it and callers cannot modify it.
     */
    public List<Entry> entries() { return Collections.unmodifiableList(new ArrayList<>(entries)); }

    public int size() { return entries.size(); }

    public void clear() { entries.clear(); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Entry e : entries) list.add(e.save());
        tag.put("entries", list);
        return tag;
    }

    /**
     * The list is cleared first, so a load replaces the entries and never appends to them.
     */
    public void load(@Nullable CompoundTag tag) {
        entries.clear();
        if (tag == null) return;
        // Elements of any other type are not returned.
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        // Loading goes through add(), so a save holding more than CAP entries keeps only the
        // newest CAP.
        for (int i = 0; i < list.size(); i++) add(Entry.load(list.getCompound(i)));
    }
}
